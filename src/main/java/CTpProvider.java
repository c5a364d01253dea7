public class CTpProvider implements ARMMacro, TPMacro
{
	public TP_Connection create_connection(jTpAddress local) { return new TP_Connection(); }
	public int heartbeat() { return 0; }
	public int terminate(int reason) { return 0; }
}
