/**
 * Stores a copy of the given bytes, or null when given an empty array.
 */
public class CmByteArray
{
  private byte[] m_data;
	
	public byte[] get()
	{
		return m_data;
	}
	
	public void set( byte[] newData )
	{
		if( newData.length>0 )
		{
			m_data = new byte[newData.length];
			System.arraycopy(newData,0,m_data,0,newData.length);
		}
		else 
		{
			m_data = null;
		}
	}	
}
