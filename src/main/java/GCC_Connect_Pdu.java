/**
 * Wraps one GCC PDU behind a short choice tag: encode writes the tag and then delegates, while
 * decode reads the tag, builds the matching create or join request or response (two tags share the
 * join request) and takes a reference on it. attach_pdu releases any PDU it holds before taking
 * the new one. encode and calc_encode_buf_size therefore need a PDU from attach_pdu or from a
 * decode with a known tag.
 */
public class GCC_Connect_Pdu implements ARMMacro {
	int choice;
	GCC_Pdu pdu = null;

	GCC_Connect_Pdu() {
		choice =0;
		pdu = null;
	}

//////////////////////////////////////////////////
//	encode/decode
//////////////////////////////////////////////////

	public boolean encode(CByteStream strm) {
		strm.writeShort((short)choice);
		return pdu.encode( strm );
	}
	
	boolean decode(CByteStream strm) {
		choice = strm.readShort();
		switch(choice) {
		case conf_create_rq_chosen:
			pdu = new GCC_Pdu_Conf_Create_Req();
			pdu.add_reference();
			return pdu.decode( strm );
		case conf_create_rs_chosen:
			pdu = new GCC_Pdu_Conf_Create_Rsp();
			pdu.add_reference();
			return pdu.decode( strm );
		case conf_join_rq_chosen:
		case conf_join_rq_chosen2:
			pdu = new GCC_Pdu_Conf_Join_Req();
			pdu.add_reference();
			return pdu.decode( strm );
		case conf_join_rs_chosen:
			pdu = new GCC_Pdu_Conf_Join_Rsp();
			pdu.add_reference();
			return pdu.decode( strm );
		}

		// An unknown tag reads only its two bytes, keeps any previous pdu and still reports
		// success.
		return true;
	}

	//===========================================================================================
	//	attach_pdu
	//===========================================================================================
	void attach_pdu(int choice, GCC_Pdu p_pdu) {
		if (pdu != null) {
			pdu.release_reference();
			pdu = null;
		}
		pdu = p_pdu;	
		this.choice = choice;
		pdu.add_reference();
	}

	//=====================================================================
	//	calc_encode_buf_size : choice = 2 bytes + content size
	//=====================================================================
	int calc_encode_buf_size() {
		return 2 + pdu.calc_encode_buf_size();
	}
}
