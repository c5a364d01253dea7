/**
 * These are the requests an APE makes to the ARM layer. Every call returns an int result. Byte
 * arrays are passed together with a separate length argument.
 */
public interface ARM_APE {
	/**
	 * ARM Request parameters
	 * 
	 * @param session_id
	 * @param resource_list_number
	 * @param resource_list
	 * @param priority
	 * @param ape_info
	 * @param ape_info_length
	 * @param option
	 * @return Operation result value
	 */
	public int session_enroll_request(GCC_Session_Key session_id,
			short resource_list_number, GCC_Resource_Update_Record[] resource_list,
			int priority, byte[] ape_info, int ape_info_length, int option);
	
	/**
	 * ARM Request
	 * 
	 * @return Operation result value
	 */
	public int detach();
	
	/**
	 * ARM Request parameters
	 * 
	 * @param session_id
	 * @param parameter_resource_number
	 * @param parameter_resource_list
	 * @return Operation result value
	 */
	public int session_parameter_set_request(GCC_Session_Key session_id,
			short parameter_resource_number,
			GCC_Resource_Update_Record[] parameter_resource_list);
	
	/**
	 * Here operation_type comes before the boolean priority.
	 */
	public int send_data_request(int key_type, short session_id, byte[] data, int data_length, int operation_type, boolean priority);
	
	/**
	 * Unlike send_data_request, this puts priority before operation_type and takes a destination
	 * id instead of a key type, so positional arguments do not carry over.
	 */
	public int send_data_request_flv(int dest_id, short session_id, byte[] data, int data_length, boolean priority, int operation_type);
	
	public int send_data_request_ex(int key_type, short session_id, byte[] data, int data_length, int operation_type, byte[] ex_data, int ex_data_length, boolean priority);
	
	/**
	 * The two trailing booleans are priority then flag.
	 */
	public int send_data_request_ex(int key_type, short session_id, byte[] data, int data_length, int operation_type, byte[] ex_data, int ex_data_length, boolean priority, boolean flag);
	
	/**
	 * This overload adds data_type and puts flag before priority. Swapping the booleans still
	 * compiles, so check the order at each call site.
	 */
	public int send_data_request_ex(int key_type, short session_id, byte[] data, int data_length, int operation_type, byte[] ex_data, int ex_data_length, int data_type, boolean flag, boolean priority);
	
	/**
	 * ARM Request parameters
	 * 
	 * @param session_id
	 * @return Operation result value
	 */
	public int token_grab_request(short session_id);
	
	public int token_inhibit_request(short session_id);
	
	public int token_release_request(short session_id);
	
	public int token_test_request(short session_id);
	
	public int token_please_request(short session_id);
	
	/**
	 * The receiver is given by id. The receiving side answers through token_give_response.
	 */
	public int token_give_request(short session_id, int receiver_id);
	
	public int token_give_response(short session_id, int operation_result);
	
	/**
	 * ARM Request parameters
	 * 
	 * @param allocate_handle_number
	 * @return Operation result value
	 */
	public int handle_allocate_request(short allocate_handle_number);
	
	/**
	 * The local name bytes are passed with an explicit length.
	 */
	public int cache_set_request(int object_type, int key_ape_user_id, byte[] key_local_name, int key_local_name_length, int expected_release_operation);
	
	public int cache_set_first_request(int object_type);
	
	public int cache_clear_request(int object_type);
	
	public int cache_clear_all_request(int object_type);
	
	public int cache_retrive_request(int key_type);
	
	public int cache_retrive_first_request(int key_type);
	
	public int cache_retrive_cancel_request(int key_type);
	
	public int cache_retrive_cancel_all_request(int key_type);
	
	/**
	 * flow_control_set takes one int limit. flow_control_flush targets a node id at a given data
	 * priority.
	 */
	public int flow_control_set(int limit);
	
	public int flow_control_flush(int key_node_id, short data_priority);

	/**
	 * ARM Config parameters
	 * 
	 * @return APE user ID
	 */
	public int get_ape_user_id();

	/**
	 * ARM Config parameters
	 * 
	 * @return Node ID
	 */
	public int get_node_id();

	/**
	 * ARM Config parameters
	 * @param session_id
	 * @param resource_id
	 * @return Session resource instance, please refer to GCC_Resource.java
	 */
	public GCC_Resource get_session_resource(GCC_Session_Key session_id,
			GCC_Resource_Key resource_id);

	/**
	 * The config overloads differ only by argument count and type. A single int argument selects
	 * config(apeUserId).
	 */
	public int config(int enroll_flag, byte[] user_data, int user_data_length, int termination_method);
	
	public int config(int apeUserId);
	
	public int config(int notifyNodeEventMask, int executionTimeout, int privateSessionEnroll, int lowPriorityExecTimout);

	
	public int namehandle_allocate_request(short handle_number, NameHandle[] handle_list);
	
	/**
	 * keyappid and new_key_appid are both ints, and sop, value_type and outline are adjacent ints.
	 * The compiler cannot catch a swap, so keep the order exact.
	 */
	public int cache_action_request_ex(int sop, int value_type, int keyappid, int outline, byte value_flag, int new_key_appid, short resource_id, byte[] value, int data_length, int release_operation);
	
	public int cache_retrieve_request_ex(int sop, int value_type, byte value_flag, short resource_id);
};
