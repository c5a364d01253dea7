/**
 * The controller's callbacks cover connection setup and teardown and flow-control alarms.
 */
public interface MCS_Controller_SAP_Sink 
{
    public int on_connect_provider_indication(int connection_id, 
    										  byte node_type, 
    										  String gateway_addr,
                                              MCS_User_Data user_data);
    
    public int on_connect_provider_confirm( MCS_Connection connection, 
    										int result,
                                            MCS_User_Data user_data);
    
    public int on_disconnect_provider_indication (MCS_Connection connection, 
    											  short reason);
    
    public int on_disconnect_provider_confirm (MCS_Connection connection);
    
    public int on_flow_control_alarm(int num_packets, 
    								 int alarm_status, 
    								 short priority, 
    								 int[] channel_ids, 
    								 short channel_size,
                                     byte[] max_buff);
}
