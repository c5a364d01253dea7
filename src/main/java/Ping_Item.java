/**
 * Records a server IP, which is fixed at construction, along with a server type and an attached
 * JPingThread, both of which can be replaced later.
 */
class Ping_Item
{
    Ping_Item( String server_ip, int serverType)
    {
        // Creates a distinct String instance equal to the argument, so a null server_ip throws
        // here.
        m_server_ip = new String(server_ip);
        this.serverType = serverType;
    }
    public String getServerIP()
    {
    	return m_server_ip;
    }
    public void setServerType( int serverType )
    {
    	this.serverType = serverType;
    }
    public int getServerType()
    {
    	return serverType;
    }
    public void setPingThread( JPingThread pingThread )
    {
    	this.pingThread = pingThread;
    }
    public JPingThread getPingThread()
    {
    	return pingThread;
    }
    private String  m_server_ip;
    private int serverType;
    private JPingThread pingThread = null;
}
