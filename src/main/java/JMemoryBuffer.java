/*
 * Reference-counted handle to one block taken from a shared JMemoryPool. alloc asks JMemoryPoolMgr
 * for a pool and reserves a block there; value returns the pool's whole array, so data lives at
 * offset() for size() bytes. release frees the block and clears the handle when the count drops to
 * zero. alloc does not change the count, so the caller must call addRef before a later release can
 * free the block. Every method locks the buffer.
 */
import java.util.concurrent.atomic.AtomicInteger;

public class JMemoryBuffer implements IDataPacket
{
    public synchronized int get_buffer_id()
    {
        return m_bufferId;
    }

    public synchronized int alloc(int size)
    {
        // A buffer that still holds a block returns it to its pool first, so a second alloc does
        // not keep the old block reserved.
        if (m_pool != null)
        {
            log.trace("JMemoryBuffer is not released before alloc.", 0);
            if (m_offset > 0)
                m_pool.Free(m_offset);
            m_pool = null;
        }
        synchronized (JMemoryPoolMgr.m_pools) // choose the pool and take the block in one step
        {
        m_pool = JMemoryPoolMgr.GetPool(size);
        if (m_pool == null)
        {
            log.trace("Can not alloc JMemoryBuffer with size " + size, 0);
            return 0;
        }
        m_offset = m_pool.Alloc(size);
        }
        // The pool reports failure with offset 0, which is never a data offset because the first
        // block's data starts after its 9-byte header.
        if (m_offset == 0)
        {
            m_pool = null;
            log.trace("Offset = 0 while allocating JMemoryBuffer with size " + size, 0);
            return 0;
        }

        m_size = size;
        return m_size;
    }

    public synchronized int addRef()
    {
        m_ref++;
        return m_ref;
    }

    public synchronized int get_reference()
    {
        return m_ref;
    }

    public synchronized int release()
    {
        // Extra releases are absorbed: the count stays at 0, and nothing is freed twice.
        if (m_ref <= 0)
        {
            m_ref = 0;
            return 0;
        }
        m_ref--;
        if (m_ref <= 0)
        {
            if (m_pool != null && m_offset > 0)
            {
                m_pool.Free(m_offset);
            }
            m_pool = null;
            m_size = 0;
            m_offset = 0;
        }
        return m_ref;
    }

    public synchronized int size()
    {
        return m_size;
    }

    public synchronized int offset()
    {
        return m_offset;
    }

    public synchronized byte[] value()
    {
        if (m_pool != null)
        {
            return m_pool.m_data;
        }
        else
            return null;
    }

    public synchronized boolean available()
    {
        // True when no reference is held, including right after alloc.
        return m_ref <= 0;
    }

    public JMemoryPool m_pool = null;
    public int m_size = 0;
    public int m_offset = 0;
    public int m_ref = 0;
    /**
     * Each instance takes the next value from a process-wide counter.
     */
    public int m_bufferId = s_BufferID.getAndIncrement();

    static AtomicInteger s_BufferID = new AtomicInteger();
}
