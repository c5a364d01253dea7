/**
 * Carries a pending request index, a short result and an encrypted key blob, encoded in that
 * order. The blob is handled by the base class's user-data helpers, and decode returns whatever
 * decode_ud reports.
 */
public class GCC_Pdu_QCKrs extends GCC_Pdu
{
	MCS_User_Data encrypted_cert_key = new MCS_User_Data();
	int pending_request_idx = 0;
	short result = 0;

	GCC_Pdu_QCKrs()
	{}

	void on_mcs_pdu_destroy()
	{
		encrypted_cert_key.data = null;
		encrypted_cert_key.length = 0;
	}

	boolean encode (CByteStream bs)
	{
		bs.writeInt(pending_request_idx);
		bs.writeShort(result);
		return encode_ud(bs, encrypted_cert_key);
	}

	boolean decode (CByteStream bs)
	{
	   pending_request_idx = bs.readInt();
	   result = bs.readShort();
       return decode_ud(bs, encrypted_cert_key);
	}

	short calc_encode_buf_size()
	{
      // Index 4 + blob + result 2 + 4; a 64-byte blob gives 74.
      return (short)(4+encrypted_cert_key.length+2+4);
	}
};
