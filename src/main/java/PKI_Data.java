/**
 * Holds a certificate format byte, a conference key length that defaults to 0x100, and an mpw
 * payload; the copy constructor gives the copy its own array for mpw.
 */
public class PKI_Data {
	byte user_certificate_format;
	public PKI_Data(){
	}
	public PKI_Data(PKI_Data source){
		user_certificate_format = source.user_certificate_format;
		conf_key_length = source.conf_key_length;
		mpw = new MCS_User_Data();
		// Requires a non-null source.mpw; the new array has length-minus-offset bytes, copied from
		// the source offset into index 0.
		mpw.data = new byte[source.mpw.length-source.mpw.offset];
		mpw.length = source.mpw.length-source.mpw.offset;
		mpw.offset = 0;
		System.arraycopy(source.mpw.data,source.mpw.offset,mpw.data,0,mpw.length);
	}
	MCS_User_Data mpw =null;
	short conf_key_length=0x100;
}
