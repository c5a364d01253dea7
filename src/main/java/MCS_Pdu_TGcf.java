/**
 * Carries four fields that encode and decode handle in one fixed order: result, initiator,
 * token_id, token_status.
 */
public class MCS_Pdu_TGcf extends MCS_Pdu
{
	 short result;
	 int initiator;
	 short token_id;
	 short token_status;

	 boolean encode(CByteStream s)
	{
		s.writeShort(result);
		s.writeInt(initiator);
		s.writeShort(token_id);
		s.writeShort(token_status);

		return true;
	}

	 boolean decode(CByteStream s)
	{
		result = s.readShort();
		initiator = s.readInt();
		token_id = s.readShort();
		token_status = s.readShort();

        return true;
	}

	 short calc_encode_buf_size()
	{
        // Returns the constant 31 whatever the field values.
        return 8*3 + 7;
	}
	

}
