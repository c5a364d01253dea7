/**
 * Writes result, recipient and token_id in order and decode reads them identically;
 * calc_encode_buf_size returns a constant 31.
 */
public class MCS_Pdu_TVrs extends MCS_Pdu
{
	 short result;
	 int recipient;
	 short token_id;

	 boolean encode(CByteStream s)
	{
		s.writeShort(result);
		s.writeInt(recipient);
		s.writeShort(token_id);

		return true;
	}

	boolean decode(CByteStream s)
	{
		result = s.readShort();
		recipient = s.readInt();
		token_id = s.readShort();

		return true;
	}

	 short calc_encode_buf_size()
	{
        return (8*3 + 7);
	}

}
