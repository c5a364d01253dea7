/**
 * Encodes, in this order, initiator node id, cache handle, cache id, a one-byte request type and
 * two reserved ints; decode reads the same order. No constructor sets the fields, so they start at
 * zero, and the estimate is a fixed 32.
 */
public class MCS_Pdu_KRrqEx extends MCS_Pdu {

	int initiator_node_id;
	int cache_handle;
	int cache_id;
	byte cache_request_type;
	int reserved1;
	int reserved2;


	public boolean encode(CByteStream stream){	
		stream.writeInt(initiator_node_id);
		stream.writeInt(cache_handle);
		stream.writeInt(cache_id);
		stream.writeByte(cache_request_type);
		stream.writeInt(reserved1);
		stream.writeInt(reserved2);
		return true;
	}


	public boolean decode(CByteStream stream){
		initiator_node_id = stream.readInt();
		cache_handle = stream.readInt();
		cache_id = stream.readInt();
		cache_request_type = stream.readByte();
		reserved1 = stream.readInt();
		reserved2 = stream.readInt();
		return true;
	}


	public short calc_encode_buf_size(){
		return( (short)(32));
	}
}
