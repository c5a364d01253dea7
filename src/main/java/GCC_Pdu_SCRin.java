/**
 * Encodes a boolean full-refresh flag, the session key and the initiator node id, then a resource
 * list through the base class's encode_sr_list/decode_sr_list. On decode, num_of_resource is taken
 * from the returned array's length, so the count and the list stay consistent.
 */
class GCC_Pdu_SCRin extends GCC_Pdu
{
	GCC_Session_Key session_key;
	boolean full_refresh;
	short num_of_resource;
	GCC_Resource resource_list[];
	int initiator_node_id;

	GCC_Pdu_SCRin()
	{
		full_refresh=false;
	    session_key = new GCC_Session_Key();
	    num_of_resource = 0;
		resource_list = null;
	}


    void on_mcs_pdu_destroy()
    {
      session_key = null;
      resource_list = null;
      super.on_mcs_pdu_destroy ();
    }

    boolean encode(CByteStream bs)
        {
		  // The flag comes first on the wire; decode reads it first with the matching
		  // readBooleanZ.
		  bs.writeBooleanZ(full_refresh);

	      // The key is written only when it is non-null, and decode reads it under the same
	      // condition, so a key cleared by on_mcs_pdu_destroy on one side shifts every later field
	      // unless the other side's key is null too.
	      if (session_key != null)
	      {
	        bs.writeShort(session_key.application_protocol_type);
		    bs.writeInt(session_key.session_id);
	      }
		  bs.writeInt(initiator_node_id);
          encode_sr_list(bs, num_of_resource, resource_list);
          return true;
        }

    boolean decode(CByteStream bs)
        {
          full_refresh = bs.readBooleanZ();
		  if (session_key != null)
	      	{
			  session_key.application_protocol_type = bs.readShort();
			  session_key.session_id = bs.readInt();
			}
		  initiator_node_id = bs.readInt();
		  resource_list = decode_sr_list(bs);
		  // A 3-element list gives 3; a null list gives 0.
		  num_of_resource = (short)((resource_list != null) ? resource_list.length : 0);
		  return true;
        }


    short calc_encode_buf_size()
        {
          return (short)(32 + calc_sr_list_encode_size (num_of_resource, resource_list));
        }

    public void DumpMsg(String msg)
    {
        // Prefixes the message with the runtime class name, so a subclass is tagged with its own
        // name.
        log.trace("[" + getClass().getName() + "] " + msg, 1);
    }
};
