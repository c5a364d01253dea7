/**
 * Encodes the request handle, session key and result, then the resource list via encode_sr_list.
 * decode reverses this sequence and sets num_of_resource from the decoded array's length, or to
 * zero when decode_sr_list returns null. The size is 32 plus the list's computed size.
 */
class GCC_Pdu_SCRrs extends GCC_Pdu
{
	int req_handle;
	GCC_Session_Key session_key;
	short num_of_resource;
	GCC_Resource resource_list[];
	short result;

	GCC_Pdu_SCRrs() 
	{
		req_handle=0;
		num_of_resource = 0;
		resource_list = null;
		session_key = new GCC_Session_Key(); 
	}


	void on_mcs_pdu_destroy()
	{
		session_key = null;
		resource_list = null;
		super.on_mcs_pdu_destroy ();
	}

	
	boolean encode(CByteStream bs)
	{
		bs.writeInt(req_handle);
		bs.writeShort(session_key.application_protocol_type);
		bs.writeInt(session_key.session_id);
		bs.writeShort(result);
		// The list is written last, after all the fixed fields, which decode relies on.
		encode_sr_list (bs, num_of_resource, resource_list);
		return true;
	}

	boolean decode(CByteStream bs)
	{
          req_handle = bs.readInt();
          session_key.application_protocol_type = bs.readShort();
          session_key.session_id = bs.readInt();
          result = bs.readShort();

          resource_list = decode_sr_list (bs);
          num_of_resource =  (short)((resource_list != null) ? resource_list.length : 0); 
          return true;
	}

	short calc_encode_buf_size()
	{
      return (short)(32 + calc_sr_list_encode_size(num_of_resource, resource_list));
	}
};
