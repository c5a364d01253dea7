/**
 * Encodes a reply as a flag byte, result, initiator and requested ids, plus a channel id that is
 * written and read only when flag bit 0x80 is set.
 */
class MCS_Pdu_CJcf extends MCS_Pdu {

	byte	bit_mask;
	short	result;
	int		initiator;
	int		requested;
	int		CJcf_channel_id;
	
	public static final int CJcf_channelId_present = 0x80;

	MCS_Pdu_CJcf() {
		bit_mask = 0;
		result = 0;
		initiator = 0;
		requested = 0;
		CJcf_channel_id = 0;
	}

	boolean encode(CByteStream stream){
		stream.writeByte( bit_mask );
		stream.writeShort( result );
		stream.writeInt( initiator );
		stream.writeInt( requested );
		// The byte sign-extends: (byte)0x80 becomes -128, and -128 & 0x80 is still 0x80, so the
		// test holds.
		if ( (bit_mask & CJcf_channelId_present) == CJcf_channelId_present ) {
			stream.writeInt(CJcf_channel_id);
		}
		return true;
	}

	boolean decode(CByteStream stream) {
		bit_mask = stream.readByte();
		result = stream.readShort();
		initiator = stream.readInt();
		requested = stream.readInt();
		if ( (bit_mask & CJcf_channelId_present) == CJcf_channelId_present ) {
			CJcf_channel_id = stream.readInt();
		}
		return true;
	}

	short calc_encode_buf_size() {
		return( (short)31);
	}
}
