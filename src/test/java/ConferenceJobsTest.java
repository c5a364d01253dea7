import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The core conference jobs end to end: GCC_Provider_Impl and ARM_APE over the transport against
 * the stand-in server. Nodes a and b are shared; each test uses its own conference id.
 */
class ConferenceJobsTest extends Harness.TwoNodes
{

	static Set<Thread> timers()
	{
		Set<Thread> s = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		s.removeIf(t -> !(t instanceof JavaThread));
		return s;
	}

	@Test
	void startAndStop()
	{
		assertEquals(42, new GCC_Provider_Impl().conference_disconnect_request(1, 0), "not registered");
		Set<Thread> before = timers();
		Harness.Node n = new Harness.Node(server);
		Set<Thread> timer = timers();
		timer.removeAll(before);
		assertEquals(1, timer.size(), "registering starts the heartbeat timer");
		assertEquals(0, n.gcc.destroy());
		assertFalse(timer.iterator().next().isAlive(), "destroy stops it");
		assertEquals(42, n.create(1, ""));
	}

	@Test
	void createConference()
	{
		assertEquals(0, a.create(101, ""));
		Object[] c = a.sink.await("on_conference_create_confirm", "conf101", "key101", 101);
		assertEquals((short) 0, c[9]);
		int node = (Integer) c[4];
		assertEquals(1, node & 0xFFF);
		assertTrue(ARMUtil.IS_MCS_TERMINAL_NODE(node & ~0xFFF));
		assertEquals(ConferenceServer.TOP_NODE, c[5]);
		assertEquals(ConferenceServer.TOP_NODE, c[6]);
		// the id exists at the server: a create from another node gets "conference already exists"
		assertEquals(0, b.create(101, ""));
		assertEquals(ARMMacro.GCC_RESULT_CONFERENCE_ALREADY_EXISTS, b.sink.await("on_conference_create_confirm", "conf101")[9]);
		// a create with no name, or whose connect cannot start (a local address with no scheme),
		// fails at once and leaves nothing behind
		assertEquals(32, a.gcc.conference_create_request(null, "key113", 113, "", false, 1, 1, "creator", "", "", a.address, "", (short) 0, null, null, 0, 0));
		assertEquals(48, a.gcc.conference_create_request("conf113", "key113", 113, "", false, 1, 1, "creator", "", "local", a.address, "", (short) 0, null, null, 0, 0));
		assertEquals(0, a.create(113, ""));
		assertEquals((short) 0, a.sink.await("on_conference_create_confirm", "conf113")[9]);
	}

	@Test
	void joinConference()
	{
		assertEquals(0, a.create(102, "pw"));
		int creator = (Integer) a.sink.await("on_conference_create_confirm", "conf102")[4];
		// a join whose connect cannot start fails at once, and the next try joins
		assertEquals(48, b.gcc.conference_join_request("conf102", "key102", 102, "pw", 1, 2, "joiner", 0, "local", b.address, "", "", (short) 0, null, null, 0, 0));
		assertEquals(0, b.join(102, "pw"));
		Object[] c = b.sink.await("on_conference_join_confirm", "conf102");
		assertEquals((short) 0, c[10]);
		assertNotEquals(creator & ~0xFFF, (Integer) c[5] & ~0xFFF);
		assertEquals(0, b.join(103, ""));
		assertEquals(ARMMacro.GCC_RESULT_NO_SUCH_DOMAIN, b.sink.await("on_conference_join_confirm", "conf103")[10]);
		assertEquals(0, a.create(104, "secret"));
		a.sink.await("on_conference_create_confirm", "conf104");
		assertEquals(0, b.join(104, "wrong"));
		assertEquals(ARMMacro.GCC_RESULT_USER_REJECTED, b.sink.await("on_conference_join_confirm", "conf104")[10]);
	}

	@Test
	void announcePresence()
	{
		assertEquals(0, a.create(105, ""));
		int node = (Integer) a.sink.await("on_conference_create_confirm", "conf105")[4];
		assertEquals(0, a.gcc.conference_announce_presence_request(105, 0xC, new byte[] { 9, 7, 5 }, 1, 2));
		a.sink.await("on_conference_announce_presence_confirm", 105, (short) 0);
		Object[] r = a.sink.await("on_conference_roster_report_indication", 105);
		assertEquals((short) 1, r[2]);
		GCC_Node_Record rec = ((GCC_Node_Record[]) r[6])[0];
		assertEquals(node, rec.node_id);
		assertEquals("creator", rec.node_name);
		assertArrayEquals(new byte[] { 7, 5 }, rec.node_info);
	}

	/** A roster report's total, reported, added and removed counts, and the ids of the records reported. */
	static String report(Object[] r)
	{
		String s = r[2] + " " + r[3] + " " + r[4] + " " + r[5];
		for (int i = 0; i < (Short) r[3]; i++)
		{
			Object x = ((Object[]) r[6])[i];
			s += " " + (x instanceof GCC_Node_Record ? ((GCC_Node_Record) x).node_id : ((GCC_APE_Record) x).ape_user_id);
		}
		return s;
	}

	@Test
	void rosterUpdates()
	{
		// a node whose presence is new gets the whole roster, the others only the change
		Harness.Node c = new Harness.Node(server);
		String roster = "on_conference_roster_report_indication";
		int ia = a.enter(106, true);
		assertEquals("1 1 1 0 " + ia, report(a.sink.await(roster, 106)));
		int ib = b.enter(106, false);
		assertEquals("2 2 2 0 " + ia + " " + ib, report(b.sink.await(roster, 106)));
		assertEquals("2 1 1 0 " + ib, report(a.sink.await(roster, 106)));
		int ic = c.enter(106, false);
		assertEquals("3 3 3 0 " + ia + " " + ib + " " + ic, report(c.sink.await(roster, 106)));
		for (Harness.Node n : new Harness.Node[] { a, b })
			assertEquals("3 1 1 0 " + ic, report(n.sink.await(roster, 106)));
		// the others remove a node that leaves themselves, and the next change (c announces again,
		// its record modified) counts from there
		assertEquals(0, b.gcc.conference_disconnect_request(106, 0));
		for (Harness.Node n : new Harness.Node[] { a, c })
			assertEquals("2 1 0 1 " + ib, report(n.sink.await(roster, 106)));
		assertEquals(0, c.gcc.conference_announce_presence_request(106, 0xC, null, 0, 0));
		for (Harness.Node n : new Harness.Node[] { a, c })
			assertEquals("2 1 0 0 " + ic, report(n.sink.await(roster, 106)));
		c.gcc.destroy();
	}

	@Test
	void leaveConference()
	{
		b.enter(107, true);
		assertEquals(0, b.gcc.conference_disconnect_request(107, 0));
		b.sink.await("on_conference_disconnect_confirm", 107, (short) 0);
	}

	@Test
	void channelJoin()
	{
		a.enter(108, true);
		assertEquals(0, a.gcc.channel_join_request(108, 500));
		a.sink.await("on_channel_join_confirm", 108, 500, (short) 0);
		// after a leave the channel is gone locally, so a new join asks the server again
		assertEquals(0, a.gcc.channel_leave_request(108, 500));
		assertEquals(0, a.gcc.channel_join_request(108, 500));
		a.sink.await("on_channel_join_confirm", 108, 500, (short) 0);
		// a channel that the node's entity joined is open here: the join is confirmed locally
		Harness.Recorder sink = new Harness.Recorder();
		a.enroll(108, sink);
		sink.await("on_session_enroll_confirm");
		assertEquals(0, a.gcc.channel_join_request(108, 100));
		a.sink.await("on_channel_join_confirm", 108, 100, (short) 0);
	}

	@Test
	void attachApplication()
	{
		assertEquals(0, a.create(109, ""));
		int node = (Integer) a.sink.await("on_conference_create_confirm", "conf109")[4];
		ARM_APE_Sink sink = new Harness.Recorder().as(ARM_APE_Sink.class);
		assertNull(a.gcc.arm_ape_attach(109, sink), "attach needs an announced conference");
		a.gcc.conference_announce_presence_request(109, 0xC, null, 0, 0);
		a.sink.await("on_conference_announce_presence_confirm", 109, (short) 0);
		ARM_APE ape = a.gcc.arm_ape_attach(109, sink);
		assertEquals(node + 1, ape.get_ape_user_id());
	}

	@Test
	void enrollSession()
	{
		a.enter(110, true);
		Harness.Recorder sink = new Harness.Recorder();
		ARM_APE ape = a.enroll(110, sink);
		Object[] c = sink.await("on_session_enroll_confirm");
		assertEquals(100, ((GCC_Session_Key) c[1]).session_id);
		assertEquals((short) 0, c[2]);
		// re-enrolling while open goes straight to the server and is confirmed again
		assertEquals(0, ape.session_enroll_request(new GCC_Session_Key((short) 1, 100), (short) 0, null, 4, null, 0, 0));
		sink.await("on_session_enroll_confirm");
		// a record with no resource in the list is skipped, open or idle
		GCC_Resource_Update_Record[] none = { null };
		assertEquals(0, ape.session_enroll_request(new GCC_Session_Key((short) 1, 100), (short) 1, none, 4, null, 0, 0));
		sink.await("on_session_enroll_confirm");
		Harness.Recorder sink2 = new Harness.Recorder();
		ARM_APE ape2 = a.gcc.arm_ape_attach(110, sink2.as(ARM_APE_Sink.class));
		assertEquals(0, ape2.session_enroll_request(new GCC_Session_Key((short) 1, 100), (short) 1, none, 0, null, 0, 0));
		sink2.await("on_session_enroll_confirm");
	}

	@Test
	void applicationRoster()
	{
		// a node whose first entity enrolls gets the session's whole roster, the nodes that have it the change
		Harness.Node c = new Harness.Node(server);
		a.enter(111, true);
		b.enter(111, false);
		c.enter(111, false);
		Harness.Recorder sa = new Harness.Recorder(), sb = new Harness.Recorder(), sc = new Harness.Recorder(), sa2 = new Harness.Recorder();
		String roster = "on_applicaiton_roster_report_indication";
		int pa = a.enroll(111, sa).get_ape_user_id();
		assertEquals("1 1 1 0 " + pa, report(sa.await(roster)));
		int pb = b.enroll(111, sb).get_ape_user_id();
		assertEquals("2 2 2 0 " + pa + " " + pb, report(sb.await(roster)));
		assertEquals("2 1 1 0 " + pb, report(sa.await(roster)));
		int pc = c.enroll(111, sc).get_ape_user_id();
		assertEquals("3 3 3 0 " + pa + " " + pb + " " + pc, report(sc.await(roster)));
		for (Harness.Recorder s : new Harness.Recorder[] { sa, sb })
			assertEquals("3 1 1 0 " + pc, report(s.await(roster)));
		// the others remove the entities of a node that leaves; an entity enrolling after it sees the rest
		assertEquals(0, b.gcc.conference_disconnect_request(111, 0));
		for (Harness.Recorder s : new Harness.Recorder[] { sa, sc })
			assertEquals("2 1 0 1 " + pb, report(s.await(roster)));
		int pa2 = a.enroll(111, sa2).get_ape_user_id();
		assertEquals("2 2 2 0 " + pa + " " + pc, report(sa2.await(roster)));
		for (Harness.Recorder s : new Harness.Recorder[] { sa, sa2, sc })
			assertEquals("3 1 1 0 " + pa2, report(s.await(roster)));
		c.gcc.destroy();
	}

	@Test
	void sendData()
	{
		enterAndEnroll(112);
		byte[] big = new byte[40000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 7);
		assertEquals(0, pa.send_data_request(100, (short) 0, big, big.length, 0, false));
		Object[] c = sb.await("on_data_indication");
		assertEquals(pa.get_ape_user_id(), c[2]);
		assertEquals(100, c[3]);
		assertArrayEquals(big, Harness.data(c, 6));
		assertEquals(0, pa.send_data_request_flv(100, (short) 2, big, big.length, false, 77));
		assertArrayEquals(big, Harness.data(sb.await("on_data_indication"), 6));
		byte[] ex = Arrays.copyOf(big, 20000);
		assertEquals(0, pa.send_data_request_ex(100, (short) 1, big, big.length, 0, ex, ex.length, false));
		c = sb.await("on_data_indication_ex");
		assertArrayEquals(big, Harness.data(c, 6));
		assertArrayEquals(ex, Arrays.copyOf((byte[]) c[9], (Integer) c[10]));
	}
}
