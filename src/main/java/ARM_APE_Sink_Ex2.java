/**
 * Adds confirms for name-handle allocation and for the extended cache action and retrieve
 * requests, each with a short result code.
 */
public interface ARM_APE_Sink_Ex2 extends ARM_APE_Sink_Ex {
	public int on_namehandle_allocate_confirm(short result, NameHandle[] name_handle_list, short name_handle_list_length);

	public int on_cache_action_confirm_ex(int value_type, int keyappid, byte value_flag, int outlineid, short result);

	public int on_cache_retrieve_confirm_ex(int value_type, int keyappid, int key_ape_user_id, int outlineid, byte value_flag, short resource_id, short result, byte[] value_data,int value_length);

};
