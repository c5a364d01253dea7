/**
 * Writes and reads initiator, then token_id, in matching order; the size estimate is a fixed 31.
 */
public class MCS_Pdu_TGrq extends MCS_Pdu
{
	 int initiator;
	 short token_id;

	 boolean encode(CByteStream s)
	{
		s.writeInt(initiator);
		s.writeShort(token_id);

		return true;
	}

	 boolean decode(CByteStream s)
	{
		initiator = s.readInt();
		token_id = s.readShort();

		return true;
	}

	 short calc_encode_buf_size()
	{
		return (8*3 + 7);
	}
}
