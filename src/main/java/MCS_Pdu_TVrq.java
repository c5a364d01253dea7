/**
 * Writes initiator, token_id and recipient in order and decode reads them identically;
 * calc_encode_buf_size returns a constant 31.
 */
public class MCS_Pdu_TVrq extends MCS_Pdu
{
	 int initiator;
	 short token_id;
	 int recipient;

	 boolean encode(CByteStream s)
	{
		s.writeInt(initiator);
		s.writeShort(token_id);
		s.writeInt(recipient);

		return true;
	}

	 boolean decode(CByteStream s)
	{
		initiator = s.readInt();
		token_id = s.readShort();
		recipient = s.readInt();

		return true;
	}

	 short calc_encode_buf_size()
	{
		return (8*3 + 7);
	}
}
