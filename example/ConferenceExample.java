import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The library's start: node A creates a conference, node B joins it, both announce presence,
 * each attaches an application entity and enrolls in session 1:100, A's entity sends data, B's
 * prints it, and both leave. Every callback a sink gets is printed.
 *
 * Run against a server (e.g. the stand-in, stubs/ConferenceServer):
 *   java -cp target/classes:target/test-classes ConferenceExample tcp://127.0.0.1:1270
 */
public class ConferenceExample
{
	/** A sink for any of the callback interfaces: prints each call and queues its name. */
	@SuppressWarnings("unchecked")
	static <T> T sink(String who, LinkedBlockingQueue<String> got, Class<?>... interfaces)
	{
		return (T) Proxy.newProxyInstance(ConferenceExample.class.getClassLoader(), interfaces, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : who;
			StringBuilder s = new StringBuilder(who + ": " + m.getName() + "(");
			for (int i = 0; args != null && i < args.length; i++)
				s.append(i > 0 ? ", " : "").append(show(args[i]));
			System.out.println(s + ")");
			got.add(m.getName());
			return m.getReturnType() == int.class ? (Object) 0 : null;
		});
	}

	static String show(Object o)
	{
		if (o instanceof byte[] b)
			return "\"" + new String(b) + "\"";
		if (o instanceof Object[] a)
			return Arrays.stream(a).map(ConferenceExample::show).toList().toString();
		if (o instanceof GCC_Node_Record r)
			return r.node_name + "@" + show(r.node_id);
		if (o instanceof GCC_APE_Record r)
			return "entity " + show(r.ape_user_id);
		if (o instanceof GCC_Session_Key k)
			return "session " + k.application_protocol_type + ":" + k.session_id;
		return (o instanceof Integer i && i >= 0x01000000) ? "0x" + Integer.toHexString(i) : String.valueOf(o);
	}

	/** Waits for the named callback (others that come first are skipped). */
	static void await(LinkedBlockingQueue<String> got, String name) throws InterruptedException
	{
		for (String n; !name.equals(n = got.poll(10, TimeUnit.SECONDS));)
			if (n == null)
				throw new IllegalStateException("no " + name);
	}

	public static void main(String[] args) throws Exception
	{
		String server = args.length > 0 ? args[0] : "tcp://127.0.0.1:1270";
		int conf = args.length > 1 ? Integer.parseInt(args[1]) : 4711;
		GCC_Session_Key session = new GCC_Session_Key((short) 1, 100);

		LinkedBlockingQueue<String> a = new LinkedBlockingQueue<String>(), b = new LinkedBlockingQueue<String>();
		GCC_Node_Controller_SAP nodeA = new GCC_Provider_Impl(), nodeB = new GCC_Provider_Impl();
		// node type 0, capability mask 1
		nodeA.register_node_controller_application(0, 1, sink("A", a, GCC_Node_Controller_SAP_Sink.class));
		nodeB.register_node_controller_application(0, 1, sink("B", b, GCC_Node_Controller_SAP_Sink.class));

		// name, key, id, password, locked, site id, user id, user name, user password,
		// local address, server address, gateway, resources, user data
		nodeA.conference_create_request("example", "key", conf, "", false, 1, 1, "alice", "", "", server, "", (short) 0, null, null, 0, 0);
		await(a, "on_conference_create_confirm");
		// name, key, id, password, site id, user id, user name, join option,
		// local address, server address, gateway, top address, resources, user data
		nodeB.conference_join_request("example", "key", conf, "", 2, 2, "bob", 0, "", server, "", "", (short) 0, null, null, 0, 0);
		await(b, "on_conference_join_confirm");

		// enroll flag: receive the rosters; then node info (none), offset, length
		nodeA.conference_announce_presence_request(conf, ARMMacro.GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT, null, 0, 0);
		await(a, "on_conference_announce_presence_confirm");
		nodeB.conference_announce_presence_request(conf, ARMMacro.GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT, null, 0, 0);
		await(b, "on_conference_announce_presence_confirm");

		ARM_APE apeA = nodeA.arm_ape_attach(conf, sink("A's entity", a, ARM_APE_Sink_Ex.class));
		ARM_APE apeB = nodeB.arm_ape_attach(conf, sink("B's entity", b, ARM_APE_Sink_Ex.class));
		// session key, resources, enroll flag, entity info (none), offset, length
		apeA.session_enroll_request(session, (short) 0, null, 0, null, 0, 0);
		await(a, "on_session_enroll_confirm");
		apeB.session_enroll_request(session, (short) 0, null, 0, null, 0, 0);
		await(b, "on_session_enroll_confirm");

		// channel (the session's), priority, data, length, offset, uniform
		byte[] hello = "hello from A".getBytes();
		apeA.send_data_request(session.session_id, (short) 0, hello, hello.length, 0, false);
		await(b, "on_data_indication");

		nodeB.conference_disconnect_request(conf, 0);
		await(b, "on_conference_disconnect_confirm");
		nodeA.conference_disconnect_request(conf, 0);
		await(a, "on_conference_disconnect_confirm");
		nodeA.destroy();
		nodeB.destroy();
	}
}
