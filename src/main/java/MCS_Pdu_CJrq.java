/**
 * Encodes and decodes two ints, initiator then channel id, with a fixed size estimate of 31.
 */
public class MCS_Pdu_CJrq extends MCS_Pdu{

	int initiator;
	int channel_id;
	
	MCS_Pdu_CJrq() {
		initiator = 0;
		channel_id = 0;
	}

	boolean encode(CByteStream stream)
	{
		stream.writeInt( initiator );
		stream.writeInt( channel_id );
		return true;
	}

	boolean decode(CByteStream stream) {
		initiator = stream.readInt();
		channel_id = stream.readInt();
		return true;
	}

	short calc_encode_buf_size(){
		return( (short)31 );
	}
}
