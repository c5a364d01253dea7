/*
 * Computes an MD5 digest over the text form of several authentication fields followed by a static
 * key byte array. It returns the 16-byte digest and also copies it into a caller buffer when one
 * is supplied. main first runs testAbc to print the MD5 of "abc" beside its well-known value, then
 * prints the digest of sample inputs in hex.
 */
import java.security.MessageDigest;

public class Smac {
  
  public Smac() throws Exception {   
  }
  
  /**
   * Wraps every failure in a plain Exception, so a caller only ever sees that type with a message.
   */
  public static byte[] calculate_smac(long second_authid,
    String AppletHash,     String AppletSign, String  AppletId,
    long index,            long RandData,     String ApduData,
    long TimeStamp,        byte[] smac_buffer) throws Exception {       
  
    byte[] smac_result = null;
    MessageDigest digestAlgorithm=null;
        
    try {
      digestAlgorithm = MessageDigest.getInstance("MD5");
    }
    catch (Exception  ex ) {
      throw new Exception("Smac init error, MessageDigest.getInstance(\"MD5\") failed: " + ex.getMessage());
    }

    if (null == digestAlgorithm) {
      throw new Exception("error: digestAlgorithm is null");
    }

    try {
      // Joins the fields in fixed order with no separators; the longs become decimal text, and a
      // null String appends as "null".
      StringBuffer sb = new StringBuffer();
      sb.append(second_authid);
      sb.append(AppletHash);
      sb.append(AppletSign);
      sb.append(AppletId);      
      sb.append(index);
      sb.append(RandData);           
      sb.append(ApduData);
      sb.append(TimeStamp);      
      
      byte second_authid_buffer[] = null;
      byte bufbytes[] = CByteStream.toBytes(sb.toString());
      // The text bytes come first and the key bytes follow, so the digest covers both in that
      // order.
      second_authid_buffer = new byte[bufbytes.length+key.length];
      System.arraycopy(bufbytes, 0, second_authid_buffer, 0, bufbytes.length);
      System.arraycopy(key    , 0, second_authid_buffer, bufbytes.length, key.length);
      
      digestAlgorithm.reset();
      digestAlgorithm.update(second_authid_buffer);
      smac_result = digestAlgorithm.digest();
      
      // The copy happens only when the buffer exists and holds at least 16 bytes; a null or
      // shorter buffer is left untouched, and the digest is still returned.
      if( smac_buffer != null && smac_buffer.length >= 16 )
      	System.arraycopy(smac_result, 0, smac_buffer, 0, 16);
    }
    catch (Exception ex) {
      throw new Exception("Smac.hash() failed due to: " + ex.getMessage());
    }

    return smac_result;
  }  
    
  // placeholder key bytes
  private static byte[] key = new byte[] 
     {
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00
     };

  /**
   * Prints the returned digest and the filled smac buffer one after the other, so the two hex
   * lines should match.
   */
  public static void main( String args[] )
  {
  	try
  	{
  		testAbc();

  		String AppletHash="2222";             
  		String AppletSign="3333";

  		String AppletId="4444";

  		long index=5555;

  		long RandData=6666;                   
  		
  		String ApduData = "7777";
     		
		byte[] smac = new byte[16];
  		
  		long TimeStamp = 8888;
  		
		byte[] smac_result = Smac.calculate_smac(1111,          
			  										AppletHash,         
			  										AppletSign, 
			  										AppletId, 
			  										index, 
			  										RandData,  
			  										 ApduData,
			  										TimeStamp,
			  										 smac); 
		
		System.out.print("smac_result =");
		for( int i = 0; i < 16; i++ )
		{
			System.out.print(byteToHexString(smac_result[i]));
		}
		
		System.out.print("\nsmac        =");
		 
		for( int i = 0; i < 16; i++ )
		{
			System.out.print(byteToHexString(smac[i]));
		}
		
		
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
  }
  
  /**
   * Masking with 0xff turns a negative byte into 0..255, so -1 prints as "ff", and the zero
   * padding turns 10 into "0a".
   */
  public static String byteToHexString( byte ch )
  {
  	String ret = Integer.toHexString(ch & 0xff );
  	if( ret.length() == 1 ) return "0"+ret;
  	else return ret;
  }
  /**
   * Prints the computed MD5 of "abc" next to the known expected hex for visual comparison, then
   * prints the digest of key alone.
   */
  private static void  testAbc()
  {
  		String abcMd5 = "900150983cd24fb0d6963f7d28e17f72"; 
  		MessageDigest digest = null;
  		try
  		{
		      digest = MessageDigest.getInstance("MD5");
		}
		catch(Exception er)
		{
			er.printStackTrace();
		}
		digest.reset();
		digest.update("abc".getBytes());
		byte[] abcRet = digest.digest();
		System.out.print("\nabc  =");
		for( int i = 0; i < 16; i++ )
		{
			System.out.print(byteToHexString(abcRet[i]));
		}
		System.out.print("\n");
		
		System.out.print("abc1 =");
		System.out.println(abcMd5);
		
		digest.reset();
		digest.update(key);
		byte[] abcRet1 = digest.digest();
		
		System.out.print("key  =");
		for( int i = 0; i < 16; i++ )
		{
			System.out.print(byteToHexString(abcRet1[i]));
		}
		System.out.print("\n");
  }
}
