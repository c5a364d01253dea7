/**
 * Declares the native functions behind cmcrypto. The class loads the library on first use, so
 * every method here depends on that load succeeding. Results come back either as return values or
 * through CmCertKeyPair and CmByteArray output objects, and the callers in cmcrypto treat an int
 * result of 0 as success.
 */
public class cmcrypto_jni
{
    static
    {
        // If the library cannot be found, the class fails to initialize, and every native method
        // becomes unusable.
        System.loadLibrary("cmcrypto_jni");
    }

    public static native int JniInitialize();

    public static native void JniRelease();

    /**
    * @input keyLen 字节长度
    * @input seed 随机因子字符串
    * @return 返回keyLen个字节长度的会话密钥
    */
	public static native byte[] CreateSessionKey(int keyLen, byte[] seed);

	public static native int CreateCertKeyPair( CmCertKeyPair outCertKeyPair, byte[] issuer, byte[] serialNumber, byte[] commonName, byte[] organization );
	public static native int VerifyCertificateEx( byte[] certificate, byte[][] ca );
	public static native int GetVerifyCertError();
	public static native byte[] GetVerifyCertErrorInfo( int error );

    /* Algorithm */
    public static native byte[] MD5Algorithm( byte[] data);
    public static native byte[] SHA1Algorithm( byte[] data);
    public static native byte[] Base64( byte[] data, boolean isEncode);

    /**
     * One entry for both directions, chosen by isEncrypt, and isTcpSvc is passed straight through
     * to the native code.
     */
    public static native byte[] CryptoDataEx( byte[] password, byte[] key, boolean isEncrypt, boolean isTcpSvc);

	public static native int Init(byte[][] ca, byte[] cert, byte[] privatekey, byte[] password, int alg);
	public static native void Destroy( );
	public static native int VerifyCertificate( byte[] cert );
	/**
	 * The result goes into password_out, and the int is a status code.
	 */
	public static native int EncryptSessionKey( byte[] password,byte[] cert,CmByteArray password_out );
	public static native int DecryptSessionKey( byte[] password,CmByteArray password_out );

}
