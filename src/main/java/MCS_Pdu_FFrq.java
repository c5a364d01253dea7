/**
 * Encodes channel id, priority and initiator id in that order; decode reads the same order, and
 * the size estimate is a fixed 32.
 */
public class MCS_Pdu_FFrq extends MCS_Pdu {

	/* Attributes */
	int		channel_id; 
	short	priority;
	int		initiator_id;
	
	/* Operations */
	MCS_Pdu_FFrq() {
		channel_id = 0;
		priority = 0;
		initiator_id = 0;
	}


	boolean encode(CByteStream stream){
		stream.writeInt( channel_id );
        stream.writeShort( priority );
        stream.writeInt( initiator_id );
        return true;
	}


	boolean decode(CByteStream stream) {
		channel_id = stream.readInt();
        priority = stream.readShort();
        initiator_id = stream.readInt();
        return true;
	}


	short calc_encode_buf_size() {
		return(32);
	}


}
