/**
 * What a transport connection calls back on its user (MCS_Connection). A callback that
 * answers 1112 (reentrance) refuses for now; the transport delivers it again later.
 */
public interface ITpConnectionSink
{
	public int jtpConnectConfirm(int result, byte[] data, int pos, int len);
	public int jtpDataIndication(int len, CTpPdu pdu);
	public int jtpDisconnectIndication(int reason);
	public int jtpStatusIndication(int param1, int param2);
	public int OnCloseIndication();
	public CTpPdu on_get_next_out_packet();
	public int OnTpBufferOverFlow(int mem_size);
}
