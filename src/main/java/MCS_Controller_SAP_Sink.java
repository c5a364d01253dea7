/**
 * Callbacks a controller implements to hear MCS provider events: an incoming connect (by
 * connection id, node type, gateway address and user data), the confirm of its own connect
 * request, disconnect indications and confirms per connection, and flow-control alarms for a
 * domain.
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
    
    public int on_flow_control_alarm(int domain_selector, 
    								 int initiator_node, 
    								 short number_of_nodes, 
    								 int[] node_list, 
    								 short status_length,
                                     byte[] status);
}
