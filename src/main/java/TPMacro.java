/**
 * Transport frame types. A frame is the 4-byte jTpPdu header (type, version and priority,
 * 16-bit total length) followed by its payload:
 *   TP_CONNECT_REQUEST  the MCS Connect PDU (choice 1, Connect-Initial)
 *   TP_CONNECT_CONFIRM  short TP result (0 accepted), then the MCS Connect PDU (choice 2)
 *   TP_DATA             one MCS domain PDU
 *   TP_DISCONNECT       short TP reason
 */
public interface TPMacro
{
	public static final int TP_CONNECT_REQUEST = 1;
	public static final int TP_CONNECT_CONFIRM = 2;
	public static final int TP_DATA            = 3;
	public static final int TP_DISCONNECT      = 4;
}
