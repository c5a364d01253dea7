/**
 * Encodes a request handle, the initiator node id, the protocol type and a resource list, then a
 * length-prefixed user-data slice taken from user_data at user_data_offset. decode replaces
 * user_data with the whole array from readBytes and sets the length from that array's size.
 */
class GCC_Pdu_SCRrq extends GCC_Pdu
{
	int req_handle;
	int initiator_node_id;
	short protocol_type;
	short num_of_resource;
	GCC_Resource resource_list[];
	byte user_data[];
	int user_data_offset;
	int user_data_length;

	GCC_Pdu_SCRrq() 
	{ 
		user_data = null; 
		user_data_offset = 0;
		user_data_length = 0;
		req_handle = 0;
		num_of_resource = 0;
		resource_list = null;
	}


	void on_mcs_pdu_destroy ()
	{
	  user_data = null;
	  resource_list = null;
	  super.on_mcs_pdu_destroy ();
	}

	boolean encode (CByteStream bs)
	{	
          bs.writeInt(req_handle);
	      bs.writeInt(initiator_node_id);
          bs.writeShort(protocol_type);

          encode_sr_list(bs, num_of_resource, resource_list);

		// The length is written even when it is zero, so a reader always finds it; bytes follow
		// only when it is positive.
		bs.writeInt(user_data_length);
		if (user_data_length > 0)
		{
			// Writes user_data_length bytes starting at user_data_offset, so the slice must lie
			// inside user_data.
			bs.writeBytes(user_data, user_data_offset, user_data_length);
		}
             
		return true;
	}


	boolean decode (CByteStream bs)
	{		  
		req_handle = bs.readInt();
        initiator_node_id = bs.readInt();
	    protocol_type = bs.readShort();
	    resource_list = decode_sr_list(bs);
	    num_of_resource =  (short)((resource_list != null) ? resource_list.length : 0); 
        user_data = bs.readBytes();
        // A null result from readBytes is treated as zero-length user data.
        if (user_data == null)
        {
        	user_data_length = 0;
        }
        else
        {
	        user_data_length = user_data.length;
        }
		return true;
	}

	short calc_encode_buf_size ()
	{
	  // 100 bytes of user data and a list sized 40 give 32 + 100 + 40 = 172; the short cast wraps
	  // totals above 32767.
	  return (short)( 32+user_data_length + calc_sr_list_encode_size(num_of_resource, 
                                     resource_list));
	}
};
