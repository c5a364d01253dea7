/**
 * Encodes and decodes a PDU with a header (flags, ids, priority, segmentation byte), then a length
 * and checksum only when the segmentation high bit is set, then user data. With a T120_Data_Packet
 * attached, encode writes nothing and decode reads the payload with readBytes instead of
 * decode_ud.
 */
public class MCS_Pdu_SDrq_Flv extends MCS_Pdu implements ARMMacro
{
	boolean uniform;
	int initiator;
	int channel_id;
	short priority;
	int tag_flag;
	byte segmentation;
	MCS_User_Data user_data;
	int whole_data_length = 0;
	int check_sum = 0;
	int head_end;
	T120_Data_Packet ref_data_packet = null;
	

	MCS_Pdu_SDrq_Flv() 
	{
		tag_flag = 0;
		user_data = null;
		user_data = new MCS_User_Data();
		user_data.data = null;
		user_data.length = 0;
		head_end = 0;
	}

	boolean encode(CByteStream s) 
	{
		if(ref_data_packet == null) {
			s.writeBooleanZ(uniform);
			s.writeInt(initiator);
			s.writeInt(channel_id);
			s.writeShort(priority);
			s.writeInt(tag_flag);
			s.writeByte(segmentation);
			// high bit of the segmentation flag marks the first segment
			if((segmentation & 0xFFFFFF80) == 0xFFFFFF80) {
				// encode and decode must test the same bit so the two extra ints line up; e.g.
				// segmentation 0x80 (-128) matches, 0x40 does not.
				s.writeInt(whole_data_length);
				s.writeInt(check_sum);
			}
			
			// Records the stream offset just before encode_ud writes the payload, plus 4.
			head_end = s.tell() + 4;
			encode_ud(s, user_data);		
		}
		
		return true;
	}

    boolean decode(CByteStream s)
    {
    	uniform = s.readBooleanZ();
    	initiator = s.readInt();
    	channel_id = s.readInt();
    	priority = s.readShort();
    	tag_flag = s.readInt();
    	segmentation = s.readByte();
    	if((segmentation & 0xFFFFFF80) == 0xFFFFFF80) {
    		whole_data_length = s.readInt();
    		check_sum = s.readInt();
    	}

    	// The length comes from the array read here; a null read is logged and leaves length 0.
    	if(ref_data_packet != null) {
    		user_data.data = s.readBytes();
    		if(user_data.data == null) {
    			DumpMsg(getClass(),  " decode, Error to get user data");
	    		user_data.length = 0;
    		} else
 	    		user_data.length = user_data.data.length;
    	} else 
    		decode_ud(s, user_data);
		
        return true;
	}

    short calc_encode_buf_size()
    {
        return (short)(28 + user_data.length);
	}

    void attach_ref_data_packet(T120_Data_Packet ref)
    {
		ref_data_packet = ref;
		ref_data_packet.add_reference();
	}

    int alloc_data_buf(int dlen)
    {
		if(user_data.data != null)
			user_data.data = null;
		// Replaces the buffer with dlen zeroed bytes; user_data.length is not updated here.
		user_data.data = new byte[dlen];
		return 0;
	}
}
