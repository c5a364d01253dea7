import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs with no server exchange: J25 configuration and U1 the local address. */
class LocalJobsTest
{
	static byte[] conf_and(int conf, int value)
	{
		byte[] b = new byte[8];
		CByteStream.writeInt(b, 0, conf);
		CByteStream.writeInt(b, 4, value);
		return b;
	}

	@Test
	void configuration()
	{
		GCC_Provider_Impl gcc = new GCC_Provider_Impl();
		byte[] params = new byte[64];
		CByteStream os = new CByteStream(params, 0);
		os.writeInt(2501);
		os.writeString("2|ping=1");
		assertEquals(0, gcc.config(125, params, 0, os.tell()));
		assertEquals("2", GCC_Provider_Impl.get_ping_paras(2501).ping_select_logic);
		// ping flags set after the parameters are kept with them and read back through 124
		assertEquals(0, gcc.config(123, conf_and(2501, 6), 0, 8));
		byte[] flags = conf_and(2501, 0);
		assertEquals(0, gcc.config(124, flags, 0, 8));
		assertEquals(6, CByteStream.readInt(flags, 4));
		assertEquals("2|ping=1", GCC_Provider_Impl.get_ping_paras(2501).parameters);
		// 102 takes the conference id and the idle time, 8 bytes (no such conference here)
		assertEquals(43, gcc.config(102, conf_and(2501, 30), 0, 8));
	}

	@Test
	void localIp() throws Exception
	{
		String first = "127.0.0.1";
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(ni.getInetAddresses()))
				if (ni.isUp() && !a.isLoopbackAddress() && first.equals("127.0.0.1"))
					first = a.getHostAddress();
		String ip = ARMUtil.get_local_ip();
		assertTrue(ip.equals(first) || InetAddress.getByName(ip).isLoopbackAddress() && first.equals("127.0.0.1"), ip);
	}
}
