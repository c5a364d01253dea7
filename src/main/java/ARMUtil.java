/*
 * Static helpers that classify 32-bit MCS node and user IDs by masking their top byte, middle 12
 * bits and low 12 bits, and that pick one local IP address string for this host. The ID tests
 * depend only on their arguments; get_local_ip reads the os.name property to choose between two
 * lookup routes.
 */
import java.net.InetAddress;
import java.util.ArrayList;

public class ARMUtil {

	public static boolean IS_LOCAL_MCS_USER(int new_mcs_prefix,
			int new_user_id) {
		// Clearing the low 12 bits keeps the node part, so user 0x01002007 matches prefix
		// 0x01002000.
		return (new_user_id & 0xFFFFF000) == new_mcs_prefix;
	}

	public static boolean IS_MCS_MCU_NODE(int new_node_id) {
		// This is true only when the low 24 bits are zero and the top byte is not; for example
		// 0x05000000 passes and 0x05000001 fails.
		return (new_node_id & 0x00FFFFFF) == 0
				&& (new_node_id & 0xFF000000) != 0;
	}

	public static String get_local_ip() {
		String ip_address = null;
		
		String local_machine = "Linux";
		String this_machine = System.getProperty("os.name");
		
		if( this_machine.equalsIgnoreCase(local_machine))
		{
			// get IP address using LocalIPAnswer
			try
			{
				log.trace("System type is " + 
					this_machine + 
					". Use the new way to get IP address",
					0);
				// get all IP address
				LocalIPAnswer lia = new LocalIPAnswer();
				ArrayList alist = lia.getAllIP();
				
				InetAddress oneIP;
				if( 0 >= alist.size() )
				{
					ip_address = "127.0.0.1";
					log.trace("ARMUtil, can not find any IP address of local machine", 0);
				}
				else
				{
					oneIP = (InetAddress)alist.get(0);
					ip_address = oneIP.getHostAddress();
					log.trace("ARMUtil, will return the 1st one from IP address list, it is " + ip_address, 0);
				}
			}
			catch( Exception ex )
			{
				// Something wrong happen
				ip_address = "0.0.0.0";
			}
		}
		else
		{
			// get IP address
			log.trace("System type is " + 
					this_machine + 
					". Use the old way to get IP address",
					0);
			try
			{
				ip_address = InetAddress.getLocalHost().getHostAddress();
			}
			catch( Exception ex )
			{
				System.err.println("Exception: " + ex);
			}
			if( null != ip_address )
			{
			}
			else
			{
				ip_address = "127.0.0.1";
			}
		} // End of getting IP Address
		
		return ip_address;
	}

	public static boolean IS_MCS_TERMINAL_NODE(int new_node_id) {
		// The low 12 bits must be zero, the top byte nonzero and the middle bits nonzero; for
		// example 0x01002000 passes and 0x01000000 fails.
		return (new_node_id & 0x00000FFF) == 0
				&& (new_node_id & 0xFF000000) != 0
				&& (new_node_id & 0x00FFF000) != 0;
	}

}
