/**
 * One transport packet: an MCS PDU at [offset, offset+length) of its buffer, with its priority.
 */
public class CTpPdu extends T120_Data_Packet
{
	public int m_nPriority = 0;

	public CTpPdu() {}

	byte[] alloc_buffer(int length)
	{
		byte[] b = super.alloc_buffer(length);
		offset = 0;
		this.length = (b == null) ? 0 : length;
		return b;
	}
}
