/**
 * Encodes a session key followed by a short result. decode reads them back in the same order into
 * the key object created by the constructor, and the size is a fixed 32.
 */
class GCC_Pdu_SCLrs extends GCC_Pdu
{
	GCC_Session_Key session_key;
	short result;

	GCC_Pdu_SCLrs() { session_key = new GCC_Session_Key(); }

	void on_mcs_pdu_destroy ()
	{
	  // Once the key is dropped, this object can no longer be encoded or decoded.
	  session_key = null;
	  super.on_mcs_pdu_destroy ();
	}


	boolean encode(CByteStream bs)
        {
          bs.writeShort( session_key.application_protocol_type);
	  bs.writeInt(session_key.session_id);
          bs.writeShort(result);

          return true;
      }

	boolean decode(CByteStream bs)
          {
           session_key.application_protocol_type = bs.readShort();
	   session_key.session_id = bs.readInt();
           result = bs.readShort();
           return true;
          }


	short calc_encode_buf_size()
           {
             return 32;
           }
};
