/**
 * A fixed header PDU: encode writes choice and type as shorts, then conference_id as an int, and
 * decode reads them in the same order. calc_encode_buf_size always reserves 32 bytes.
 */
public class GCC_Pdu_APP extends GCC_Pdu
{
	public short choice = 0;
	public short type = 0;
	public int  conference_id = 0;

	GCC_Pdu_APP()
	{
	}

//////////////////////////////////////////////////
//	encode/decode
//////////////////////////////////////////////////

	boolean encode(CByteStream strm)
	{
		strm.writeShort(choice);
		strm.writeShort(type);
		strm.writeInt( conference_id );

		return true;
	}
	
	boolean decode(CByteStream strm)
	{
		choice = strm.readShort();
		type =strm.readShort();
		conference_id = strm.readInt();

		return true;
	}

	short calc_encode_buf_size()
	{
		return 4*4 + 4*4;
	}
}
