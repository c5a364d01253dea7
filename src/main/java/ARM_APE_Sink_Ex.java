/**
 * Adds a data indication that carries an extra buffer with its own length.
 */
public interface ARM_APE_Sink_Ex extends ARM_APE_Sink {
	public int on_data_indication_ex(GCC_Session_Key session_id, int to_user_id, int from_user_id, boolean from_node_check, short target_node_id, byte[] data, int data_length, int reserved_parameter, byte[] data_buffer, int length);
};
