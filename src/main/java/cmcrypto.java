/*
 * Gives Java access to the native cmcrypto_jni library. The static Initialize and Release calls
 * bracket its use. An instance creates or receives a certificate and private key, installs them
 * through native Init, and then encrypts or decrypts session keys with them. Static helpers cover
 * symmetric data crypto, SHA-1 and random session key creation.
 */
import java.security.SecureRandom;

public class cmcrypto {
	
	public cmcrypto()
	{
	}
	
	/**
	 * Installs the given certificate and key with algorithm 2, and ignores the native return code.
	 */
	public cmcrypto(byte[] Cert,byte[] PrivateKey)
	{
		cmcrypto_jni.Init(	null,			//ca[4]
							Cert,			//cert
							PrivateKey,		//privatekey
							null,			//password
							2);				//crypt alg:ALG_2
	}

	/**
	 * Sets the flag before the native call, so it reads true even if initialization fails; the
	 * flag is used only in this log line.
	 */
	public static boolean Initialize()
	{
		log.trace("cmcrypto.Initialize initialized=" + initialized, 0); 
		try {
			initialized = true;
			// Reports success only when the native code returns 0; an Exception also yields false.
			return cmcrypto_jni.JniInitialize() == 0;
		}catch(Exception e) {
			return false;	
		}
	}
	
	public static boolean Release()
	{
		try {
			cmcrypto_jni.JniRelease();
		}catch(Exception e) {
			return false;
		}
		return true;
	}
	
	public byte[] GetCertPEM()
	{
		if( cert_key_pair == null )
			return null;
		return cert_key_pair.getCert();
	}
	
	/**
	 * Replaces any earlier pair, so GetCertPEM returns null until this method has been called.
	 */
	public boolean CreateCertKeyPair(byte[] serialNumber, String commonName, String organization)
	{
		cert_key_pair = new CmCertKeyPair(); 
		byte[] commonNameByte = CByteStream.toBytes(commonName);
		byte[] organizationByte = CByteStream.toBytes(organization);
		
		if( cmcrypto_jni.CreateCertKeyPair(	cert_key_pair, 
									null, //issuer
									serialNumber, 
									commonNameByte, 
									organizationByte ) != 0 ) 
		{
			log.trace("CreateCertKeyPair error  serialNumber=" + new String(serialNumber) + 
				" commonName=" + commonName + " organization=" + organization, 0);
			return false;
		}
			
		// If the first Init fails, native state is destroyed and Init is tried exactly once more
		// before giving up.
		if( cmcrypto_jni.Init(	null,							//ca[4]
									cert_key_pair.getCert(),		//cert
									cert_key_pair.getPrivateKey(),	//privatekey
									null,							//password
									2) != 0 )						//crypt alg:ALG_2
		{
			cmcrypto_jni.Destroy();
			if( cmcrypto_jni.Init(	null,							//ca[4]
									cert_key_pair.getCert(),		//cert
									cert_key_pair.getPrivateKey(),	//privatekey
									null,							//password
									2) != 0 )						//crypt alg:ALG_2
			{
				log.trace("cmcrypto_jni.Init error  serialNumber=" + new String(serialNumber) + 
					" commonName=" + commonName + " organization=" + organization, 0);
				return false;
			}		
		}								
		return true;
	}
	
	/**
	 * The native call writes its result into byte_array; a nonzero code yields null.
	 */
	public byte[] EncryptSessionKey( byte[] SessionKey, byte[]  CertificatePEM )
	{
		CmByteArray byte_array = new CmByteArray();
        if( cmcrypto_jni.EncryptSessionKey(SessionKey, CertificatePEM, byte_array) != 0 )
        {
			log.trace("EncryptSessionKey error", 0); 
			return null;
        }

        return byte_array.get();
	}
	
	public byte[] DecryptSessionKey( byte[]  EncryptSessionKey )
	{
		CmByteArray byte_array = new CmByteArray();
        if( cmcrypto_jni.DecryptSessionKey(EncryptSessionKey, byte_array) != 0 )
        {
        	log.trace("DecryptSessionKey error", 0);
        	return null;
        }

        return byte_array.get();
	}
	
	/**
	 * Encrypt and decrypt share one native entry point and differ only in the isEncrypt flag.
	 */
	public static byte[] EncryptDataEx( byte[] EncryptData, byte[] SessionKey, boolean isTcpChannel )
	{
		return cmcrypto_jni.CryptoDataEx(EncryptData, SessionKey, true, isTcpChannel);
	}

	public static byte[] DecryptDataEx( byte[] DecryptData, byte[] SessionKey, boolean isTcpChannel )
	{
		return cmcrypto_jni.CryptoDataEx(DecryptData, SessionKey, false, isTcpChannel);
	}
	
	public static byte[] CreateSessionKey( int len )
	{
		// Only 16- or 32-byte keys are produced, so a request for 24 prints a message and returns
		// null.
		if( len != 16 && len != 32 )
		{
			System.out.println( "CreateSessionKey, invalid key length, keyLen="+len );
			return null;
		}
		
		// self-seeded from the platform entropy source
		SecureRandom random = new SecureRandom();
		byte[] key = new byte[len];
		random.nextBytes(key);
		return key;
	}	
	
	public static byte[] SHA1( byte[]  password )
	{
		return cmcrypto_jni.SHA1Algorithm(password);
	}


	CmCertKeyPair cert_key_pair = null;
	private static boolean initialized = false;
}
