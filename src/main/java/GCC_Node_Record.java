//Node Record
public class GCC_Node_Record {

	int node_id;
	int node_type;
	String node_name;
	String node_ip_addr;
	int capability_flag;
	int user_id;
	int enroll_flag;
	byte[] node_info;
	/**
	 * Set by GCC_Pdu.decode_nr and added to 344 by calc_nr_encode_size.
	 */
	int node_info_length;
	
}
