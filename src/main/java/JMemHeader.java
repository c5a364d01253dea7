/**
 * Reads and writes the 9-byte header stored just before a block's data in a pool array: a
 * big-endian 4-byte size, a big-endian 4-byte pad and a flag byte whose bit 0 marks the last block
 * and bit 1 marks a used block. Every offset passed in is a data offset, so the header sits at
 * offset - 9; a size of 300, for example, is stored as 00 00 01 2C. Next returns 0 at the last
 * block; otherwise it decodes the following header into this same object and returns that block's
 * data offset, offset + size + 9. byteToShort maps a signed byte to 0..255 before shifting.
 * SetEndFlag and SetUsedFlag rewrite only the flag byte.
 */
class JMemHeader
{
    int m_size = 0;
    int m_pad = 0;
    byte m_flag = 0;
    boolean m_end = false;
    boolean m_used = false;

    void Decode(byte[] data, int offset)
    {
        offset -= BLOCK_HEAD_SIZE;

        m_size = 0;
        m_size |= byteToShort(data[offset++]) << 24;
        m_size |= byteToShort(data[offset++]) << 16;
        m_size |= byteToShort(data[offset++]) << 8;
        m_size |= byteToShort(data[offset++]);

        m_pad = 0;
        m_pad |= byteToShort(data[offset++]) << 24;
        m_pad |= byteToShort(data[offset++]) << 16;
        m_pad |= byteToShort(data[offset++]) << 8;
        m_pad |= byteToShort(data[offset++]);

        m_flag = data[offset];

        m_end = (m_flag & 1) == 1;
        m_used = (m_flag & 2) == 2;
    }

    void Encode(byte[] data, int offset)
    {
        offset -= BLOCK_HEAD_SIZE;

        data[offset++] = (byte) ((m_size >>> 24) & 0xFF);
        data[offset++] = (byte) ((m_size >>> 16) & 0xFF);
        data[offset++] = (byte) ((m_size >>> 8) & 0xFF);
        data[offset++] = (byte) (m_size & 0xFF);

        data[offset++] = (byte) ((m_pad >>> 24) & 0xFF);
        data[offset++] = (byte) ((m_pad >>> 16) & 0xFF);
        data[offset++] = (byte) ((m_pad >>> 8) & 0xFF);
        data[offset++] = (byte) (m_pad & 0xFF);

        m_flag = 0;
        if (m_end)
        {
            m_flag |= 1;
        }
        if (m_used)
        {
            m_flag |= 2;
        }

        data[offset] = m_flag;
    }

    void SetEndFlag(byte data[], int offset, boolean b)
    {
        m_end = b;
        m_flag = 0;
        if (m_end)
        {
            m_flag |= 1;
        }
        if (m_used)
        {
            m_flag |= 2;
        }

        data[offset - 1] = m_flag;
    }

    void SetUsedFlag(byte data[], int offset, boolean b)
    {
        m_used = b;

        m_flag = 0;
        if (m_end)
        {
            m_flag |= 1;
        }
        if (m_used)
        {
            m_flag |= 2;
        }

        data[offset - 1] = m_flag;
    }

    void CopyFrom(JMemHeader header)
    {
        m_size = header.m_size;
        m_pad = header.m_pad;
        m_flag = header.m_flag;
        m_end = header.m_end;
        m_used = header.m_used;
    }

    int Next(byte[] data, int offset)
    {
        if (m_end)
        {
            return 0;
        }
        int new_offset = offset + m_size + BLOCK_HEAD_SIZE;

        Decode(data, new_offset);
        return new_offset;
    }

    static short byteToShort(byte b)
    {
        if (b >= 0)
            return (short) b;
        return (short) ((short) b + 256);
    }

    static final int BLOCK_HEAD_SIZE = 9;
}
