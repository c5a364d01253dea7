//	GCC PDU Base Class
abstract class GCC_Pdu extends MCS_Pdu implements ARMMacro {

//////////////////////////////////////////////////
//	Area of encode/decode
//////////////////////////////////////////////////

//////////////////////////////////////////////////
//	NODE_RECORD
//////////////////////////////////////////////////
	static boolean encode_nr(CByteStream strm,GCC_Node_Record p) {
		// A null record writes nothing and still reports success; every boolean encoder and
		// decoder here returns only true.
		if (p == null) {
			return true;
		}

		// The enroll flag goes before the user id, unlike the field order in GCC_Node_Record;
		// decode_nr keeps this same order.
		strm.writeInt(p.node_id);
		strm.writeInt(p.node_type);		
		strm.writeStringZUTF8( p.node_name );
		strm.writeStringZUTF8(  p.node_ip_addr );
		strm.writeInt(p.capability_flag);
		strm.writeInt(p.enroll_flag);
		strm.writeInt(p.user_id);
		// decode_nr reads this back as an int length followed by that many bytes.
		strm.writeBytes( p.node_info);

		return true;
	}
		
	static boolean decode_nr(CByteStream strm,GCC_Node_Record p) {
		if( p == null ) {
			return true;
		}

		p.node_id = strm.readInt();
		p.node_type = strm.readInt();
		p.node_name = strm.readStringZUTF8();
		p.node_ip_addr = strm.readStringZUTF8();
		p.capability_flag = strm.readInt();
		p.enroll_flag = strm.readInt();
		p.user_id = strm.readInt();
		p.node_info_length	= strm.readInt();
		// A length of zero or less leaves node_info null and reads no bytes.
		if (p.node_info_length > 0) {
				p.node_info = new byte[p.node_info_length];
				strm.readBytes(p.node_info,0,p.node_info_length);
		} else
				p.node_info		= null;

		return true;
	}
	
	/**
	 * Returns a fixed 344 plus the info length, so 100 bytes gives 444. p must be non-null, and
	 * the short cast wraps once the sum passes 32767.
	 */
	static short calc_nr_encode_size(GCC_Node_Record p) {
		return (short) (344 + p.node_info_length);
	}
   
//////////////////////////////////////////////////
//	APE_RECORD
//////////////////////////////////////////////////
	static boolean encode_ar(CByteStream strm,GCC_APE_Record p) {
		if( p == null )	 {
			return true;
		}
	   strm.writeInt(p.node_id);
	   strm.writeInt(p.node_type);
	   strm.writeInt(p.ape_user_id);
	   strm.writeInt(p.enroll_flag);
	   strm.writeBytes(p.ape_info);
	   
	   return true;
	}

	static boolean decode_ar(CByteStream strm,GCC_APE_Record p) {
		if( p == null )
			 return true;

		p.node_id = strm.readInt();
		p.node_type = strm.readInt();
		p.ape_user_id = strm.readInt();
		p.enroll_flag = strm.readInt();

		// readBytes supplies the whole array, and ape_info_length is derived from it, or set to 0
		// when it is null.
		p.ape_info = strm.readBytes();

		if (p.ape_info == null)
			p.ape_info_length = 0;
		else
			p.ape_info_length = p.ape_info.length;

		return true;
	}
	
	/**
	 * Returns 6*4 = 24 bytes plus ape_info_length, so a 10-byte ape_info gives 34.
	 */
	static short calc_ar_encode_size(GCC_APE_Record p) {
		return (short) (6*4 + p.ape_info_length);
	}
	
//////////////////////////////////////////////////
//	SR'ements
//////////////////////////////////////////////////
	static boolean encode_sr(CByteStream strm,GCC_Resource p) {
		if( p == null )
			return true;
		log.trace("encode_sr, sr="+p.toString(),0);
		
		// Every resource starts with its id string and its short type; the type then selects at
		// most one payload, and a type without a case writes nothing more.
		strm.writeStringZUTF8(p.rsc_key.rsc_id);
		strm.writeShort(p.rsc_key.rsc_type);
		
		switch (p.rsc_key.rsc_type)
		{
			case GCC_RSC_CHANNEL_ID:
				strm.writeInt(p.channel_id);
				break;
			case GCC_RSC_TOKEN_ID:
				strm.writeShort(p.token_id);
				break;
			case GCC_RSC_PARAMETER:
			case GCC_RSC_USER_TICKET:
				encode_ud(strm, p.parameter);
				break;
			case GCC_RSC_ENCRYPTION:
				strm.writeByte(p.encryption);
				break;
			case GCC_RSC_SMAC:
				// s_mac must hold at least 16 bytes; exactly 16 are written.
				for (int i=0;i<16;i++) {
					strm.writeByte(p.rsc_key.s_mac[i]);
				}
				break;
			case GCC_RSC_TIMESTAMP:
				strm.writeInt((int)p.rsc_key.timestamp & 0xFFFFFFFF);
				break;
			case GCC_RSC_START_RECORD:
				strm.writeByte(p.start_record);
				break;
			// Case 9 carries lic_flags as one byte, matching decode_sr.
			case 9:
				strm.writeByte(p.lic_flags);
				break;
			case GCC_RSC_USER_GID:
				strm.writeInt(p.user_GID);
				break;
			case GCC_RSC_DWORD_VALUE:
				strm.writeInt(p.dw_value);
				break;		
		}

		return true;
	}

	static boolean decode_sr(CByteStream strm,GCC_Resource p) {
		if( p == null )
			return true;

		// Reads in the same order as encode_sr. p.rsc_key must already exist, and an unlisted type
		// leaves the payload fields untouched and consumes nothing past the type.
		p.rsc_key.rsc_id = strm.readStringZUTF8();
		p.rsc_key.rsc_type	= strm.readShort();
		switch	(p.rsc_key.rsc_type)
		{
			case GCC_RSC_CHANNEL_ID:
				p.channel_id = strm.readInt();
				break;
			case GCC_RSC_TOKEN_ID:
				p.token_id = strm.readShort();
				break;
			case GCC_RSC_PARAMETER:
			case GCC_RSC_USER_TICKET:			
				p.parameter = new MCS_User_Data();
				decode_ud(strm, p.parameter);
				break;
			case GCC_RSC_ENCRYPTION:
				p.encryption = strm.readByte();
				break;
			case GCC_RSC_SMAC:
				p.rsc_key.s_mac = new byte[16];
				for (int i=0;i<16;i++) {
					p.rsc_key.s_mac[i] = strm.readByte();
				}
				break;
			case GCC_RSC_TIMESTAMP:
				p.rsc_key.timestamp = strm.readInt();
				break;
			case GCC_RSC_START_RECORD:
				p.start_record = strm.readByte();
				break;
			case 9:
				p.lic_flags = strm.readByte();
				break;
			case GCC_RSC_USER_GID:
				p.user_GID = strm.readInt();
				break;
			case GCC_RSC_DWORD_VALUE:
				p.dw_value = strm.readInt();
				break;		
		}
		log.trace("decode_sr, sr="+p.toString(),0);
		
		return true;
	}

	static short calc_sr_encode_size(GCC_Resource p) {
		// Counts a flat 96 per resource, plus parameter.length for parameter and user-ticket
		// types. A parameter of length 20 gives 116, and a null p gives 96.
		if (p!=null && (p.rsc_key.rsc_type==GCC_RSC_PARAMETER || p.rsc_key.rsc_type==GCC_RSC_USER_TICKET)) {
			return (short) (24*4 + p.parameter.length);
		} else {
			return (24*4);
		}
	}

	//============================================================
	// sr_list
	//============================================================
	   
	static boolean encode_sr_list(CByteStream strm,int count, GCC_Resource[] p) {
		// The count is written even when p is null, in which case no entries follow; otherwise p
		// needs at least count entries.
		strm.writeShort((short) count);
		if( count > 0 && p!=null) {
			for ( int i = 0; i < count; i++ ) {
				encode_sr( strm, p[i] );
			}
		}

		return true;
	}

	static GCC_Resource[] decode_sr_list(CByteStream strm) {
		GCC_Resource[]  p_sr = null;

		// A count of zero or less returns null rather than an empty array, so callers have to
		// null-check the result.
		short count = strm.readShort();
		if( count > 0 ) {
			p_sr = new GCC_Resource[count];
			for ( int i = 0; i < count; i++ ) {
				p_sr[i] = new GCC_Resource();
				decode_sr( strm, p_sr[i] );
			}
		}
		return p_sr;
	}
	
	/**
	 * Counts 2 bytes for the count plus each entry's size, so two plain resources give
	 * 2+96+96=194. p needs count entries, and a null entry counts as 96.
	 */
	static short calc_sr_list_encode_size(int count, GCC_Resource[] p) {
		short	encode_size = 2;
		
		//------------------------------------------------------
		// GCC Resource List
		//------------------------------------------------------
		for (int i=0; i<count; i++)
			encode_size += calc_sr_encode_size( p[i] );

		return encode_size;
	}

//////////////////////////////////////////////////
//	SRUR'ements
//////////////////////////////////////////////////

	static boolean encode_srur(CByteStream strm, GCC_Resource_Update_Record p) {
		// A null record or null stream writes nothing; otherwise the resource comes before the
		// short action.
		if( p == null || strm == null ) {
			return true;
		}
		encode_sr(strm, p.rsc);
		strm.writeShort(p.action);

		return true;
	}

	static boolean decode_srur(CByteStream strm,  GCC_Resource_Update_Record p) {
		if( p == null || strm == null ) {
			return true;
		}
		decode_sr(strm, p.rsc );
		p.action = strm.readShort();

		return true;
	}

	static short calc_srur_encode_size(GCC_Resource_Update_Record p) {
		// A null record or resource is sized at a flat 32; otherwise the size is 2 for the action
		// plus the resource, e.g. 98 for a plain one.
		if (p==null || p.rsc==null) {
			return 32;
		}
		
		return (short) (2 + calc_sr_encode_size(p.rsc));
	}

	// Debug print
	public void DumpMsg(String msg) {
		// Prefixes the message with the runtime class name, so subclasses can be told apart in the
		// trace.
		log.trace("["+this.getClass().getName()+"] "+msg,1);
	}
	

}
