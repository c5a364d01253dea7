public interface MCS_User_SAP_Sink {
	int on_node_detach_indication(short usr_id,int reason);
	int on_channel_join_confirm(short rst,int chan_id);
	int on_send_data_indication(int chan_id,int user_id,short pri,boolean ind,byte[] data,int length);
	int on_send_data_indication_ex(int chan_id,int user_id,short pri,boolean ind,byte[] data,int length,byte[] data_ex,int length_ex);
	
	int on_token_give_confirm(short token_id,short result);
	int on_token_give_indication(int token_id,short user_id);
	int on_token_grab_confirm(short token_id,short result);
	int on_token_inhibit_confirm(short token_id,short result);
	int on_token_please_indication(int token_id,short user_id);
	int on_token_release_confirm(short token_id,short result);
	int on_token_test_confirm(short token_id,short result);
	
	int on_cache_set_confirm(int token_id,short result);
	int on_cache_retrive_confirm(int token_id,short result,byte[] data,int length_);

	int on_flow_control_send_ready();
	
	int on_cache_set_confirm_ex(int cache_id,int opt,byte type,int sec,short ret_val);
	int on_cache_retrieve_confirm_ex(int cache_id,int opt,int offset,int total_size,byte data_type,short user_id,short ret_val,byte[] data,int sec);
}
