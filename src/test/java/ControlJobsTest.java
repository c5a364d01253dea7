import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The other node-controller jobs (J6-J13, J16, J22-J24, J26) and the application-entity detach
 * and batched send, end to end against the stand-in server. Nodes a and b are shared; each test
 * uses its own conference id.
 */
class ControlJobsTest extends Harness.TwoNodes implements ARMMacro
{

	static String text(Object[] c, int i)
	{
		return new String(Harness.data(c, i));
	}

	static GCC_Resource rsc(String id, int type, byte[] value)
	{
		GCC_Resource r = new GCC_Resource();
		r.rsc_key.rsc_id = id;
		r.rsc_key.rsc_type = (short) type;
		r.parameter.data = value;
		r.parameter.length = (value == null) ? 0 : value.length;
		return r;
	}

	/** A send-data indication (27) of user from on channel 100, priority 1, as the server sends it to n. */
	static void inject(int conf, int n, int from, int segmentation, String part, int whole, int sum)
	{
		MCS_User_Data ud = new MCS_User_Data();
		ud.data = part.getBytes();
		ud.length = ud.data.length;
		synchronized (server)
		{
			server.send_domain(server.conferences.get(conf).node(n), 27, 1,
					ConferenceServer.sdin(false, from, 100, (short) 1, (byte) segmentation, whole, sum, ud));
		}
	}

	@Test
	void terminateConference()
	{
		// a join of a conference that does not exist yet fails; it leaves nothing behind on b
		assertEquals(0, b.join(301, ""));
		assertEquals(GCC_RESULT_NO_SUCH_DOMAIN, b.sink.await("on_conference_join_confirm", "conf301")[10]);
		int au = a.enter(301, true);
		b.enter(301, false);
		assertEquals(0, a.gcc.conference_terminate_request(301, 0));
		a.sink.await("on_conference_terminate_confirm", 301, (short) 0);
		assertEquals(au, b.sink.await("on_conference_terminate_indication", 301)[2]);
		// the terminated conference is gone here and at the server: the same id can be created again
		a.enter(301, true);
	}

	@Test
	void lockConference()
	{
		a.enter(302, true);
		assertEquals(0, a.gcc.conference_lock_request(302));
		a.sink.await("on_conference_lock_report_indication", 302, true);
		assertEquals(0, b.join(302, ""));
		assertEquals(GCC_RESULT_USER_REJECTED, b.sink.await("on_conference_join_confirm", "conf302")[10]);
		assertEquals(0, a.gcc.conference_unlock_request(302));
		a.sink.await("on_conference_lock_report_indication", 302, false);
		b.enter(302, false);
		// a conference created locked refuses joins too
		assertEquals(0, a.gcc.conference_create_request("conf315", "key315", 315, "", true, 1, 1, "creator", "", "", a.address, "", (short) 0, null, null, 0, 0, null));
		a.sink.await("on_conference_create_confirm", "conf315");
		assertEquals(0, b.join(315, ""));
		assertEquals(GCC_RESULT_USER_REJECTED, b.sink.await("on_conference_join_confirm", "conf315")[10]);
	}

	@Test
	void ejectUser()
	{
		a.enter(303, true);
		int bu = b.enter(303, false);
		assertEquals(0, a.gcc.conference_eject_user_request(303, bu, 3));
		assertArrayEquals(new Object[] { 303, bu, (short) 3 }, Arrays.copyOfRange(b.sink.await("on_conference_eject_user_indication"), 1, 4));
		b.sink.await("on_conference_disconnect_indication", 303);
		// the server dropped b; b's stack dropped the conference, so b can join it again
		b.enter(303, false);
	}

	@Test
	void hostAssign()
	{
		int au = a.enter(304, true);
		int bu = b.enter(304, false);
		assertEquals(0, b.gcc.host_assign_request(304, au));
		b.sink.await("on_host_assign_confirm", 304, au, GCC_RESULT_NOT_AUTHORIZED);
		// with host keys the request goes as choice 53
		GCC_Resource[] keys = { rsc("HashOfHostKeyEx", 3, "hash".getBytes()), rsc("HostKeyEx", 3, "host key".getBytes()) };
		assertEquals(0, a.gcc.host_assign_request(304, bu, (short) 2, keys));
		a.sink.await("on_host_assign_confirm", 304, bu, (short) 0);
		a.sink.await("on_host_change_indication", 304, bu);
		b.sink.await("on_host_change_indication", 304, bu);
	}

	@Test
	void presenterAssign()
	{
		a.enter(305, true);
		int bu = b.enter(305, false);
		assertEquals(0, a.gcc.presentor_assign_request(305, bu));
		a.sink.await("on_presentor_assign_confirm", 305, bu, (short) 0);
		b.sink.await("on_presentor_change_indication", 305, bu);
		assertEquals(0, b.gcc.presentor_assign_request(305, 0x7F0FF001));
		b.sink.await("on_presentor_assign_confirm", 305, 0x7F0FF001, GCC_RESULT_NO_SUCH_USER);
	}

	@Test
	void sendMessage()
	{
		int au = a.enter(306, true);
		int bu = b.enter(306, false);
		assertEquals(0, a.gcc.send_message_request(306, bu, "-to b-".getBytes(), 1, 4));
		assertEquals("to b", text(b.sink.await("on_message_indication", 306, au, bu), 4));
		assertEquals(0, b.gcc.send_message_request(306, 0, "all".getBytes(), 0, 3));
		assertEquals("all", text(a.sink.await("on_message_indication", 306, bu, 0), 4));
	}

	@Test
	void createSession()
	{
		a.enter(307, true);
		b.enter(307, false);
		GCC_Resource[] video = { rsc("video", 1, null) };
		assertEquals(0, a.gcc.session_create_request(307, 9, (short) 5, (short) 1, video, null, 0, 0));
		Object[] c = a.sink.await("on_session_create_confirm", 307, 9);
		assertEquals((short) 0, c[6]);
		GCC_Session_Key key = (GCC_Session_Key) c[3];
		int channel = ((GCC_Resource[]) c[5])[0].channel_id;
		assertTrue(channel > 0 && channel != key.session_id, "the server gave the channel resource its channel");
		c = b.sink.await("on_session_create_indication", 307);
		assertEquals(key.session_id, ((GCC_Session_Key) c[2]).session_id);
		// an entity on b enrolls with the channel resource, which b's stack resolves from the indication
		Harness.Recorder sb = new Harness.Recorder();
		ARM_APE pb = b.gcc.arm_ape_attach(307, sb.as(ARM_APE_Sink.class));
		GCC_Resource_Update_Record r = new GCC_Resource_Update_Record();
		r.rsc = rsc("video", 1, null);
		assertEquals(0, pb.session_enroll_request(key, (short) 1, new GCC_Resource_Update_Record[] { r }, 0, null, 0, 0));
		assertEquals((short) 0, sb.await("on_session_enroll_confirm")[2]);
		assertEquals(channel, r.rsc.channel_id);
	}

	@Test
	void closeSession()
	{
		a.enter(308, true);
		b.enter(308, false);
		assertEquals(0, a.gcc.session_create_request(308, 1, (short) 5, (short) 0, null, null, 0, 0));
		GCC_Session_Key key = (GCC_Session_Key) a.sink.await("on_session_create_confirm", 308)[3];
		b.sink.await("on_session_create_indication", 308);
		assertEquals(0, a.gcc.session_close_request(308, key));
		Object[] c = b.sink.await("on_session_close_indication", 308);
		assertEquals(key.session_id, ((GCC_Session_Key) c[2]).session_id);
	}

	@Test
	void flowControl()
	{
		a.enter(309, true);
		int bu = b.enter(309, false);
		Harness.Recorder sa = new Harness.Recorder(), sb = new Harness.Recorder();
		ARM_APE pa = a.enroll(309, sa), pb = b.enroll(309, sb);
		sa.await("on_session_enroll_confirm");
		sb.await("on_session_enroll_confirm");
		// b wants an alarm past 100 bytes relayed to it at priority 1; its data to a shows the server has it
		assertEquals(0, b.gcc.flow_control_set(309, (short) 1, 100, 100000));
		assertEquals(0, pb.send_data_request(100, (short) 0, "set".getBytes(), 3, 0, false));
		sa.await("on_data_indication");
		assertEquals(0, pa.send_data_request(100, (short) 0, new byte[200], 200, 0, false));
		Object[] c = b.sink.await("on_flow_control_alarm", 309);
		assertEquals(1, ((int[]) c[4]).length);
		assertEquals(1, ((byte[]) c[6])[1]);

		// a flush from a drops the part of a's message that b holds for channel 100, priority 1
		int pau = pa.get_ape_user_id();
		inject(309, bu, pau, 0x80, "ab", 4, 'a' + 'b' + 'c' + 'd');
		assertEquals(0, pa.flow_control_flush(100, (short) 1));
		assertEquals(0, pa.send_data_request(100, (short) 0, "ok".getBytes(), 2, 0, false));
		sb.await("on_data_indication", c1 -> text(c1, 6).equals("ok"));
		inject(309, bu, pau, 0x40, "cd", 4, 0);
		assertEquals(0, pa.send_data_request(100, (short) 0, "ok2".getBytes(), 3, 0, false));
		assertEquals("ok2", text(sb.await("on_data_indication", c1 -> text(c1, 6).matches("ok2|abcd")), 6));
	}

	@Test
	void roundTripTime()
	{
		a.enter(310, true);
		int bu = b.enter(310, false);
		byte[] d = new byte[12];
		CByteStream s = new CByteStream(d, 0);
		s.writeInt(bu);
		s.writeInt(2);
		s.writeInt(310);
		assertEquals(0, a.gcc.config(154, d, 0, 12));
		byte[] rtt = (byte[]) a.sink.await("on_misc_msg_indication", 13)[2];
		assertEquals(bu, CByteStream.readInt(rtt, 0));
		assertEquals(2, CByteStream.readInt(rtt, 4));
		assertTrue(CByteStream.readInt(rtt, 8) >= 0);
	}

	@Test
	void licenseAndAppServer()
	{
		int au = a.enter(311, true);
		GCC_Pdu_Lic2 lic = new GCC_Pdu_Lic2();
		lic.choice = 7;
		lic.conference_id = 311;
		lic.time_left = 600;
		lic.max_mtg_duration = 7200;
		GCC_Pdu_APP app = new GCC_Pdu_APP();
		app.type = 3;
		synchronized (server)
		{
			ConferenceServer.Node n = server.conferences.get(311).node(au);
			server.send_gcc(n, au, conf_license_chosen2, lic);
			server.send_gcc(n, au, conf_appup_chosen, app);
			server.send_gcc(n, au, conf_appdown_chosen, app);
		}
		byte[] l = (byte[]) a.sink.await("on_misc_msg_indication", 1)[2];
		assertEquals(8, CByteStream.readInt(l, 0));
		assertEquals(311, CByteStream.readInt(l, 4));
		assertEquals(600, CByteStream.readInt(l, 14));
		assertEquals(7200, a.gcc.config(8, null, 0, 0));
		byte[] up = (byte[]) a.sink.await("on_misc_msg_indication", 7)[2];
		byte[] down = (byte[]) a.sink.await("on_misc_msg_indication", 7)[2];
		assertArrayEquals(new byte[] { 0, 3, 0, 1 }, up);
		assertArrayEquals(new byte[] { 0, 3, 0, 0 }, down);
	}

	@Test
	void idleListener()
	{
		a.enter(312, true);
		Harness.Recorder idle = new Harness.Recorder();
		TpIdleListener l = idle.as(TpIdleListener.class);
		a.gcc.AddTpIdleListener(l, 300);
		assertTrue((Integer) idle.await("OnTpIdle")[1] >= 300);
		a.gcc.RemoveTpIdleListener(l);
	}

	@Test
	void detachEntity()
	{
		a.enter(313, true);
		b.enter(313, false);
		Harness.Recorder s1 = new Harness.Recorder(), s2 = new Harness.Recorder(), sb = new Harness.Recorder();
		a.enroll(313, s1);
		s1.await("on_session_enroll_confirm");
		// the session channel is already open on a: the second entity's join is confirmed locally
		ARM_APE p2 = a.enroll(313, s2);
		s2.await("on_session_enroll_confirm");
		b.enroll(313, sb);
		sb.await("on_session_enroll_confirm");
		assertEquals(0, p2.detach());
		Object[] r = sb.await("on_applicaiton_roster_report_indication", c -> c[5].equals((short) 1));
		assertEquals(p2.get_ape_user_id(), ((GCC_APE_Record[]) r[6])[0].ape_user_id);
		// an MCS user detached refuses a later send with 11
		MCS_User_SAP u = a.gcc.get_mcs_provider().user_attach_request(313, new Harness.Recorder().as(MCS_User_SAP_Sink.class));
		assertEquals(11, u.user_detach_request());
		MCS_User_Data ud = new MCS_User_Data();
		ud.data = "late".getBytes();
		ud.length = 4;
		assertEquals(11, u.send_data_request(100, (short) 1, ud));
	}

	@Test
	void sendDataExBatch()
	{
		enterAndEnroll(314);
		// two sends are held back (immediately): a plain send after them arrives first
		String[] parts = { "one", "two", "three" };
		for (int i = 0; i < 3; i++)
		{
			if (i == 2)
			{
				assertEquals(0, pa.send_data_request(100, (short) 0, "mark".getBytes(), 4, 0, false));
				sb.await("on_data_indication");
				synchronized (sb)
				{
					assertTrue(sb.calls.stream().noneMatch(c -> c[0].equals("on_data_indication_ex")));
				}
			}
			// the third sends all three in one PDU; only the given lengths of the arrays are sent
			assertEquals(0, pa.send_data_request_ex(100, (short) 0, (parts[i] + "-rest").getBytes(), parts[i].length(), 0,
					new byte[] { (byte) (i + 1), 99 }, 1, false, i < 2));
		}
		for (int i = 0; i < 3; i++)
		{
			Object[] c = sb.await("on_data_indication_ex");
			assertEquals(parts[i], text(c, 6));
			assertArrayEquals(new byte[] { (byte) (i + 1) }, Arrays.copyOf((byte[]) c[9], (Integer) c[10]));
		}
		// a held send at another priority sends the batch held before it and is held itself
		for (int i = 0; i < 3; i++)
			assertEquals(0, pa.send_data_request_ex(100, (short) (i == 0 ? 0 : 1), parts[i].getBytes(), parts[i].length(), 0,
					new byte[] { 1 }, 1, false, i < 2));
		for (int i = 0; i < 3; i++)
			assertEquals(parts[i], text(sb.await("on_data_indication_ex"), 6));
	}
}
