/*
 * Drives registry, name-handle, handle and cache requests from both node controllers and both
 * entities through conference 401. Each request must return 0, and the real outcome is read from
 * the confirm or indication awaited afterwards. Most tests read back on the other side what one
 * side set, which shows the value was stored and relayed. The helpers build update records, keys
 * and name lists, all with resource type 3.
 */
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Registry, handle and cache jobs of the node controller (J14, J18-J20) and of application
 * entities (A3, A4, A7-A9) against the stand-in server: nodes a and b in one conference, entity
 * pa on a and pb on b enrolled in session 1:100.
 */
class RegistryJobsTest extends Harness.TwoNodes
{
	/**
	 * Shared by every test; enter registers ca as a's cache sink and cb as b's, both for
	 * conference 401.
	 */
	static Harness.Recorder ca = new Harness.Recorder(), cb = new Harness.Recorder();
	static final GCC_Session_Key SESSION = new GCC_Session_Key((short) 1, 100);

	@BeforeAll
	static void enter()
	{
		// The sinks below are registered under the same conference id that every node controller
		// request in this class passes.
		enterAndEnroll(401);
		a.gcc.set_cache_sink(401, ca.as(GCC_ARM_Cache_Sink.class));
		b.gcc.set_cache_sink(401, cb.as(GCC_ARM_Cache_Sink.class));
	}

	/**
	 * The length counts characters, which equals the byte count of getBytes only for single-byte
	 * text such as the ASCII values used here.
	 */
	static GCC_Resource_Update_Record record(int action, String id, String value)
	{
		GCC_Resource_Update_Record u = new GCC_Resource_Update_Record();
		u.action = (short) action;
		u.rsc.rsc_key.rsc_id = id;
		u.rsc.rsc_key.rsc_type = 3;
		u.rsc.parameter.data = value.getBytes();
		u.rsc.parameter.length = value.length();
		return u;
	}

	static GCC_Resource_Key key(String id)
	{
		GCC_Resource_Key k = new GCC_Resource_Key();
		k.rsc_id = id;
		k.rsc_type = 3;
		return k;
	}

	/**
	 * Each handle value starts at 0, and the confirm carries the values handed out.
	 */
	static NameHandle[] names(String... names)
	{
		NameHandle[] l = new NameHandle[names.length];
		for (int i = 0; i < names.length; i++)
			l[i] = new GCC_NamedHandle(names[i], 0);
		return l;
	}

	/**
	 * Trims a confirm's data array to its length argument, since the delivered array may be
	 * longer.
	 */
	static byte[] bytes(Object data, Object length)
	{
		return Arrays.copyOf((byte[]) data, (Integer) length);
	}

	@Test
	void conferenceParameters()
	{
		GCC_Resource_Update_Record action = record(0, "action_indication", "");
		// The second record is type 12 instead of 3 and is sent in the same request as the agenda
		// item.
		action.rsc.rsc_key.rsc_type = 12;
		assertEquals(0, a.gcc.conference_parameter_set_request(401, (short) 2,
				new GCC_Resource_Update_Record[] { record(0, "agenda", "one"), action }));
		a.sink.await("on_conference_parameter_change_indication", 401, (short) 1);
		b.sink.await("on_conference_parameter_change_indication", 401, (short) 1);
		// Reading with a null session key returns what the set request on the other side stored.
		assertEquals("one", new String(pb.get_session_resource(null, key("agenda")).parameter.data));
	}

	@Test
	void nameHandles()
	{
		assertEquals(0, a.gcc.namehandle_allocate_request(401, (short) 2, names("pen", "eraser")));
		// Element 2 of the recorded confirm holds the name list, and the two names must get
		// different values.
		NameHandle[] h = (NameHandle[]) ca.await("on_namehandle_allocate_confirm", (short) 2)[2];
		assertNotEquals(h[0].handle_value, h[1].handle_value);
		// a name keeps its handle
		assertEquals(0, b.gcc.namehandle_allocate_request(401, (short) 1, names("eraser")));
		assertEquals(h[1].handle_value, ((NameHandle[]) cb.await("on_namehandle_allocate_confirm", (short) 1)[2])[0].handle_value);
		// names go as UTF-8, longer in bytes than in characters, and may pass 256 bytes
		String name = "\u00e9".repeat(150);
		assertEquals(0, a.gcc.namehandle_allocate_request(401, (short) 1, names(name)));
		assertEquals(name, ((NameHandle[]) ca.await("on_namehandle_allocate_confirm", (short) 1)[2])[0].handle_name);
	}

	@Test
	void extendedCache()
	{
		byte[] v = "extended".getBytes();
		assertEquals(0, a.gcc.cache_action_request_ex(401, 7, 1, 5, 3, (byte) 1, 0, (short) 2, v, 0, v.length));
		ca.await("on_cache_action_confirm_ex", 7, (byte) 1, 5, 3, (short) 0);
		// Retrieves cache id 3 under handle 7 from the other node, the entry just stored.
		assertEquals(0, b.gcc.cache_retrieve_request_ex(401, 7, 3, (byte) 1, (short) 2));
		Object[] c = cb.await("on_cache_retrieve_confirm_ex", 7, 1, 5, 3, (byte) 1, (short) 0, (short) 2);
		// Here the data is at element 8 and its length at element 10.
		assertArrayEquals(v, bytes(c[8], c[10]));
		// from an offset into a larger array: the checksum sent covers the bytes sent
		assertEquals(0, a.gcc.cache_action_request_ex(401, 7, 1, 6, 4, (byte) 1, 0, (short) 2, "--offset".getBytes(), 2, 6));
		ca.await("on_cache_action_confirm_ex", 7, (byte) 1, 6, 4, (short) 0);
		// Connection threads hold this monitor while they apply a PDU, so the map is not changed
		// during the read.
		synchronized (server)
		{
			// The key is "handle:cache_id", which is how the server keys ex caches. Offset 2 and
			// length 6 of "--offset" leave exactly "offset".
			MCS_Pdu_KSrqEx sent = server.conferences.get(401).caches_ex.get("7:4");
			assertArrayEquals("offset".getBytes(), sent.data);
			assertEquals(MCS_Pdu_SDrq_Ex.check_sum_bytes(sent.data, sent.data_length, 0), sent.check_sum);
		}
	}

	@Test
	void registryHandle()
	{
		// Config 6 with a 4-byte int 3 is sent twice. The first handle of each reply is read from
		// on_misc_msg_indication. The second block must start three past the first, for example 1
		// and then 4.
		int[] first = new int[2];
		for (int i = 0; i < 2; i++)
		{
			byte[] n = new byte[4];
			CByteStream.writeInt(n, 0, 3);
			assertEquals(0, a.gcc.config(6, n, 0, 4));
			first[i] = CByteStream.readInt((byte[]) a.sink.await("on_misc_msg_indication", 2)[2], 0);
		}
		assertTrue(first[0] > 0);
		assertEquals(first[0] + 3, first[1], "three handles each");
	}

	@Test
	void sessionParameters()
	{
		assertEquals(0, pa.session_parameter_set_request(SESSION, (short) 1, new GCC_Resource_Update_Record[] { record(0, "layout", "grid") }));
		sa.await("on_session_parameter_change_indication", (short) 1, 100, (short) 1);
		sb.await("on_session_parameter_change_indication", (short) 1, 100, (short) 1);
	}

	@Test
	void sessionResource()
	{
		// The server removes the entry on action 1 and stores it on any other action. So the title
		// goes to "one", then "two", and is then removed.
		String[][] steps = { { "0", "one" }, { "2", "two" }, { "1", "two" } };
		for (String[] step : steps)
		{
			assertEquals(0, pa.session_parameter_set_request(SESSION, (short) 1,
					new GCC_Resource_Update_Record[] { record(Integer.parseInt(step[0]), "title", step[1]) }));
			// Waiting for the indication before reading makes the read see this step's change.
			sb.await("on_session_parameter_change_indication", (short) 1, 100, (short) 1);
			GCC_Resource r = pb.get_session_resource(SESSION, key("title"));
			if (step[0].equals("1"))
				assertNull(r, "removed");
			else
				assertEquals(step[1], new String(r.parameter.data));
		}
	}

	@Test
	void allocateHandles()
	{
		assertEquals(0, pa.handle_allocate_request((short) 2));
		Object[] c = sa.await("on_handle_allocate_confirm", (short) 2);
		assertEquals((short) 0, c[3]);
		assertEquals(0, pb.handle_allocate_request((short) 1));
		// The first block took two handles, so the next one starts at least two later. Handles
		// taken by other tests in between are why the check uses >=.
		assertTrue((Integer) sb.await("on_handle_allocate_confirm", (short) 1)[2] >= (Integer) c[2] + 2);
	}

	@Test
	void entityNameHandles()
	{
		assertEquals(0, pa.namehandle_allocate_request((short) 1, names("brush")));
		Object[] c = sa.await("on_namehandle_allocate_confirm", (short) 1);
		assertEquals((short) 0, c[3]);
		// The same name from the other entity must get the same value, because the server keeps a
		// name's first handle.
		assertEquals(0, pb.namehandle_allocate_request((short) 1, names("brush")));
		assertEquals(((NameHandle[]) c[2])[0].handle_value,
				((NameHandle[]) sb.await("on_namehandle_allocate_confirm", (short) 1)[2])[0].handle_value);
	}

	@Test
	void mcsCache()
	{
		byte[] v = "a cached value".getBytes();
		assertEquals(0, pa.cache_set_request(11, 1, v, 0, v.length));
		sa.await("on_cache_set_confirm", 11, (short) 0);
		assertEquals(0, pb.cache_retrive_request(11));
		Object[] c = sb.await("on_cache_retrive_confirm", 11, (short) 0);
		// Here the data is at element 3 and its length at element 5.
		assertArrayEquals(v, bytes(c[3], c[5]));
		assertEquals(0, pa.cache_clear_request(11));
		// the ex forms
		assertEquals(0, pa.cache_action_request_ex(12, 1, 4, 2, (byte) 1, 0, (short) 1, v, 0, v.length));
		sa.await("on_cache_action_confirm_ex", 12, 2, (byte) 1, 4, (short) 0);
		assertEquals(0, pb.cache_retrieve_request_ex(12, 2, (byte) 1, (short) 3));
		c = sb.await("on_cache_retrieve_confirm_ex", 12, 1, 4, 2, (byte) 1, (short) 0, (short) 3);
		// In this confirm the length is at element 9, one place earlier than in the node
		// controller's ex confirm.
		assertArrayEquals(v, bytes(c[8], c[9]));
	}

	@Test
	void entityConfiguration()
	{
		assertEquals(0, pa.config(101), "nothing buffered for the connection");
		// record mode: a's sends go up as record-mode send-data PDUs and still reach b
		assertEquals(0, pa.config(102, 0x0301, 0, 0));
		assertEquals(0, pa.send_data_request(100, (short) 0, "recorded".getBytes(), 8, 0, false));
		Object[] c = sb.await("on_data_indication");
		// The delivered bytes are at element 6, with the offset at 7 and the length at 8.
		assertEquals("recorded", new String((byte[]) c[6], (Integer) c[7], (Integer) c[8]));
	}
}
