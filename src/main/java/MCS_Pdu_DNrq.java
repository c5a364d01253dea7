/**
 * Encodes a reason followed by an int-counted list of node ids.
 */
public class MCS_Pdu_DNrq extends MCS_Pdu {

	/* Attributes */
	short reason;
	/**
	 * Starts null, so it must be set or decoded before encode or calc_encode_buf_size is called.
	 */
	int[] node_ids;
	

	/* Operations */
	boolean encode(CByteStream stream) {
		stream.writeShort(reason);
		stream.writeInt(node_ids.length);
		for( int i=0;i<node_ids.length;i++){
			stream.writeInt(node_ids[i]);
		}
		return true;
	}


	boolean decode(CByteStream stream) {
		int nnum =0;
		reason = stream.readShort();
		nnum = stream.readInt();
		// Caps the count at (32767 - 6) / 4 = 8190, so the estimate of 6 + 4 * 8190 = 32766 still
		// fits in a short. An out-of-range count leaves an empty array and returns false.
		if (nnum < 0 || nnum > (Short.MAX_VALUE - 6) / 4) {
			node_ids = new int[0];
			return false;
		}
		node_ids = new int[nnum];
		if (nnum > 0) {
			for(int i=0;i<nnum; i++) {
				node_ids[i] = stream.readInt();
			}
		}		
		return true;
	}


	short calc_encode_buf_size() {
		return (short)(6+ (node_ids.length * 4));
	}


}
