/**
 * Base for MCS PDUs: each subclass writes and reads its fields in matching order and estimates its
 * size. This class owns an optional CTpPdu buffer and has length-prefixed user data helpers.
 */
abstract class MCS_Pdu extends T120_Object {
	CTpPdu	pdu;


	MCS_Pdu(){
		pdu = null;
	}


	abstract boolean encode(CByteStream root_stream);
	abstract boolean decode(CByteStream root_stream);
	abstract short	calc_encode_buf_size();


	void attach_ref_data_packet(T120_Data_Packet ref_data_packet ){

	}


	void on_t120_object_destroy(){
		on_mcs_pdu_destroy();
	}


	/**
	 * Subclasses clear their own fields and then call this, so the buffer is released last before
	 * T120 teardown.
	 */
	void	on_mcs_pdu_destroy(){
		if ( pdu != null ){
			pdu.release_buffer();
			pdu = null;
		}
		super.on_t120_object_destroy();
	}


	/**
	 * Writes an int length and then the bytes. Empty or null data writes only 0, and a null
	 * user_data writes nothing.
	 */
	static boolean encode_ud(CByteStream stream, MCS_User_Data user_data){
		if (user_data != null){
			if (user_data.length > 0 && user_data.data != null){
				 stream.writeInt(user_data.length);
				 stream.writeBytes(user_data.data, user_data.offset, user_data.length);
			}else{
				stream.writeInt(0);
			}
		}
		return true;
	}

	
	/**
	 * On a null read, leaves an empty array with length 0 and returns false.
	 */
	static boolean decode_ud(CByteStream stream, MCS_User_Data user_data){
		if (user_data != null){
			user_data.data = stream.readBytes();
			user_data.length = 0;
			if (user_data.data == null){
				log.trace("[MCS_Pdu] WATCHING, null pointer again", 1);
				user_data.length = 0;
				user_data.data = new byte[0];
				return false;
			}else{
				user_data.length = user_data.data.length;
			}
		}
		return true;
	}
}
