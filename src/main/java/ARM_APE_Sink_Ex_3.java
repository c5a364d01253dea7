/**
 * Adds a miscellaneous message indication tagged with the source node ID.
 */
public interface ARM_APE_Sink_Ex_3 extends ARM_APE_Sink {
  public int on_misc_msg_indication(int source_node_id, byte[] dataofb, int dataofb_length, int reserved_parameter);
};
