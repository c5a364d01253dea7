/**
 * Encodes a session key, the initiator's node id and a reason as four fixed fields. The wire order
 * matches GCC_Pdu_SCLrq, but here the protocol type and session id live in a GCC_Session_Key
 * object.
 */
class GCC_Pdu_SCLin extends GCC_Pdu
{
	GCC_Session_Key session_key;
	int initiator_node_id;
	short reason;

	GCC_Pdu_SCLin() { session_key = new GCC_Session_Key(); }

	void on_mcs_pdu_destroy()
	{
	  // After this, encode and decode throw NullPointerException because they dereference the key.
	  session_key = null;
	  super.on_mcs_pdu_destroy ();
	}

	boolean encode (CByteStream bs)
	{
	   bs.writeShort(session_key.application_protocol_type);
	   bs.writeInt(session_key.session_id);
	   bs.writeInt(initiator_node_id);
	   bs.writeShort(reason);
	   return true;
	}

	boolean decode (CByteStream bs)
	{
	  session_key.application_protocol_type = bs.readShort();
	  session_key.session_id = bs.readInt();
	  initiator_node_id = bs.readInt();
	  reason = bs.readShort();
	  return true;
	}

	short calc_encode_buf_size ()
	{
	  return 32;
	}
};
