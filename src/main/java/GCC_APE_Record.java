/**
 * Data holder for one APE roster entry, read by the sub-roster.
 */
public class GCC_APE_Record {

	 int node_id;
	 int node_type;
	 int ape_user_id;
	
	 int enroll_flag;
	 int ape_info_length;
	
	 byte [] ape_info;
	
}
