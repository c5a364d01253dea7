import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** P1 and J2b: the meeting ping over stand-ins on loopback addresses, and the create-join it leads to. */
class MeetingPingTest
{
	@Test
	void meetingPing() throws Exception
	{
		ConferenceServer a = new ConferenceServer("127.0.0.2", 0).start().ping(true, null, null);
		ConferenceServer b = new ConferenceServer("127.0.0.3", 0).start().ping(true, null, null);
		// two zones, neither a top zone, each the other's way to one
		ConferenceServer zx = new ConferenceServer("127.0.0.5", 0).start().ping(false, "d:zX:l", "zY:1");
		ConferenceServer zy = new ConferenceServer("127.0.0.6", 0).start().ping(false, "d:zY:l", "zX:1");
		// an ordinary web server, no zone server, on another listed host
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.4", 80), 0);
		web.createContext("/", x -> {
			byte[] page = ("<html>" + x.getRequestURI().getPath() + "</html>").getBytes();
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		web.start();
		try
		{
			Harness.Node n = new Harness.Node(b);
			assertEquals(0, n.create(501, ""));
			n.sink.await("on_conference_create_confirm", "conf501");

			assertEquals(0, new jmeetingping("127.0.0.2;127.0.0.3", "conf501", 501, "key501", 1, 2, 1, (byte) 0, false).ping());
			assertEquals("127.0.0.3", jmeetingping.get_result(501).m_cb_address);
			assertEquals(0, new jmeetingping("127.0.0.2", "conf502", 502, "key502", 1, 2, 1, (byte) 0, true).ping());
			// the web server's page has no <result>: the stand-in's "not there" is chosen over it
			assertEquals(1, new jmeetingping("127.0.0.4;127.0.0.2", "conf503", 503, "key503", 1, 2, 1, (byte) 0, false).ping());
			assertEquals("127.0.0.2", jmeetingping.get_result(503).m_cb_address);
			// a create ping over them, tied by the site's select logic 4, takes the first with its link
			byte[] params = new byte[16];
			CByteStream os = new CByteStream(params, 0);
			os.writeInt(505);
			os.writeString("4");
			assertEquals(0, n.gcc.config(125, params, 0, os.tell()));
			assertEquals(0, new jmeetingping("127.0.0.5;127.0.0.6", "conf505", 505, "key505", 1, 2, 1, (byte) 0, true).ping());
			// nothing listens on 127.0.0.7 and 127.0.0.8: the error, after the 30 s time-out
			assertEquals(-1, new jmeetingping("127.0.0.7;127.0.0.8", "conf504", 504, "key504", 1, 2, 1, (byte) 0, false).ping());
		}
		finally
		{
			web.stop(0);
			a.stop();
			b.stop();
			zx.stop();
			zy.stop();
		}
	}

	@Test
	void createJoin() throws Exception
	{
		ConferenceServer local = new ConferenceServer("127.0.0.5", 1270).start().ping(false, "d:zoneL:l", "zoneT:1");
		ConferenceServer top = new ConferenceServer("127.0.0.6", 1270).start().ping(true, "d:zoneT:l", null);
		try
		{
			String zones = "127.0.0.5[L]127.0.0.6[R]";
			// not there yet (this also warms HTTP up: a JVM's first requests are slow, and the create
			// ping below chooses by round-trip time)
			assertEquals(1, new jmeetingping(zones, "conf601", 601, "key601", 1, 1, 1, (byte) 0, false).ping());
			jmeetingping p = new jmeetingping(zones, "conf601", 601, "key601", 1, 1, 1, (byte) 0, true);
			assertEquals(0, p.ping());
			// the caller creates at the chosen server; the stack creates at the top zone, then joins
			assertEquals(local.address(), "tcp://" + p.getCBAddr() + ":1270");
			Harness.Node n = new Harness.Node(local);
			assertEquals(0, n.create(601, ""));
			assertEquals((short) 0, n.sink.await("on_conference_create_confirm", "conf601")[9]);
			synchronized (top)
			{
				assertEquals(1, top.conferences.get(601).nodes.size());
				assertFalse(local.conferences.containsKey(601));
			}
			// the create-join is over: a later join on the same provider is a plain join
			Harness.Node m = new Harness.Node(local);
			assertEquals(0, m.create(602, ""));
			m.sink.await("on_conference_create_confirm", "conf602");
			assertEquals(0, n.join(602, ""));
			assertEquals((short) 0, n.sink.await("on_conference_join_confirm", "conf602")[10]);
		}
		finally
		{
			local.stop();
			top.stop();
		}
	}
}
