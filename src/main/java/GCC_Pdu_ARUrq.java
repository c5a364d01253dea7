//////////////////////////////////////////////////
//	ARUrq
//////////////////////////////////////////////////

class GCC_Pdu_ARUrq  extends GCC_Pdu {
	GCC_Session_Key session_key = new GCC_Session_Key();
	GCC_APE_Record ape_rec = new GCC_APE_Record();
	byte flag;
	
	/**
	 * Clearing ape_info and its length makes an unfilled record size as 24 in calc_ar_encode_size.
	 */
	GCC_Pdu_ARUrq() {
		ape_rec.ape_info = null;
		ape_rec.ape_info_length = 0;
	};

//////////////////////////////////////////////////
//	encode/decode
//////////////////////////////////////////////////

	boolean encode(CByteStream strm) {
	  // The wire order is the flag byte, the protocol type, the session id, then the APE record;
	  // decode reads the same order.
	  strm.writeByte(flag);
	  strm.writeShort(session_key.application_protocol_type);
	  strm.writeInt(session_key.session_id);
	  encode_ar( strm, ape_rec );
	  return true;
	}
	
	boolean decode(CByteStream strm) {
	  flag = strm.readByte();
	  session_key.application_protocol_type	=	strm.readShort();
	  session_key.session_id	=	strm.readInt();
	  decode_ar( strm, ape_rec );
	  return true;
	}

	short calc_encode_buf_size() {
	  // Returns 32 for the fixed fields plus the record's size, e.g. 56 with no ape_info.
	  return (short) (32 + calc_ar_encode_size(ape_rec));
	}
}
