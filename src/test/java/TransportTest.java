import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.concurrent.*;
import org.junit.jupiter.api.*;

/** The MCS connect (and one channel join) over the real transport, against a peer in the test. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TransportTest
{
	final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();   // {method, lock held, args...}
	MCS_Provider_Impl mcs;

	/** A sink of type c that records every call and answers 0. */
	<T> T sink(Class<T> c)
	{
		return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> {
			if( m.getDeclaringClass() == Object.class )
				return m.getName().equals("equals") ? (Object)(p == a[0]) : m.getName().equals("hashCode") ? (Object)0 : "sink";
			Object[] call = new Object[2 + a.length];
			call[0] = m.getName();
			call[1] = Thread.holdsLock(GCC_MCS_LOCK.lock);
			System.arraycopy(a, 0, call, 2, a.length);
			calls.add(call);
			return 0;
		}));
	}

	Object[] await(String method) throws InterruptedException
	{
		for( Object[] c; (c = calls.poll(5, TimeUnit.SECONDS)) != null; )
			if( c[0].equals(method) )
			{
				assertEquals(true, c[1], method + " without GCC_MCS_LOCK");
				return c;
			}
		return fail("no " + method);
	}

	@BeforeAll
	void start()
	{
		mcs = new MCS_Provider_Impl();
		assertEquals(0, mcs.register_node_controller_application(0, sink(MCS_Controller_SAP_Sink.class)));
	}

	@AfterAll
	void stop() { mcs.destroy(); }

	/** As GCC_Conference.create_request does it: domain, connect, then lower the reentry count. */
	MCS_Connection connect(int domain, int port)
	{
		assertEquals(0, mcs.domain_create(domain, "key"));
		MCS_User_Data ud = new MCS_User_Data();
		ud.data = "GCC-REQ".getBytes();
		ud.length = ud.data.length;
		synchronized( GCC_MCS_LOCK.lock )
		{
			MCS_Connection c = mcs.provider_connect_request(0, domain, domain, 7, "tcp://0.0.0.0:0",
				"tcp://127.0.0.1:" + port, null, ud, null);
			assertNotNull(c);
			c.setLockStatus(false);
			return c;
		}
	}

	static byte[] readFrame(DataInputStream in, int type) throws IOException
	{
		assertEquals(type, in.readByte());
		assertEquals(jTpPdu.TP_VERSION, in.readByte() >> 4);
		byte[] b = new byte[in.readUnsignedShort() - 4];
		in.readFully(b);
		return b;
	}

	static void writeFrame(DataOutputStream out, int type, byte[] b, int len) throws IOException
	{
		out.writeByte(type);
		out.writeByte(jTpPdu.TP_VERSION << 4);
		out.writeShort(len + 4);
		out.write(b, 0, len);
		out.flush();
	}

	/** The peer's half of the connect: check the Connect-Initial, answer node id 0x3000. */
	static void accept(DataInputStream in, DataOutputStream out, int domain) throws IOException
	{
		MCS_Pdu_Connect ci = new MCS_Pdu_Connect();
		assertTrue(ci.decode(new CByteStream(readFrame(in, TPMacro.TP_CONNECT_REQUEST), 0)));
		assertEquals(MCS_Pdu_Connect.connect_initial_chosen, ci.choice);
		MCS_Pdu_Connect_Initial init = (MCS_Pdu_Connect_Initial)ci.pdu;
		assertEquals(domain, init.calling_domain_selector);
		assertEquals("GCC-REQ", new String(init.user_data.data));

		MCS_Pdu_Connect_Response r = new MCS_Pdu_Connect_Response();
		r.node_id = 0x3000;
		MCS_Pdu_Connect cr = new MCS_Pdu_Connect();
		cr.attach_pdu(MCS_Pdu_Connect.connect_response_chosen, r);
		byte[] b = new byte[2 + cr.calc_encode_buf_size()];   // TP result 0, then the Connect PDU
		CByteStream s = new CByteStream(b, 2);
		cr.encode(s);
		writeFrame(out, TPMacro.TP_CONNECT_CONFIRM, b, 2 + s.tell());
	}

	@Test
	void connectAndChannelJoin() throws Exception
	{
		try( ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()) )
		{
			connect(5, ss.getLocalPort());
			try( Socket peer = ss.accept() )
			{
				DataInputStream in = new DataInputStream(peer.getInputStream());
				DataOutputStream out = new DataOutputStream(peer.getOutputStream());
				accept(in, out, 5);
				assertEquals(0, await("on_connect_provider_confirm")[3]);
				assertEquals(0x3000, mcs.get_domain(5).get_local_node_id());

				// a data frame each way: CJrq up, CJcf down to the user's sink
				MCS_User_SAP user;
				synchronized( GCC_MCS_LOCK.lock )
				{
					user = mcs.user_attach_request(5, sink(MCS_User_SAP_Sink.class));
					assertEquals(0, user.channel_join_request(1001));
				}
				CByteStream up = new CByteStream(readFrame(in, TPMacro.TP_DATA), 0);
				assertEquals(15, up.readShort());
				assertEquals(0x3000, up.readInt());
				assertEquals(1001, up.readInt());

				MCS_Pdu_CJcf cjcf = new MCS_Pdu_CJcf();
				cjcf.requested = 1001;
				MCS_Pdu_Domain down = new MCS_Pdu_Domain();
				down.attach_pdu((short)16, cjcf);
				byte[] b = new byte[down.calc_encode_buf_size()];
				CByteStream s = new CByteStream(b, 0);
				down.encode(s);
				writeFrame(out, TPMacro.TP_DATA, b, s.tell());
				Object[] c = await("on_channel_join_confirm");
				assertEquals((short)0, c[2]);
				assertEquals(1001, c[3]);

				// the peer hangs up: user requested (101) reaches MCS as reason 64
				writeFrame(out, TPMacro.TP_DISCONNECT, new byte[] { 0, 101 }, 2);
				assertEquals((short)64, await("on_disconnect_provider_indication")[3]);
			}
		}
	}

	@Test
	void channelsWithoutConnection()
	{
		// a domain with no upward connection: the channel is joined and left here alone
		assertEquals(0, mcs.domain_create(7, "key"));
		synchronized( GCC_MCS_LOCK.lock )
		{
			MCS_User_SAP user = mcs.user_attach_request(7, sink(MCS_User_SAP_Sink.class));
			assertEquals(0, user.channel_join_request(1001));
			assertEquals(0, user.channel_leave_request(1001));
		}
	}

	@Test
	void refusedConnect() throws Exception
	{
		int port;
		try( ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()) ) { port = ss.getLocalPort(); }
		connect(6, port);
		assertNotEquals(0, await("on_connect_provider_confirm")[3]);
		await("on_disconnect_provider_confirm");
	}

	/** A frame buffer allocated again gives its old block back to the pool first. */
	@Test
	void bufferAllocatedAgain()
	{
		JMemoryBuffer b = new JMemoryBuffer();
		assertEquals(100, b.alloc(100));
		int first = b.offset();
		assertEquals(100, b.alloc(100));
		assertEquals(first, b.offset());
		b.addRef();
		b.release();
	}
}
