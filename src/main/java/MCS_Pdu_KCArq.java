/**
 * Encodes a single group id int, with a fixed size estimate of 32.
 */
public class MCS_Pdu_KCArq extends MCS_Pdu { 

	/* Attributes */
	int	group_id; 

	
	/* Operations */
	MCS_Pdu_KCArq() {
		group_id = 0;
	}

	boolean encode(CByteStream stream){
		stream.writeInt(group_id);
		return true;
	}

	boolean decode(CByteStream stream) {
		group_id = stream.readInt();
		return true;
	}


	short calc_encode_buf_size() {
		return(32);
	}

}
