/**
 * Data packet that holds at most one counted CTpPdu: attaching a new pdu releases the previous
 * pdu's buffer before adding a reference to the new one, and destroying the packet releases it.
 */
public class MCS_ATData_Packet extends T120_Data_Packet
{
  CTpPdu at_packet = null;

  MCS_ATData_Packet()
  {
  }

  void on_t120_object_destroy()
  {
    if (this.at_packet != null)
    {
      this.at_packet.release_buffer();
      this.at_packet = null;
    }
  }

  void attach_atdata_packet(CTpPdu packet)
  {
    if (this.at_packet != null)
    {
      this.at_packet.release_buffer();
      this.at_packet = null;
    }

    this.at_packet = packet;
    if (this.at_packet != null)
      this.at_packet.add_reference();
  }
}
