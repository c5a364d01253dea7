/*
 * Collects the addresses of the network interfaces that are up, in enumeration order, with
 * loopback addresses moved after all others.
 */
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public class LocalIPAnswer
{
	/** This machine's addresses, non-loopback ones first. */
	public ArrayList getAllIP() throws Exception
	{
		ArrayList list = new ArrayList();
		ArrayList loopback = new ArrayList();
		for( NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()) )
		{
			if( !ni.isUp() )
				continue;
			for( InetAddress a : Collections.list(ni.getInetAddresses()) )
				(a.isLoopbackAddress() ? loopback : list).add(a);
		}
		// Loopback addresses are appended last, so they follow every other address.
		list.addAll(loopback);
		return list;
	}
}
