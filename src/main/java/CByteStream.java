import java.nio.charset.StandardCharsets;

/**
 * Reads and writes primitives over a caller's array, big-endian (network order).
 * The stream never grows: callers size the array and take tell() as the length.
 */
public class CByteStream
{
	byte[] m_data;
	int m_start;
	int m_pos;

	public CByteStream() {}

	public CByteStream(byte[] data, int offset)
	{
		Set(data, offset);
	}

	public void Set(byte[] data, int offset)
	{
		m_data = data;
		m_start = offset;
		m_pos = offset;
	}

	public void Reset() { m_pos = m_start; }

	public byte[] getData() { return m_data; }

	/** Bytes since the start offset. */
	public int tell() { return m_pos - m_start; }

	public void seek(int pos) { m_pos = m_start + pos; }

	public void skip(int n) { m_pos += n; }

	public byte readByte() { return m_data[m_pos++]; }

	public short readShort()
	{
		short v = (short)(((m_data[m_pos] & 0xff) << 8) | (m_data[m_pos + 1] & 0xff));
		m_pos += 2;
		return v;
	}

	public int readInt()
	{
		int v = readInt(m_data, m_pos);
		m_pos += 4;
		return v;
	}

	public boolean readBooleanZ() { return readByte() != 0; }

	/** A 4-byte length, then the bytes; null when the length does not fit the array. */
	public byte[] readBytes()
	{
		int len = readInt();
		if( len < 0 || len > m_data.length - m_pos )
			return null;
		byte[] b = new byte[len];
		readBytes(b, 0, len);
		return b;
	}

	public void readBytes(byte[] dst, int off, int len)
	{
		System.arraycopy(m_data, m_pos, dst, off, len);
		m_pos += len;
	}

	public String readString() { return readStringZUTF8(); }

	/** A 2-byte length, then the UTF-8 bytes. */
	public String readStringZUTF8()
	{
		int len = readShort() & 0xffff;
		String s = new String(m_data, m_pos, len, StandardCharsets.UTF_8);
		m_pos += len;
		return s;
	}

	public void writeByte(byte v) { m_data[m_pos++] = v; }

	public void writeShort(short v)
	{
		writeShort(m_data, m_pos, v);
		m_pos += 2;
	}

	public void writeInt(int v)
	{
		writeInt(m_data, m_pos, v);
		m_pos += 4;
	}

	public void writeBooleanZ(boolean v) { writeByte((byte)(v ? 1 : 0)); }

	/** A 4-byte length, then the bytes; null is written as length 0. */
	public void writeBytes(byte[] b)
	{
		int len = (b == null) ? 0 : b.length;
		writeInt(len);
		writeBytes(b, 0, len);
	}

	public void writeBytes(byte[] b, int off, int len)
	{
		if( b == null || len <= 0 )
			return;
		System.arraycopy(b, off, m_data, m_pos, len);
		m_pos += len;
	}

	public void writeString(String s) { writeStringZUTF8(s); }

	public void writeStringZUTF8(String s)
	{
		byte[] b = (s == null) ? new byte[0] : toBytes(s);
		writeShort((short)b.length);
		writeBytes(b, 0, b.length);
	}

	public static byte[] toBytes(String s)
	{
		if( s == null )
			return null;
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static void writeInt(byte[] buf, int off, int v)
	{
		buf[off] = (byte)(v >>> 24);
		buf[off + 1] = (byte)(v >>> 16);
		buf[off + 2] = (byte)(v >>> 8);
		buf[off + 3] = (byte)v;
	}

	public static void writeShort(byte[] buf, int off, short v)
	{
		buf[off] = (byte)(v >>> 8);
		buf[off + 1] = (byte)v;
	}

	public static int readInt(byte[] buf, int off)
	{
		return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16)
			| ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
	}
}
