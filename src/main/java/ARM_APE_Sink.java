/**
 * Callback interface through which the ARM layer hands an application its indications and confirms
 * for sessions, data, rosters, tokens, handles, caches and flow control. Each callback returns an
 * int, and the detach indication documents 1 as success.
 */
public interface ARM_APE_Sink {
	/**
	 * ARM Indication parameters
	 * 
	 * @param session_id
	 * @param reason_code
	 * @return 1 - Success, else - Failed
	 */
	public int on_detach_indication(GCC_Session_Key session_id, int reason_code);
	
	public int on_session_enroll_confirm(GCC_Session_Key session_id, short request_result);
	
	/**
	 * ARM Indication parameters
	 * 
	 * @param parameter_resource_number
	 * @param parameter_type
	 * @param resource_list_number
	 * @param resource_list
	 */
	public int on_session_parameter_change_indication(short parameter_resource_number, int parameter_type, short resource_list_number, GCC_Resource_Update_Record[] resource_list);
	
	/**
	 * Incoming data names both the sending and the addressed user, and passes the payload array
	 * with an explicit length.
	 */
	public int on_data_indication(GCC_Session_Key session_id, int to_user_id, int from_user_id, boolean from_node_id_check, short target_node_id, byte[] data, int data_length, int reserved_parameter);
	
	/**
	 * ARM Indication parameters
	 * 
	 * @param session_id
	 * @param total_ape_number
	 * @param roster_instance_number
	 * @param valid_ape_number
	 * @param ape_list_number
	 * @param ape_list
	 */
	public int on_applicaiton_roster_report_indication(GCC_Session_Key session_id, short total_ape_number, short roster_instance_number, short valid_ape_number, short ape_list_number, GCC_APE_Record[] ape_list );
	
	/**
	 * Token confirms pair a token ID with a short result code, while the please and give
	 * indications carry the source APE ID instead.
	 */
	public int on_token_grab_confirm(short token_id, short operation_result);

	public int on_token_inhibit_confirm(short token_id, short operation_result);
	
	public int on_token_test_confirm(short token_id, short operation_result);
	
	public int on_token_please_indication(short token_id, int source_ape_id);

	public int on_token_give_indication(short token_id, int source_ape_id);

	public int on_token_give_confirm(short token_id, short operation_result);

	/**
	 * Alongside the request result, this reports the first allocated handle and how many were
	 * allocated.
	 */
	public int on_handle_allocate_confirm(short request_result, int first_allocated_handle, short allocated_handle_count);
	
	/**
	 * Cache values arrive as a byte array with a separate length.
	 */
	public int on_cache_retrive_confirm(int value_type, short result, byte[] value, int value_length, int reserved_parameter);
	public int on_cache_set_confirm(int input_asap_number, short allocated_handle_count);
	public int on_flow_control_send_ready();
};
