/**
 * Holds the session key as two plain fields rather than a GCC_Session_Key. result is written
 * between session_id and num_of_handles, and a single handle_value follows them.
 */
class GCC_Pdu_RRHrs extends GCC_Pdu
{
	int initiater_ape_id;
	short application_protocol_type;
	int session_id;
	short num_of_handles;
	int handle_value;
	short result;

	boolean encode (CByteStream bs)
	{
	 bs.writeInt(initiater_ape_id);
	 bs.writeShort(application_protocol_type);
	 bs.writeInt(session_id);
	 bs.writeShort(result);
	 bs.writeShort(num_of_handles);
	 bs.writeInt(handle_value);
	 return true;
	}

	boolean decode (CByteStream bs)
	{
		initiater_ape_id = bs.readInt();
		application_protocol_type =  bs.readShort();
		session_id = bs.readInt();
		result = bs.readShort();
		num_of_handles = bs.readShort();
		handle_value = bs.readInt();
		return true;
	}

	short calc_encode_buf_size()
	{
		// Fixed estimate, independent of the field values.
		return 32;
	}
};
