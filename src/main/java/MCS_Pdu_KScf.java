/**
 * Encodes a cache handle int followed by a short result; decode reads them in the same order, and
 * the size estimate is a fixed 32.
 */
public class MCS_Pdu_KScf extends MCS_Pdu { 

	/* Attributes */
	int		cache_handle; 
	short	result; 
	
	/* Operations */
	MCS_Pdu_KScf() {
		cache_handle = 0;
		result = 0;
	}


	boolean encode(CByteStream stream){
		stream.writeInt( cache_handle );
        stream.writeShort( result );
        return true;
	}

	boolean decode(CByteStream stream) {
		cache_handle = stream.readInt();
        result = stream.readShort();
        return true;
	}


	short calc_encode_buf_size() {
		return(32);
	}
}
