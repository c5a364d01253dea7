/**
 * Carries a pending request index followed by a user certificate blob. The blob goes through the
 * base class's encode_ud/decode_ud helpers, whose result becomes the return value.
 */
public class GCC_Pdu_QCKrq extends GCC_Pdu
{
	MCS_User_Data user_cert = new MCS_User_Data();
	int pending_request_idx = 0;

	GCC_Pdu_QCKrq()
	{
	}

	void on_mcs_pdu_destroy()
	{
		user_cert.data = null;
		user_cert.length = 0;
	}

	boolean encode(CByteStream bs)
	{
		bs.writeInt(pending_request_idx);
		return encode_ud(bs, user_cert);
	}

	boolean decode(CByteStream bs)
	{
		pending_request_idx = bs.readInt();
		return decode_ud(bs, user_cert);
	}

	short calc_encode_buf_size()
	{
      // 4 for the index, plus the blob length, plus 4 more; a 100-byte certificate gives 108.
      return (short)(4 + user_cert.length + 4);
	}
}
