import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over whole 16-byte blocks (callers pad), so the output is as long as the input.
 * Each method returns 0 on success.
 */
public class Wbx_Crypto
{
	public static int wbx_AES_encrypt(byte[] in, int inOff, byte[] out, int outOff, int len, byte[] key)
	{
		return aes(Cipher.ENCRYPT_MODE, in, inOff, out, outOff, len, key);
	}

	public static int wbx_AES_decrypt(byte[] in, int inOff, byte[] out, int outOff, int len, byte[] key)
	{
		return aes(Cipher.DECRYPT_MODE, in, inOff, out, outOff, len, key);
	}

	static int aes(int mode, byte[] in, int inOff, byte[] out, int outOff, int len, byte[] key)
	{
		if( len < 0 || len % 16 != 0 )
			return 1;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "AES"));
			c.doFinal(in, inOff, len, out, outOff);
			return 0;
		} catch (Exception e) {
			log.trace("Wbx_Crypto error: " + e, 0);
			return 1;
		}
	}
}
