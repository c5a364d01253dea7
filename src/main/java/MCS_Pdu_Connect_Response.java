 /**
  * Encodes the connect response in this order: version pair (defaults 1 and 2), result, node id,
  * user data, then a short count and the protocol strings. decode reads them back in the same
  * order.
  */
 class MCS_Pdu_Connect_Response extends MCS_Pdu implements ARMMacro
 {
	short				result;
	int				node_id;
	MCS_User_Data		user_data;
	short				num_of_protocols;
	String				protocol_list[];
	short				m_majorVer;
	short				m_minorVer;

	 MCS_Pdu_Connect_Response()
	{
		user_data = new MCS_User_Data();
		user_data.length = 0;
		user_data.data = null;
		num_of_protocols = 0;
		protocol_list = null;
		m_majorVer = 1;
		m_minorVer = 2;
	}

	 void on_mcs_pdu_destroy()
	{
		if ( user_data != null )
		{
			user_data.releasebuffer();
			user_data = null;
		}
		protocol_list = null;
		super.on_mcs_pdu_destroy();
	}

	 boolean encode(CByteStream stream)
	{
		stream.writeShort(m_majorVer);
		stream.writeShort(m_minorVer);
		stream.writeShort(result);
		stream.writeInt(node_id);
		encode_ud(stream, user_data);

		// A null list or a non-positive count writes a count of 0, so the receiver reads no
		// strings.
		if ( num_of_protocols > 0 && protocol_list != null )
		{
			stream.writeShort(num_of_protocols);
			for (int i = 0; i < num_of_protocols; i++)
			{
				stream.writeString(protocol_list[i]);
			}
		}
		else
		{
			stream.writeShort((short)0);
		}

		return true;
	}


	 boolean decode(CByteStream stream)
	{
		m_majorVer = stream.readShort();
		m_minorVer = stream.readShort();
		result = stream.readShort();
		node_id = stream.readInt();
		if (!decode_ud(stream, user_data))
			return false;
		
		num_of_protocols = stream.readShort();
		// protocol_list is replaced only when the count is positive.
		if ( num_of_protocols > 0 )
		{
			protocol_list = new  String[num_of_protocols];
			for (int i = 0; i < num_of_protocols; i++)
			{
				protocol_list[i]= stream.readString();
			}
		}

		return true;
	}


	 /**
	  * Adds 32 to the user data length; the protocol strings do not change the estimate.
	  */
	 short calc_encode_buf_size()
	{
		return (short)(user_data.length + 32);
	}
}
