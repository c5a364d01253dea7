/**
 * Carries a session key, an initiator id and a list of resource update records. encode writes this
 * header and then passes each record to the base class's encode_srur. decode allocates one record
 * per counted entry and fills it with decode_srur. On the wire the session key comes before the
 * initiator id.
 */
class GCC_Pdu_RRSrq extends GCC_Pdu
{
	GCC_Session_Key session_key;
	int initiater_ape_id;
	short num_of_resource;
	GCC_Resource_Update_Record srur_list[];

    GCC_Pdu_RRSrq()
	{
		session_key = new GCC_Session_Key();
		num_of_resource = 0;
		srur_list = null;
     }

	void on_mcs_pdu_destroy()
	{
	      session_key = null;
	      srur_list = null;

	      super.on_mcs_pdu_destroy ();
	}

	boolean encode(CByteStream bs)
	{
	   bs.writeShort(session_key.application_protocol_type);
	   bs.writeInt(session_key.session_id);
	   bs.writeInt(initiater_ape_id);
	   bs.writeShort(num_of_resource);

	   // The loop runs to num_of_resource, so srur_list must have at least that many entries
	   // whenever the count is positive.
	   for (int i=0; i<num_of_resource; i++)
		  encode_srur(bs, srur_list[i]);

	   return true;
	}

	boolean decode(CByteStream bs)
	{
		session_key.application_protocol_type = bs.readShort();
		session_key.session_id = bs.readInt();
		initiater_ape_id = bs.readInt();
		num_of_resource = bs.readShort();

		// On a zero or negative count, srur_list keeps its previous value rather than being reset.
		if (num_of_resource > 0)
		  {
			 srur_list = new GCC_Resource_Update_Record[num_of_resource];

			 for (int i=0; i<num_of_resource; i++)
			 {
				srur_list[i] = new GCC_Resource_Update_Record();
		        if (srur_list[i] != null)
				  decode_srur (bs, srur_list[i]);
		     }
		  }

		return true;
	}

	short calc_encode_buf_size()
	{
	  short len = 32;

		// Null entries are skipped; the size is 32 plus calc_srur_encode_size for each record
		// present.
		for (int i=0; i<num_of_resource; i++)
		  if (srur_list[i] != null)
			  len += calc_srur_encode_size(srur_list[i]);

		return len;
	}
};
