/**
 * Manages one byte array as a chain of blocks, each preceded by a 9-byte JMemHeader; the first
 * block's data starts at 9, and an offset of 0 means failure. Alloc walks the chain first-fit,
 * skipping used or too-small blocks, then SplitBlock carves the request out, turning the rest into
 * a new free block or, when fewer than 9 bytes remain, keeping it as pad. Free clears the used
 * flag. Both then run Check, which merges adjacent free blocks, moves pad into a following free
 * block and recomputes the statistics. For example, Init(100) gives one free block of 91;
 * Alloc(40) leaves data at 9 and a free block of 42 at 58.
 */
public class JMemoryPool
{
    public boolean Init(int size)
    {
        m_data = new byte[size];
        if (m_data == null)
        {
            m_size = 0;
            return false;
        }
        m_size = size;
        m_header.m_size = (m_size - BLOCK_HEAD_SIZE);
        m_header.m_pad = 0;
        m_header.m_end = true;
        m_header.m_used = false;
        m_header.Encode(m_data, BLOCK_HEAD_SIZE);
        m_spaceleft = m_size - BLOCK_HEAD_SIZE;
        m_maxblock = m_spaceleft;
        m_minblock = 0;
        m_amountallocated = 0;
        m_numberofblocks = 1;
        return true;
    }

    void Close()
    {
        m_data = null;
        m_size = 0;
        m_header.m_size = 0;
        m_header.m_pad = 0;
        m_header.m_end = true;
        m_header.m_used = false;
        m_spaceleft = 0;
        m_maxblock = 0;
        m_minblock = 0;
        m_amountallocated = 0;
        m_numberofblocks = 0;
    }

    public int Alloc(int size)
    {
        int offset = BLOCK_HEAD_SIZE;
        synchronized (this)
        {
            m_next_header.Decode(m_data, offset);
            for (; m_next_header.m_size < size || m_next_header.m_used;)
            {
                if (m_next_header.m_end)
                {
                    log.trace("Out of Memory. left size = " + m_spaceleft + " ask size = " + size, 0);
                    return 0;
                }
                offset = m_next_header.Next(m_data, offset);
            }
            SplitBlock(m_next_header, size, offset);
            m_next_header.SetUsedFlag(m_data, offset, true);
            Check();
            return offset;
        }
    }

    public void Free(int offset)
    {
        synchronized (this)
        {
            m_tmp_header.Decode(m_data, offset);
            m_tmp_header.SetUsedFlag(m_data, offset, false);
            Check();
        }
    }

    // Walks all blocks, merges adjacent free blocks and recomputes the statistics.
    public void Check()
    {
        int offset = BLOCK_HEAD_SIZE;
        int next_offset = 0;
        m_next_header.Decode(m_data, offset);
        m_maxblock = 0;
        m_amountallocated = 0;
        m_numberofblocks = 0;
        m_minblock = m_size + 1;
        int prev_minblock = m_minblock;
        for (m_spaceleft = 0;;)
        {
            m_numberofblocks++;
            if (!m_next_header.m_used)
            {
                m_spaceleft += m_next_header.m_size;
                if (m_spaceleft > m_size)
                {
                    log.trace("Left space is bigger than whol size, this is imposible!", 0);
                }
                if (m_next_header.m_size > m_maxblock)
                {
                    m_maxblock = m_next_header.m_size;
                }
                prev_minblock = m_minblock;
                if (m_next_header.m_size < m_minblock)
                {
                    m_minblock = m_next_header.m_size;
                }
            }
            else
            {
                m_amountallocated += m_next_header.m_size;
            }
            if (m_next_header.m_end)
            {
                break;
            }
            m_tmp_header.CopyFrom(m_next_header);
            next_offset = m_tmp_header.Next(m_data, offset);
            if (!m_tmp_header.m_used)
            {
                if (m_next_header.m_pad > 0)
                {
                    m_tmp_header.m_size += m_next_header.m_pad;
                    m_next_header.m_size -= m_next_header.m_pad;
                    next_offset -= m_next_header.m_pad;
                    m_next_header.m_pad = 0;
                    m_next_header.Encode(m_data, offset);
                }
                m_tmp_header.m_pad = 0;
                m_tmp_header.Encode(m_data, next_offset);
            }
            if (!m_next_header.m_used && !m_tmp_header.m_used)
            {
                m_spaceleft -= m_next_header.m_size;
                if (m_spaceleft > m_size)
                {
                    log.trace("Left space is bigger than whol size, this is imposible!", 0);
                }
                m_numberofblocks--;
                m_minblock = prev_minblock;
                m_next_header.m_size += BLOCK_HEAD_SIZE + m_tmp_header.m_size;
                if (m_tmp_header.m_end)
                {
                    m_next_header.m_end = true;
                }
                m_next_header.Encode(m_data, offset);
            }
            else
            {
                m_next_header.CopyFrom(m_tmp_header);
                offset = next_offset;
            }
        }
    }

    public int GetUserData()
    {
        return m_userData;
    }

    public void SetUserData(int userData)
    {
        m_userData = userData;
    }

    public void FreeAllBlocks()
    {
        m_header.m_size = m_size - BLOCK_HEAD_SIZE;
        m_header.m_pad = 0;
        m_header.m_end = true;
        m_header.m_used = false;
        m_header.Encode(m_data, BLOCK_HEAD_SIZE);
        m_spaceleft = m_size - BLOCK_HEAD_SIZE;
        m_maxblock = m_spaceleft;
        m_minblock = 0;
        m_amountallocated = 0;
        m_numberofblocks = 1;
    }

    public int GetSpaceLeft()
    {
        return m_spaceleft;
    }

    public int GetMaxBlockSize()
    {
        return m_maxblock;
    }

    public int GetMinBlockSize()
    {
        return m_minblock;
    }

    private void SplitBlock(JMemHeader memHeader, int size, int offset)
    {
        if (memHeader.m_size - size < BLOCK_HEAD_SIZE)
        {
            memHeader.m_pad = memHeader.m_size - size;
            memHeader.Encode(m_data, offset);
            return;
        }
        m_tmp_header.m_size = memHeader.m_size - BLOCK_HEAD_SIZE - size;
        m_tmp_header.m_used = false;
        m_tmp_header.m_end = memHeader.m_end;
        m_tmp_header.m_pad = 0;
        m_tmp_header.Encode(m_data, offset + size + BLOCK_HEAD_SIZE);
        memHeader.m_end = false;
        memHeader.m_size = size;
        memHeader.m_pad = 0;
        memHeader.Encode(m_data, offset);
    }

    byte[] m_data = null;
    int m_size = 0;
    int m_spaceleft = 0;
    int m_maxblock = 0;
    int m_amountallocated = 0;
    int m_numberofblocks = 0;
    int m_minblock = 0;
    int m_userData = 0;
    JMemHeader m_header = new JMemHeader();
    JMemHeader m_next_header = new JMemHeader();
    JMemHeader m_tmp_header = new JMemHeader();
    static final int BLOCK_HEAD_SIZE = 9;
}
