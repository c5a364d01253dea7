/**
 * Encodes a priority followed by the yellow and red alarm buffer sizes. decode reads them back in
 * the same order, and the size estimate is a fixed 32.
 */
public class MCS_Pdu_FSrq extends MCS_Pdu {

	/* Attributes */
	short	priority; 
	int		yellow_alarm_buffer_size;
	int		red_alarm_buffer_size;
	
	/* Operations */
	MCS_Pdu_FSrq() {
		priority = 0;
		yellow_alarm_buffer_size = 0;
		red_alarm_buffer_size = 0;
	}


	boolean encode(CByteStream stream){
		stream.writeShort( priority );
        stream.writeInt( yellow_alarm_buffer_size );
        stream.writeInt( red_alarm_buffer_size );
        return true;
	}


	boolean decode(CByteStream stream) {
		priority = stream.readShort();
        yellow_alarm_buffer_size = stream.readInt();
        red_alarm_buffer_size= stream.readInt();
        return true;
	}


	short calc_encode_buf_size() {
		return(32);
	}
}
