import java.io.*;
import java.net.*;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.*;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One transport connection over TCP (optionally through an HTTP CONNECT gateway, optionally TLS).
 * Frames are jTpPdu's (4-byte header, see TPMacro). A reader thread connects and turns incoming
 * frames into events; CTpProvider.heartbeat() hands the events to the sink, holding
 * GCC_MCS_LOCK.lock, and keeps an event refused with TP_ERROR_REENTRANCE for the next beat.
 * Outgoing frames go through a queue to a writer thread, so a slow peer never blocks the caller.
 */
public class TP_Connection implements ARMMacro, TPMacro
{
	static final int TP_READY = 5, TP_CLOSE = 6;          // event kinds besides the frame types
	static final int MAX_PAYLOAD = 0xffff - 4;
	static final int CONNECT_TIMEOUT = 15000, CLOSE_TIMEOUT = 5000;
	static final jTpPdu CLOSE_MARK = new jTpPdu();         // in the writer queue: flush, then close
	static final ScheduledExecutorService CLOSER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "tp-closer");
		t.setDaemon(true);
		return t;
	});

	record Event(int kind, int code, byte[] data) {}

	final CTpProvider provider;
	final ConcurrentLinkedQueue<Event> events = new ConcurrentLinkedQueue<>();
	final LinkedBlockingQueue<jTpPdu> out = new LinkedBlockingQueue<>();
	final Map<TpIdleListener, long[]> idle = new ConcurrentHashMap<>(); // {millis, lastIn when told}
	final Map<Integer, Object> options = new HashMap<>();
	volatile ITpConnectionSink sink;     // null before ConnectRequest and after the close
	volatile boolean started, open, closing, outClosed;
	volatile long lastIn;
	final Socket sock = new Socket();    // the TCP socket (closing it aborts everything)
	volatile Socket io;                  // what frames go over: sock, or TLS over it

	TP_Connection(CTpProvider p) { provider = p; }

	public int ConnectRequest(jTpAddress dest, jTpAddress proxy, byte[] data, int len, ITpConnectionSink s)
	{
		if( started || dest == null || s == null )
			return TP_ERROR_INVALID_STATE;
		started = true;
		sink = s;
		send(TP_CONNECT_REQUEST, 0, data, 0, len);
		Thread t = new Thread(() -> readLoop(dest, proxy), "tp-reader " + dest.m_strAddress);
		t.setDaemon(true);
		t.start();
		return 0;
	}

	public int send_data_request()
	{
		ITpConnectionSink s = sink;
		if( s == null || closing )
			return TP_ERROR_INVALID_STATE;
		for( CTpPdu p; (p = s.on_get_next_out_packet()) != null; )
			send(TP_DATA, p.m_nPriority, p.get_packet_buffer(), p.get_packet_offset(), p.get_packet_length());
		return 0;
	}

	public int disconnect_request(boolean b, int reason)
	{
		if( sink == null || closing )
			return TP_ERROR_INVALID_STATE;
		closing = true;
		if( open )
		{
			byte[] r = new byte[2];
			CByteStream.writeShort(r, 0, (short)TP_REASON_USER_REQUESTED);
			send(TP_DISCONNECT, 0, r, 0, 2);
			closeAfterPending();
		}
		else
			abort();                     // still connecting: the reader ends with a close only
		return 0;
	}

	/** Synchronous: no callback after this; pending frames are still written, then the socket closes. */
	public int CleanupConnection()
	{
		sink = null;
		closing = true;
		events.clear();
		provider.remove(this);
		if( open )
			closeAfterPending();
		else
			abort();
		return 0;
	}

	/** The writer sends what is queued, then ends the output; the socket closes at the latest after CLOSE_TIMEOUT. */
	void closeAfterPending()
	{
		out.add(CLOSE_MARK);
		CLOSER.schedule(this::abort, CLOSE_TIMEOUT, TimeUnit.MILLISECONDS);
	}

	public int set_option(int opt, byte[] v, int len) { options.put(opt, v); return 0; }

	public int set_option(int opt, int v, int len) { options.put(opt, v); return 0; }

	public int AddIdleListener(TpIdleListener l, int millis)
	{
		if( l != null )
			idle.put(l, new long[] { millis, -1 });
		return 0;
	}

	public int RemoveIdleListener(TpIdleListener l)
	{
		if( l != null )
			idle.remove(l);
		return 0;
	}

	// ---- heartbeat side (CTpProvider, holding GCC_MCS_LOCK.lock) ----

	boolean hasWork()
	{
		if( !events.isEmpty() )
			return true;
		for( long[] v : idle.values() )
			if( idleDue(v) )
				return true;
		return false;
	}

	boolean idleDue(long[] v)
	{
		long in = lastIn;
		return open && !closing && v[1] != in && System.currentTimeMillis() - in >= v[0];
	}

	void dispatch()
	{
		for( Event e; (e = events.peek()) != null; )
		{
			ITpConnectionSink s = sink;
			if( s == null )
				return;
			int r = 0;
			try { r = deliver(s, e); }
			catch( Throwable t ) { log.trace("[TP_Connection] callback " + e.kind + " failed: " + t, 0); }
			if( r == TP_ERROR_REENTRANCE )
				return;                  // refused for now: keep it at the head for the next beat
			events.poll();
		}
		for( Map.Entry<TpIdleListener, long[]> en : idle.entrySet() )
		{
			long[] v = en.getValue();
			if( sink != null && idleDue(v) )
			{
				v[1] = lastIn;
				try { en.getKey().OnTpIdle((int)v[0]); }
				catch( Throwable t ) { log.trace("[TP_Connection] OnTpIdle failed: " + t, 0); }
			}
		}
	}

	int deliver(ITpConnectionSink s, Event e)
	{
		switch( e.kind )
		{
			case TP_CONNECT_CONFIRM:
				return s.jtpConnectConfirm(e.code, e.data, 2, e.data == null ? 0 : e.data.length - 2);
			case TP_DATA:
				CTpPdu p = new CTpPdu();
				p.attach_buffer(e.data, e.data.length);
				p.set_packet_offset(0);
				p.set_packet_length(e.data.length);
				p.m_nPriority = e.code;
				return s.jtpDataIndication(e.data.length, p);
			case TP_DISCONNECT:
				return s.jtpDisconnectIndication(e.code);
			case TP_READY:
				return s.jtpStatusIndication(0, 0);
			default:
				sink = null;
				provider.remove(this);
				return s.OnCloseIndication();
		}
	}

	// ---- writing ----

	void send(int type, int prio, byte[] b, int off, int len)
	{
		if( b == null || len < 0 || len > MAX_PAYLOAD )
		{
			log.trace("[TP_Connection] frame dropped, type " + type + ", length " + len, 0);
			return;
		}
		jTpPdu p = jTpPduPool.GetTpPdu(len);
		if( p == null )
		{
			log.trace("[TP_Connection] no pool buffer for " + len + " bytes, frame dropped", 0);
			return;
		}
		p.SetPduType(type);
		p.SetPriority(prio);
		System.arraycopy(b, off, p.value(), p.offset(), len);
		p.Encode(new CByteStream());
		synchronized( out )
		{
			if( outClosed )
				p.release();
			else
				out.add(p);
		}
	}

	void writeLoop(OutputStream os)
	{
		try
		{
			for( jTpPdu p; (p = out.take()) != CLOSE_MARK; )
			{
				try { os.write(p.value(), p.GetSerialOffset(), p.GetSerialLength()); }
				finally { p.release(); }
				if( out.isEmpty() )
					os.flush();
			}
			os.flush();
			if( io instanceof SSLSocket )
				abort();
			else
				io.shutdownOutput();         // the reader closes when the peer has closed too
		}
		catch( Exception e ) { abort(); }
		finally { drainOut(); }
	}

	void drainOut()
	{
		synchronized( out )
		{
			outClosed = true;
			for( jTpPdu p; (p = out.poll()) != null; )
				p.release();
		}
	}

	void abort()
	{
		try { sock.close(); } catch( IOException e ) {}
	}

	// ---- reading ----

	static int port(jTpAddress a) { return a.m_nTcpPort != 0 ? a.m_nTcpPort : a.m_nHttpPort; }

	void readLoop(jTpAddress dest, jTpAddress proxy)
	{
		int result = TP_RESULT_PHY_NOTCONNECT;   // if the connect ends without a confirm
		int reason = TP_REASON_PHY_DISCONNECT;   // if an open connection ends
		int confirmed = -1;                      // the peer's TP result once it answered
		try
		{
			jTpAddress first = (proxy != null) ? proxy : dest;
			sock.connect(new InetSocketAddress(first.m_strAddress, port(first)), CONNECT_TIMEOUT);
			sock.setTcpNoDelay(true);
			sock.setSoTimeout(CONNECT_TIMEOUT);
			int refused = (proxy != null) ? tunnel(dest) : 0;
			if( refused != 0 )
				result = refused;
			else
			{
				Socket s = sock;
				if( dest.m_bSecure != 0 )
				{
					s = ((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(sock, dest.m_strAddress, port(dest), true);
					((SSLSocket)s).startHandshake();
				}
				io = s;
				OutputStream os = new BufferedOutputStream(s.getOutputStream());
				Thread w = new Thread(() -> writeLoop(os), "tp-writer " + dest.m_strAddress);
				w.setDaemon(true);
				w.start();
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while( true )
				{
					byte[] h = new byte[4];
					in.readFully(h);
					jTpPdu p = jTpPduPool.GetTpPdu();
					byte[] b;
					int type, prio;
					try
					{
						if( !p.Decode(new CByteStream(h, 0)) )
						{
							result = TP_RESULT_PHY_INVALID_PDU;
							reason = TP_REASON_PROTOCOL_INCORRECT;
							break;
						}
						type = p.GetPduType();
						prio = p.GetPriority();
						b = new byte[p.size()];
						in.readFully(p.value(), p.offset(), b.length);
						System.arraycopy(p.value(), p.offset(), b, 0, b.length);
					}
					finally { p.release(); }
					lastIn = System.currentTimeMillis();
					int code = (b.length >= 2) ? (new CByteStream(b, 0).readShort() & 0xffff) : 0;
					if( type == TP_CONNECT_CONFIRM && confirmed < 0 )
					{
						confirmed = code;
						events.add(new Event(TP_CONNECT_CONFIRM, code, b));
						if( code == TP_RESULT_SUCCESSFUL )
						{
							s.setSoTimeout(0);
							events.add(new Event(TP_READY, 0, null));
							open = true;
						}
					}
					else if( type == TP_DATA && confirmed == TP_RESULT_SUCCESSFUL )
						events.add(new Event(TP_DATA, prio, b));
					else if( type == TP_DISCONNECT )
					{
						reason = code;
						break;
					}
				}
			}
		}
		catch( UnknownHostException e ) { result = TP_RESULT_PHY_ADDR_NODEST; }
		catch( SocketTimeoutException e ) { result = TP_RESULT_PHY_TIMEOUT; reason = TP_REASON_TIMEOUT; }
		catch( ConnectException e ) { result = TP_RESULT_PHY_REFUSED; }
		catch( Throwable e ) { log.trace("[TP_Connection] " + dest.m_strAddress + ": " + e, 1); }
		open = false;
		abort();
		drainOut();
		out.add(CLOSE_MARK);                     // lets a waiting writer end
		if( !closing )
		{
			if( confirmed < 0 )
				events.add(new Event(TP_CONNECT_CONFIRM, result, null));
			else if( confirmed == TP_RESULT_SUCCESSFUL )
				events.add(new Event(TP_DISCONNECT, reason, null));
		}
		events.add(new Event(TP_CLOSE, 0, null));
	}

	/** HTTP CONNECT through the gateway: 0 when the tunnel is up, else a TP result. */
	int tunnel(jTpAddress dest) throws IOException
	{
		String req = "CONNECT " + dest.m_strAddress + ":" + port(dest) + " HTTP/1.0\r\n\r\n";
		sock.getOutputStream().write(req.getBytes("ISO-8859-1"));
		InputStream in = sock.getInputStream();
		StringBuilder head = new StringBuilder();
		while( !head.toString().endsWith("\r\n\r\n") )   // byte by byte: nothing past the reply is read
		{
			int c = in.read();
			if( c < 0 )
				return TP_RESULT_PHY_REFUSED;
			head.append((char)c);
		}
		String[] status = head.toString().split(" ", 3);
		if( status.length > 1 && status[1].equals("200") )
			return 0;
		return (status.length > 1 && status[1].equals("407")) ? TP_RESULT_PHY_PROXY_AUTH : TP_RESULT_PHY_REFUSED;
	}
}
