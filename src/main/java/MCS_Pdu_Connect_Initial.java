/**
 * Encodes the connect initial PDU in this order: version pair (defaults 1 and 2), node type byte,
 * calling and called selectors, upward flag, user data, then a short count and that many protocol
 * strings. decode reads the same order. It returns false if user data cannot be read.
 */
public class MCS_Pdu_Connect_Initial extends MCS_Pdu implements ARMMacro {

	int						node_type;
	int					calling_domain_selector;
	int					called_domain_selector;
	boolean						upward_flag;
	MCS_User_Data			user_data;
	int						num_of_protocols;	
	String	protocol_list[];
	short	m_majorVer;
	short	m_minorVer;

	

	MCS_Pdu_Connect_Initial() {
		calling_domain_selector = 0;
		called_domain_selector = 0;
		user_data = new MCS_User_Data();
		user_data.length = 0;
		user_data.data = null;
		num_of_protocols = 0;
		protocol_list = null;
		m_majorVer = 1;
		m_minorVer = 2;
	}
	
	void on_mcs_pdu_destroy(){
		if ( user_data != null ){
			user_data.releasebuffer();
			user_data = null;
		}
		protocol_list = null;
		super.on_mcs_pdu_destroy();
	}

	boolean encode(CByteStream stream) {
		stream.writeShort(m_majorVer);
		stream.writeShort(m_minorVer);
		// Only the low byte is sent, and the cast on decode sign-extends, so 200 comes back as
		// -56.
		stream.writeByte((byte)node_type);
		stream.writeInt(calling_domain_selector);
		stream.writeInt(called_domain_selector);
		stream.writeBooleanZ(upward_flag);
		encode_ud(stream,user_data);
		stream.writeShort((short) num_of_protocols);
		// protocol_list must hold at least num_of_protocols entries.
		for(int i = 0; i < num_of_protocols; i++) {
			stream.writeStringZUTF8(protocol_list[i]);
		}
		return true;
	}

	boolean decode(CByteStream stream){
		m_majorVer = stream.readShort();
		m_minorVer = stream.readShort();
		node_type = (int)stream.readByte();
		calling_domain_selector = stream.readInt();
		called_domain_selector = stream.readInt();
		upward_flag = stream.readBooleanZ();
		if (!decode_ud(stream,user_data))
			return false;
		num_of_protocols = stream.readShort();
		// With a count of zero or less, the existing protocol_list is kept.
		if (num_of_protocols > 0) {
			protocol_list = new  String[num_of_protocols];
			for( int i=0;i<num_of_protocols;i++) {
				protocol_list[i] = stream.readStringZUTF8();
			}
		}
		return true;
	}
	
	/**
	 * Starts with 18, the user data length and 2, then adds each protocol's String.length() plus
	 * 2. For example, 10 bytes of user data with protocols "ab" and null give 30 + 4 + 2 = 36.
	 */
	short calc_encode_buf_size(){
		short	nRemain;
		nRemain = (short)(18 + user_data.length + 2);

		for ( int i = 0; i < num_of_protocols; i++)
		{
			if (protocol_list[i] != null)
				nRemain += protocol_list[i].length();
			nRemain += 2;
		}
		return nRemain;
	}
}
