/**
 * Declares the callbacks of a node controller sink: confirms for create, join, disconnect,
 * terminate, eject, announce presence, host and presenter assign, session create and channel join,
 * and indications for conference, roster, host, presenter, message, session, flow-control and misc
 * events. Every method returns an int, and all but the create and join confirms take the
 * conference node id first.
 */
public interface GCC_Node_Controller_SAP_Sink {

	int on_conference_create_confirm(
						String  caller_conference_name_,
						String  caller_conference_name_modifier_,
						int conference_node_id_,
						int tag_,
						int result_,
						int attaching_node_id_,
						short connect_channel_id_,
						GCC_Resource[] usr_,
						short usr_cnt_);

	/**
	 * Differs from the create confirm by its lock_ flag and by simple_join_node_id_ in place of
	 * attaching_node_id_.
	 */
	int on_conference_join_confirm(
						String  caller_conference_name_,
						String  caller_conference_name_modifier_,
						int conference_node_id_,
						boolean		  lock_,
						int tag_,
						int result_,
						int simple_join_node_id_,
						short connect_channel_id_,
						GCC_Resource[] usr_,
						short usr_cnt_);

	int on_conference_disconnect_confirm(
						int conference_node_id_,
						short result_);

	/**
	 * Here reason_ comes before requesting_node_id_, the reverse of
	 * on_conference_terminate_indication.
	 */
	int on_conference_disconnect_indication(
						int conference_node_id_,
						short reason_,
						int requesting_node_id_);

	int on_conference_terminate_confirm(
						int conference_node_id_,
						short result_);

	/**
	 * Here requesting_node_id_ comes before reason_, the reverse of the disconnect indication.
	 */
	int on_conference_terminate_indication(
						int conference_node_id_, 
						int requesting_node_id_,
						short reason_);

	int on_conference_lock_report_indication(
						int conference_node_id_,
						boolean lock_);

	int on_conference_parameter_change_indication(
						int conference_node_id_,
						short update_cnt_,
						GCC_Resource_Update_Record[] xdat_);

	int on_conference_eject_user_confirm(
						int conference_node_id_,
						int eject_node_id_,
						short result_);

	int on_conference_eject_user_indication(
						int conference_node_id_,
						int requesting_node_id_,
						short reason_);

	int on_conference_announce_presence_confirm(
						int conference_node_id_,
						short result_);

	/**
	 * GCC_Confernece_Sub_Roster calls this with conference_total_nodes as directory_cnt_, its
	 * terminal count as both directory_number_ and number_, and 0 as total_number_; xdat can hold
	 * trailing nulls past number_.
	 */
	int on_conference_roster_report_indication(
						int conference_node_id_,
						short directory_cnt_, 
						short directory_number_,
						short total_number_, 
						short number_,
						GCC_Node_Record[] xdat);

	int on_host_change_indication(
						int conference_node_id_,
						int nonhost_node_id_);

	int on_host_assign_confirm(
						int conference_node_id_,
						int nonhost_node_id_,
						short assign_result_);

	int on_presentor_change_indication(
						int conference_node_id_,
						int presentor_node_id_);

	int on_presentor_assign_confirm(
						int conference_node_id_,
						int presentor_node_id_,
						short assign_result_);

	int on_message_indication(
						int conference_node_id_,
						int message_type_,
						int sender_id_,
						byte[] data_,
						int size_,
						int immediate_message_flag_);

	int on_session_create_confirm(
						int conference_node_id_,
						int application_code_, 
						GCC_Session_Key session_key_,
						short result_, 
						GCC_Resource[] usr_,
						short usr_cnt_);

	/**
	 * Unlike the other list callbacks, usr_cnt_ here is an int rather than a short.
	 */
	int on_session_create_indication(
						int conference_node_id_, 
						GCC_Session_Key session_key_,
						short key_type_,
						GCC_Resource[] usr_,
						int usr_cnt_);

	int on_session_close_indication(
						int conference_node_id_, 
						GCC_Session_Key session_key_,
						short reason_);

	/**
	 * msg_r_ is an int array, and xDat_ has no length parameter, unlike the request-side lists.
	 */
	int on_flow_control_alarm(
						int conference_node_id_,
						int alarm_node_id_, 
						short direction_,
						int[] msg_r_, 
						short usr_cnt_,
						byte[]		xDat_);

	int on_misc_msg_indication(
						int conference_node_id_,
						byte[] data_,
						int size_,
						int flags_);

	int on_channel_join_confirm(
						int conference_node_id_,
						int channel_id_,
						short result_);
}
