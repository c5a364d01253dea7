/**
 * Serializes a fixed-layout message of two shorts, a conference id, a session key and a time-left
 * count. decode reads the fields back in exactly the order encode writes them, so any reordering
 * must be made in both methods.
 */
class GCC_Pdu_Lic extends GCC_Pdu
{
	short choice;
	short reason;
	int conference_id;
	GCC_Session_Key session_key;
	int time_left;
	
   GCC_Pdu_Lic()
   {
	   session_key = new GCC_Session_Key();
   }

	void on_mcs_pdu_destroy()
	{
	  session_key = null;
	  super.on_mcs_pdu_destroy ();
	}

	boolean encode (CByteStream bs)
	{
		bs.writeShort(choice);
		bs.writeShort(reason);
		bs.writeInt(conference_id);
		bs.writeShort(session_key.application_protocol_type);
		bs.writeInt(session_key.session_id);
		bs.writeInt(time_left);

		return true;
	}


	 boolean decode(CByteStream bs)
     {
        choice = bs.readShort();
		reason = bs.readShort();
		conference_id = bs.readInt();
		session_key.application_protocol_type = bs.readShort();
		session_key.session_id = bs.readInt();
		time_left = bs.readInt();

		return true;
	}

	short calc_encode_buf_size()
	{
      // Fixed value, not derived from the fields written above.
      return 32;
	}
};
