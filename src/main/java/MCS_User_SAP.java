/**
 * Declares the request side of an MCS user attachment as abstract methods that subclasses
 * implement, each returning an int status. The methods cover detaching, joining and leaving
 * channels, sending data, token operations, cache operations, flow control and configuration. Data
 * sends come in plain and uniform forms, and there are variants that add an flv value or a second
 * MCS_User_Data payload.
 */
abstract class MCS_User_SAP extends MCS_Port
{
    MCS_User_SAP()
	{}
	abstract int get_user_id();
	abstract int user_detach_request();
	abstract int channel_join_request(int chan_id);
	abstract int channel_leave_request(int chan_id);
	abstract int send_data_request(int chan_id,short pri,MCS_User_Data data);
	abstract int send_data_request_flv(int chan_id,short pri,MCS_User_Data data,int flv);
	abstract int uniform_send_data_request(int chan_id,short pri,MCS_User_Data data);
	abstract int uniform_send_data_request_flv(int chan_id,short pri,MCS_User_Data data,int flv);
	/**
	 * Takes a main payload and a separate data_ex payload, and the unif flag selects uniform
	 * delivery inside a single call.
	 */
	abstract int send_data_request_ex(int chan_id,short pri,MCS_User_Data data,MCS_User_Data data_ex,boolean unif);
	abstract int uniform_send_data_request_ex(int chan_id,short pri,MCS_User_Data data,MCS_User_Data data_ex,boolean unif);
	
	abstract int token_give_request(short token_id,int user_id);
	abstract int token_give_response(short token_id,int user_id);
	abstract int token_grab_request(short token_id);
	abstract int token_inhibit_request(short token_id);
	abstract int token_please_request(short token_id);
	abstract int token_release_request(short token_id);
	abstract int token_test_request(short token_id);
	
	/**
	 * The cached bytes are the slice of data that starts at offset and runs for length bytes, so
	 * the caller can pass a larger buffer.
	 */
	abstract int cache_set_request(int key,int type,byte[] data,int offset,int length);
	abstract int cache_set_first_request(int cache_type);
	abstract int cache_clear_request(int key);
	abstract int cache_clear_all_request(int key);
	abstract int cache_retrive_request(int key);
	abstract int cache_retrive_first_request(int cache_type);
	abstract int cache_retrive_cancel_request(int cache_id);
	abstract int cache_retrive_cancel_all_request(int cache_type);
	/**
	 * A combined cache call that carries the action, options, a type byte, a seconds value, an
	 * extended user id and a slice of data at off, sized by total_size.
	 */
	abstract int cache_action_request_ex(int key,int type,int action,int option,byte type_id,int sec,short user_id_ex,byte[] data,int total_size,int off);
	abstract int cache_retrieve_request_ex(int key,int option,byte type_id,short user_id_ex);
	
	abstract int flow_control_set(int bit);
	abstract int flow_control_flush(int chan_id,short pri);
	
	abstract int config(int command);
	abstract int config(int command,int param);
	/**
	 * Uses getClass(), so the log tag names the concrete subclass rather than this abstract class.
	 */
	private void DumpMsg(String msg)
	{
		log.trace("["+getClass().getName()+"] "+msg,1);
	}
}
