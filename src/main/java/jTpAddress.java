/**
 * A transport address: type 0 plain TCP (m_nTcpPort), 1 HTTP or HTTPS (m_nHttpPort,
 * m_bSecure), 2 through a gateway.
 */
public class jTpAddress
{
	public int m_nType = 0;
	public byte m_bSecure = 0;
	public int m_nHttpPort = 0;
	public int m_nTcpPort = 0;
	public String m_strAddress = null;

	public jTpAddress() {}

	public int GetHttpPort() { return m_nHttpPort; }

	public int GetTcpPort() { return m_nTcpPort; }
}
