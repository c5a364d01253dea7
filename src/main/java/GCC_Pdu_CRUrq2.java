/**
 * Puts an int GID in front of the inherited flag and node record. Decode reads it first, and the
 * size estimate adds 4 to the inherited value.
 */
public class GCC_Pdu_CRUrq2 extends GCC_Pdu_CRUrq
{

	public boolean encode(CByteStream stream) {
		stream.writeInt(GID);
		super.encode(stream);
		return true;
	}

	public boolean decode(CByteStream stream) {
		GID = stream.readInt();
		super.decode(stream);
		return true;
	}

	public short calc_encode_buf_size()	{
		return (short)(super.calc_encode_buf_size() + 4);
	}

public	int GID = 0;
}
