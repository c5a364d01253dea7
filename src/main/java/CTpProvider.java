import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the transport connections and, on each heartbeat (the MCS timer, every 10 ms), delivers
 * what they received to their sinks under GCC_MCS_LOCK.lock. The lock is taken only when some
 * connection has something to deliver; a heartbeat from inside a callback does nothing.
 */
public class CTpProvider implements ARMMacro, TPMacro
{
	final CopyOnWriteArrayList<TP_Connection> connections = new CopyOnWriteArrayList<>();
	boolean in_beat = false;     // read and written only under GCC_MCS_LOCK.lock

	public TP_Connection create_connection(jTpAddress local)
	{
		TP_Connection c = new TP_Connection(this);
		connections.add(c);
		return c;
	}

	public int heartbeat()
	{
		boolean work = false;
		for( TP_Connection c : connections )
			work |= c.hasWork();
		if( !work )
			return 0;
		synchronized( GCC_MCS_LOCK.lock )
		{
			if( in_beat )
				return 0;
			in_beat = true;
			try
			{
				for( TP_Connection c : connections )
					c.dispatch();
			}
			finally { in_beat = false; }
		}
		return 0;
	}

	public int terminate(int reason)
	{
		for( TP_Connection c : connections )
			c.CleanupConnection();
		return 0;
	}

	void remove(TP_Connection c) { connections.remove(c); }
}
