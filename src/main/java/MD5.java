import java.security.MessageDigest;

public class MD5
{
	/** The 16-byte MD5 digest of data. */
	public static byte[] update(byte[] data)
	{
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			log.trace("MD5 error: " + e, 0);
			return new byte[16];
		}
	}

	public static byte[] update(String s)
	{
		return update(CByteStream.toBytes(s));
	}

	/** The lower-case hex form of the digest of s. */
	public static String updateStr(String s)
	{
		StringBuilder sb = new StringBuilder();
		for( byte b : update(s) )
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
