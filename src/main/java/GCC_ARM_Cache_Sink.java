/**
 * Receives name-handle and extended cache results, each with a short response code; retrieve
 * confirms also carry value bytes.
 */
public interface GCC_ARM_Cache_Sink {
	public int on_namehandle_allocate_confirm(short recv_handle_count, NameHandle[] name_handle_list, short response);
	public int on_cache_action_confirm_ex(int sop, byte non_used_flag, int value_type, int keyappid, short response);
	public int on_cache_retrieve_confirm_ex(int sop, int value_type, int keyappid, int key_ape_user_id, byte non_used_flag, short resource_id, short response, byte[] value_data, int value_length, int reserved_parameter);
}
