/**
 * Encodes a single cache handle int, with a fixed size estimate of 32.
 */
public class MCS_Pdu_KSFrq extends MCS_Pdu { 

	/* Attributes */
	int	cache_handle; 

	
	/* Operations */
	MCS_Pdu_KSFrq() {
		cache_handle = 0;
	}

	boolean encode(CByteStream stream){
		stream.writeInt(cache_handle);
		return true;
	}

	boolean decode(CByteStream stream) {
		cache_handle = stream.readInt();
		return true;
	}


	short calc_encode_buf_size() {
		return(32);
	}

}
