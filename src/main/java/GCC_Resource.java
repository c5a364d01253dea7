/**
 * Holds one resource entry: a key, channel and token ids, a parameter blob, and several
 * single-byte flags and integers. toString renders each field as a comma-separated name=value dump
 * for logging.
 */
public class GCC_Resource
{
    GCC_Resource_Key rsc_key;
	int         channel_id;
	short       token_id;
    MCS_User_Data  parameter; 
	byte        encryption;
    byte      start_record;
    byte        lic_flags;
    byte        pki_flag;
    int         user_GID;
    int         dw_value;

    public GCC_Resource()
	{
	    // Creates the key and parameter objects up front so their fields can be assigned right
	    // after construction.
	    rsc_key=new GCC_Resource_Key();
	    parameter=new MCS_User_Data();
	}

	public String toString()
	{
		String strDump = "rsc_id=" + rsc_key.rsc_id;
		strDump += ",   rsc_type=" + rsc_key.rsc_type;
		
		strDump += ",   s_mac=" + rsc_key.s_mac;
		strDump += ",   timestamp=" + rsc_key.timestamp;
		
		strDump += ",   channel_id=" + channel_id;
		strDump += ",   token_id=" + token_id;
		
		// parameter is checked for null before use; arrays such as data and s_mac print as Java's
		// default type-and-hash form, not as their contents.
		if (parameter != null)
		{
			strDump += ",   parameter.length=" + parameter.length;
	    	strDump += ",   parameter.offset=" + parameter.offset;
    	 	strDump += ",   parameter.data=" + parameter.data;
		}
		
		strDump += ",   encryption=" + encryption;
    	strDump += ",   start_record=" + start_record;
    	strDump += ",   lic_flags=" + lic_flags;
    	strDump += ",   pki_flag=" + pki_flag;
    	strDump += ",   user_GID=" + user_GID;
    	strDump += ",   dw_value=" + dw_value;
    	
    	return strDump;	
	}
}
