/**
 * Lists the callbacks that deliver indications and confirmations back to the MCS user.
 * Confirmations carry a short result or status together with the channel, token or cache handle
 * they answer. Received data and cache contents arrive as byte arrays with an explicit length.
 */
public interface MCS_User_SAP_Sink {
	int on_node_detach_indication(short reason,int user_id);
	int on_channel_join_confirm(short result,int chan_id);
	/**
	 * The count of valid bytes is passed separately as length, and uniform tells whether the data
	 * came from a uniform send.
	 */
	int on_send_data_indication(int user_id,int chan_id,short pri,boolean uniform,byte[] data,int length);
	int on_send_data_indication_ex(int user_id,int chan_id,short pri,boolean uniform,byte[] data,int length,byte[] data_ex,int length_ex);
	
	int on_token_give_confirm(short result,short token_id);
	int on_token_give_indication(int user_id,short token_id);
	int on_token_grab_confirm(short result,short token_id);
	int on_token_inhibit_confirm(short result,short token_id);
	int on_token_please_indication(int user_id,short token_id);
	int on_token_release_confirm(short result,short token_id);
	int on_token_test_confirm(short token_status,short token_id);
	
	int on_cache_set_confirm(int cache_handle,short result);
	int on_cache_retrive_confirm(int cache_handle,short result,byte[] data,int length);

	/**
	 * Signals that sending can resume after flow control held it back.
	 */
	int on_flow_control_send_ready();
	
	int on_cache_set_confirm_ex(int cache_handle,int cache_id,byte cache_action,int request_idx,short result);
	int on_cache_retrieve_confirm_ex(int cache_handle,int group_id,int request_idx,int cache_id,byte cache_action,short result,short reserved2,byte[] data,int length);
}
