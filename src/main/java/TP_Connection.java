public class TP_Connection implements ARMMacro, TPMacro
{
	public int ConnectRequest(jTpAddress dest, jTpAddress proxy, byte[] data, int len, ITpConnectionSink sink) { return 0; }
	public int disconnect_request(boolean b, int reason) { return 0; }
	public int send_data_request() { return 0; }
	public int CleanupConnection() { return 0; }
	public int set_option(int opt, byte[] v, int len) { return 0; }
	public int set_option(int opt, int v, int len) { return 0; }
	public int AddIdleListener(TpIdleListener l, int t) { return 0; }
	public int RemoveIdleListener(TpIdleListener l) { return 0; }
}
