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


	void	on_mcs_pdu_destroy(){
		if ( pdu != null ){
			pdu.release_buffer();
			pdu = null;
		}
		super.on_t120_object_destroy();
	}


	static boolean encode_ud(CByteStream stream, MCS_User_Data pdu){
		if (pdu != null){
			if (pdu.length > 0 && pdu.data != null){
				 stream.writeInt(pdu.length);
				 stream.writeBytes(pdu.data, pdu.offset, pdu.length);
			}else{
				stream.writeInt(0);
			}
		}
		return true;
	}

	
	static boolean decode_ud(CByteStream stream, MCS_User_Data pdu){
		if (pdu != null){
			pdu.data = stream.readBytes();
			pdu.length = 0;
			if (pdu.data == null){
				log.trace("[MCS_Pdu] WATCHING, null pointer again", 1);
				pdu.length = 0;
				pdu.data = new byte[0];
				return false;
			}else{
				pdu.length = pdu.data.length;
			}
		}
		return true;
	}
}
