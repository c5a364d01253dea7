/*
 * Process-wide list of JMemoryPool objects, locked on the list itself. GetPool returns the first
 * pool whose largest free block is bigger than the request, and otherwise creates and appends a
 * new pool. Close empties the whole list; FreePool removes a single pool.
 */
import java.util.Vector;

public class JMemoryPoolMgr
{
    public static void Init()
    {
        JMemoryPool memoryPool = new JMemoryPool();

        // Adds one 512000-byte pool without taking the list lock.
        memoryPool.Init(512000);
        m_pools.addElement(memoryPool);
        log.trace("************** A memory pool with size " + 512000 + " created.", 1);
    }

    public static void Close()
    {
        synchronized (m_pools)
        {
            for (int i = 0, j = m_pools.size(); i < j; i++)
            {
                JMemoryPool pool = (JMemoryPool) m_pools.elementAt(i);
                pool.Close();
            }
            m_pools.removeAllElements();
        }
    }

    static JMemoryPool GetPool(int size)
    {
        synchronized (m_pools)
        {
            if (m_pools == null)
            {
                Init();
            }
            int count = m_pools.size();
            for (int j = 0; j < count; j++)
            {
                JMemoryPool pool = (JMemoryPool) m_pools.elementAt(j);
                // Uses a strict comparison against the largest free block found by the pool's last
                // Check.
                if (pool.GetMaxBlockSize() > size)
                {
                    return pool;
                }
            }

            JMemoryPool pool = new JMemoryPool();
            int pool_size = 512000;
            // Oversized requests get a dedicated pool with 128 spare bytes, e.g. 600000 gives
            // 600128, enough for the 9-byte block header.
            if (pool_size < size)
            {
                pool_size = size + 128;
            }
            if (!pool.Init(pool_size))
            {
                log.trace("Failed to create new pool with size " + pool_size, 0);
                return null;
            }
            log.trace("************* Created a new memory pool with size " + pool_size, 1);
            m_pools.addElement(pool);
            return pool;
        }
    }

    /**
     * Closes the pool and takes it out of the list, so GetPool no longer returns it.
     */
    static void FreePool(JMemoryPool pool)
    {
        synchronized (m_pools)
        {
            if (pool != null)
            {
                pool.Close();
                m_pools.removeElement(pool);
            }
        }
    }

    static Vector m_pools = new Vector();
}
