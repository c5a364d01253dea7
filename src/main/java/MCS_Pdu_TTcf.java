/**
 * Serializes initiator, token_id and token_status, and decode reads them back in that same order
 * so both stay symmetric.
 */
public class MCS_Pdu_TTcf extends MCS_Pdu
{
	 int initiator;
	 short token_id;
	 short token_status;

	 boolean encode(CByteStream s)
	{
		s.writeInt(initiator);
		s.writeShort(token_id);
		s.writeShort(token_status);

		return true;
	}

	 boolean decode(CByteStream s)
	{
		initiator = s.readInt();
		token_id = s.readShort();
		token_status = s.readShort();

		return true;
	}

	 short calc_encode_buf_size()
	{
		return (8*3 + 7);
	}
}
