/**
* This class define a certificate and its private key
*/
public class CmCertKeyPair
{
	/**
	 * Both fields hold private copies made by set, and each stays null until set stores a
	 * non-empty array.
	 */
	private byte[]	m_cert;
	private byte[]	m_pkey;
	
	public byte[] getCert()
	{
		return m_cert;
	}
	
	public byte[] getPrivateKey()
	{
		return m_pkey;
	}	
	
	/**
	 * Each array is copied separately, so an empty certificate or an empty key leaves only that
	 * field null and its getter returns null.
	 */
	public void set( byte[] cert, byte[] pk )
	{
		if( cert.length>0 )
		{
			m_cert = new byte[cert.length];
			System.arraycopy(cert,0,m_cert,0,cert.length);
		}
		else 
		{
			m_cert = null;
		}

		if( pk.length>0 )
                {
                        m_pkey = new byte[pk.length];
                        System.arraycopy(pk,0,m_pkey,0,pk.length);
                }
                else
                {
                        m_pkey = null;
                }

	}
	
}
