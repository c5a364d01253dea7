/**
 * Declares the requests a node controller can issue: registration with a
 * GCC_Node_Controller_SAP_Sink, then conference, host, presenter, message, session, flow-control,
 * configuration, encryption, cache and channel calls, most of them keyed by a conference id and
 * returning an int. The sink interface declares matching confirm methods for create, join,
 * disconnect, terminate, eject, announce presence, host and presenter assign, session create and
 * channel join.
 */
public interface GCC_Node_Controller_SAP {
	int destroy();

	/**
	 * Only this method takes a GCC_Node_Controller_SAP_Sink; set_cache_sink, arm_ape_attach and
	 * AddTpIdleListener each take their own callback types.
	 */
	int register_node_controller_application(int user_id, int protocol_type,GCC_Node_Controller_SAP_Sink rsp_);

	/**
	 * Lists travel with their counts here and in the other overloads: usr_list_ goes with usr_cnt_
	 * and xDat_ with xLen_.
	 */
	int	conference_create_request(
						String	 caller_conference_name_,
						String	 caller_conference_name_modifier_,
						int conference_id_,
						String	 conference_name_,
						boolean			lock_,
						int max_users_,
						int attending_restrict_mode_,
						String	 src_nick_name_,
						String	 src_user_name_,
						String	 src_site_info_,
						String	 pswd_challenge_response_,
						String	 usr_data_,
						short usr_cnt_, 
						GCC_Resource[] usr_list_,
						byte[]		xDat_,
						int				xLen_,						
						int conf_create_flag_);

	/**
	 * This join overload identifies the caller by host name and by source MCU and node ids, and
	 * carries conference info text with its size.
	 */
	int	conference_join_request(
						String caller_conference_name_,
						String caller_conference_name_modifer_, 
						int conference_id_,
						String caller_host_name_,
						int src_mcu_id_,
						int src_node_id_,
						String conference_info_data, 
						int conference_info_size_,
						String src_nick_name_,
						String src_user_name_,
						String src_site_info_,
						String usr_data_,
						short usr_cnt_, 
						GCC_Resource[] usr_list_,
						byte[]		xDat_,
						int				xLen_,						
						int usr_flags_);


	/**
	 * Has the same leading parameters as the other create overload, but its last int is usr_flags_
	 * and a PKI_Data follows it.
	 */
	int	conference_create_request(
						String	 caller_conference_name_,
						String	 caller_conference_name_modifier_,
						int conference_id_,
						String	 conference_name_,
						boolean			lock_,
						int max_users_,
						int attending_restrict_mode_,
						String	 src_nick_name_,
						String	 src_user_name_,
						String	 src_site_info_,
						String	 pswd_challenge_response_, 
						String	 usr_data_,
						short usr_cnt_,
						GCC_Resource[] usr_list_,
						byte[]		xDat_,
						int	xLen_,			
						int usr_flags_,
						PKI_Data			pki_);

	/**
	 * This join overload instead takes t124Cap_, conf_cap_, a route string, a call id and
	 * destination names, and ends with a PKI_Data.
	 */
	int	conference_join_request(
						String  caller_conference_name_,
						String  caller_conference_name_modifier_,
						int conference_id_,
						String  caller_host_name_,
						int t124Cap_,
						int conf_cap_,
						String  route_string_,
						int call_id_,
						String  dst_nick_name_,
						String  dst_alt_name_,
						String  dst_site_info,
						String  usr_data_,
						short usr_cnt_, 
						GCC_Resource[] usr_list_,
						byte[]		xDat_,
						int		xLen_, 
						int join_flags_,
						PKI_Data			pki_);


	int	conference_disconnect_request(int conference_id_,int reason_);

	int	conference_terminate_request(int conference_id_,int reason_);

	int	conference_parameter_set_request(
						int conference_id_,
						short update_cnt_,
						GCC_Resource_Update_Record[] xdat_);

	int	conference_announce_presence_request(
						int conference_id_,
						int lock_flags_,
						byte[] param_,
						int size_,
						int op_cd_);

	int	conference_eject_user_request(
						int conference_id_, 
						int eject_node_id_,
						int reason_);

	int	conference_lock_request(
						int conference_id_);

	int	conference_unlock_request(
						int conference_id_);

	int	host_assign_request(
						int conference_id_,
						int new_host_node_id_);

	/**
	 * Adds a state list, counted by state_cnt_, to the two-argument host_assign_request.
	 */
	int	host_assign_request(
						int conference_id_,
						int new_host_node_id_,
						short state_cnt_, 
						GCC_Resource[] state_data_);

	int	presentor_assign_request(
						int conference_id_,
						int new_presentor_node_id_);

	int	send_message_request(
						int conference_id_,
						int send_node_id_,
						byte[] data_,
						int size_,
						int send_flags_);

	int	session_create_request(
						int conference_id_,
						int application_cd_,
						short key_type_,
						short usr_cnt_, 
						GCC_Resource[] usr_list,
						byte[]		xDat_,
						int				xLen_,						
						int session_flags_);

	int	session_close_request(
						int conference_id_,
						GCC_Session_Key sess_key_);

	int flow_control_set(
						int conference_id_,
						short event_id_,
						int threshold_ver_,
						int threshold_hor_);

	ARM_APE arm_ape_attach(
						int ape_id_,
						ARM_APE_Sink sink_);

	/**
	 * The config overloads differ: this one passes a buffer with size and flags, the next passes a
	 * default with minimum and maximum, and the last returns a byte array.
	 */
	int config(int config_id_,
						byte[] value_,
						int size_,
						int flags_);

	int config(int config_id_, int default_value_, int minimum_, int maximum_);

	/**
	 * encrypt and decrypt take the same parameters, a buffer with its size, a security type and a
	 * last_block_ flag, and both return a byte array.
	 */
	byte[] encrypt(int user_id_,
						byte[] data_,
						int size_,
						int security_type_, 
						boolean	 last_block_);

	byte[] decrypt(int user_id_, 
						byte[] data_, 
						int size_, 
						int security_type_, 
						boolean	 last_block_);


	byte[] config(
						int config_id_,
						int config_flag_,
						byte[] 	config_data_1_);

	/**
	 * A timeout is given only when adding a listener; removal takes the listener alone.
	 */
	void AddTpIdleListener(TpIdleListener listener, int timeout);

	void RemoveTpIdleListener(TpIdleListener listener);
	
	int	 namehandle_allocate_request(int conference_id_,
						short nh_cnt_, 
						NameHandle[] nh_list_);
	
	/**
	 * Both cache calls address a node and a text name handle within a conference; the action call
	 * also takes serialized_data_1_ with an offset and a size.
	 */
	int cache_retrieve_request_ex(int conference_id_,
						int node_id_,
						int text_nh_,
						byte doc_type_,
						short first_);
	
	int cache_action_request_ex(int conference_id_,
						int node_id_,
						int text_nh_,
						int document_class_,
						int document_id_,
						byte digest_type_,
						int digest_size_,
						short document_name_count_,
						byte[] serialized_data_1_,
						int serialized_data_offset_,
						int serialized_size_);

	int set_cache_sink(int conference_id,
						GCC_ARM_Cache_Sink cache_sink);

	/**
	 * The sink declares on_channel_join_confirm but no callback for channel_leave_request.
	 */
	int channel_join_request(int conference_id_,
						int channel_id_);

	int channel_leave_request(int conference_id_,										
						int channel_id_);

}
