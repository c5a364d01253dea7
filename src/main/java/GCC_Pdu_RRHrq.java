/**
 * Encodes initiater_ape_id, a session key (protocol type, then session id) and a handle count as
 * four fixed fields. decode mirrors encode's order and fills the key object that the constructor
 * creates.
 */
class GCC_Pdu_RRHrq extends GCC_Pdu
{
	int initiater_ape_id;
	GCC_Session_Key session_key;
	short num_of_handles;

	GCC_Pdu_RRHrq()
	{
		session_key = new GCC_Session_Key();
	}


	void on_mcs_pdu_destroy()
	{
	  // Once the key is null, encode or decode on this object throws NullPointerException.
	  session_key = null;
	  super.on_mcs_pdu_destroy ();
	}

	boolean encode (CByteStream bs)
	{
		bs.writeInt(initiater_ape_id);
		bs.writeShort(session_key.application_protocol_type);
		bs.writeInt(session_key.session_id);
		bs.writeShort(num_of_handles);
		return true;
	}

	boolean decode (CByteStream bs)
	{
		initiater_ape_id = bs.readInt();
		session_key.application_protocol_type = bs.readShort();
		session_key.session_id = bs.readInt();
		num_of_handles = bs.readShort();
		return true;
	}

	short calc_encode_buf_size()
	{
      return 32;
	}
};
