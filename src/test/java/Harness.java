import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Test harness: the stand-in conference server on a free loopback port, nodes (a registered
 * GCC_Provider_Impl with a recording sink) and application entities with recording sinks.
 */
class Harness
{
	static ConferenceServer server() throws Exception
	{
		return new ConferenceServer("127.0.0.1", 0).start();
	}

	/** The bytes a sink call delivered: data at c[i], offset c[i+1], length c[i+2]. */
	static byte[] data(Object[] c, int i)
	{
		return Arrays.copyOfRange((byte[]) c[i], (Integer) c[i + 1], (Integer) c[i + 1] + (Integer) c[i + 2]);
	}

	/**
	 * A test class sharing one stand-in and two nodes a and b, started once for the class; each
	 * test uses its own conference id, or the one that enterAndEnroll gives entities pa and pb.
	 */
	static abstract class TwoNodes
	{
		static ConferenceServer server;
		static Node a, b;
		static Recorder sa, sb;
		static ARM_APE pa, pb;

		@BeforeAll
		static void startNodes() throws Exception
		{
			server = server();
			a = new Node(server);
			b = new Node(server);
		}

		@AfterAll
		static void stopNodes()
		{
			a.gcc.destroy();
			b.gcc.destroy();
			server.stop();
		}

		/** a creates conf, b joins it, and entity pa on a and pb on b enroll in session 1:100. */
		static void enterAndEnroll(int conf)
		{
			a.enter(conf, true);
			b.enter(conf, false);
			pa = a.enroll(conf, sa = new Recorder());
			pb = b.enroll(conf, sb = new Recorder());
			sa.await("on_session_enroll_confirm");
			sb.await("on_session_enroll_confirm");
		}
	}

	/**
	 * Records sink calls as {method name, arg 1, arg 2, ...}, so c[i] is the i-th argument.
	 * Every sink method answers 0 (or false/null).
	 */
	static class Recorder implements InvocationHandler
	{
		final List<Object[]> calls = new ArrayList<Object[]>();

		@SuppressWarnings("unchecked")
		<T> T as(Class<?>... interfaces)
		{
			return (T) Proxy.newProxyInstance(Harness.class.getClassLoader(), interfaces, this);
		}

		public synchronized Object invoke(Object proxy, Method m, Object[] args)
		{
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? (Object) hashCode() : "Recorder";
			Object[] c = new Object[1 + (args == null ? 0 : args.length)];
			c[0] = m.getName();
			if (args != null)
				System.arraycopy(args, 0, c, 1, args.length);
			calls.add(c);
			notifyAll();
			Class<?> r = m.getReturnType();
			return r == int.class ? (Object) 0 : r == short.class ? (Object) (short) 0 : r == boolean.class ? (Object) false : null;
		}

		/** Takes the first call of that name whose leading arguments equal lead; waits up to 10 s. */
		Object[] await(String name, Object... lead)
		{
			return await(name, c -> Arrays.equals(Arrays.copyOfRange(c, 1, 1 + lead.length), lead));
		}

		synchronized Object[] await(String name, Predicate<Object[]> p)
		{
			long end = System.currentTimeMillis() + 10000;
			try
			{
				while (true)
				{
					for (Iterator<Object[]> i = calls.iterator(); i.hasNext();)
					{
						Object[] c = i.next();
						if (c[0].equals(name) && p.test(c))
						{
							i.remove();
							return c;
						}
					}
					long left = end - System.currentTimeMillis();
					if (left <= 0)
						throw new AssertionError("no matching " + name + " within 10 s");
					wait(left);
				}
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** A node: its own GCC provider, registered with node type 0 and capability mask 1. */
	static class Node
	{
		final GCC_Provider_Impl gcc = new GCC_Provider_Impl();
		final Recorder sink = new Recorder();
		final String address;
		/** PKI data for create and join (a secure conference), or null. */
		PKI_Data pki;

		Node(ConferenceServer server)
		{
			address = server.address();
			gcc.config(20, new byte[] { 0 }, 0, 1);
			gcc.register_node_controller_application(0, 1, sink.<GCC_Node_Controller_SAP_Sink>as(GCC_Node_Controller_SAP_Sink.class));
		}

		int create(int conf, String password)
		{
			return gcc.conference_create_request("conf" + conf, "key" + conf, conf, password, false, 1, 1, "creator", "", "",
					address, "", (short) 0, null, null, 0, 0, pki);
		}

		/** On the creator's site (1): a secure conference's key wrap is derived from the site id. */
		int join(int conf, String password)
		{
			return gcc.conference_join_request("conf" + conf, "key" + conf, conf, password, 1, 2, "joiner", 0, "",
					address, "", "", (short) 0, null, null, 0, 0, pki);
		}

		/** Creates (or joins) the conference and announces presence; returns the node's user id. */
		int enter(int conf, boolean create)
		{
			Object[] c;
			if (create)
			{
				assertEquals(0, create(conf, ""));
				c = sink.await("on_conference_create_confirm", "conf" + conf);
				assertEquals((short) 0, c[9]);
			}
			else
			{
				assertEquals(0, join(conf, ""));
				c = sink.await("on_conference_join_confirm", "conf" + conf);
				assertEquals((short) 0, c[10]);
			}
			assertEquals(0, gcc.conference_announce_presence_request(conf, 0xC, null, 0, 0));
			sink.await("on_conference_announce_presence_confirm", conf, (short) 0);
			return (Integer) c[create ? 4 : 5];
		}

		/** Attaches an application entity and enrolls it in session 1:100. */
		ARM_APE enroll(int conf, Recorder ape_sink)
		{
			ARM_APE ape = gcc.arm_ape_attach(conf, ape_sink.<ARM_APE_Sink>as(ARM_APE_Sink_Ex2.class, ARM_APE_Sink_Ex_3.class));
			assertNotNull(ape);
			assertEquals(0, ape.session_enroll_request(new GCC_Session_Key((short) 1, 100), (short) 0, null, 0, null, 0, 0));
			return ape;
		}
	}
}
