/**
 * Encodes and decodes a cache request made of a handle, a group id, a reserved short that decides
 * whether a body follows, an optional segmentation header and a data block. When a reference data
 * packet is attached, encode writes nothing and still returns true. decode always reads.
 * on_mcs_pdu_destroy releases the reference taken by attach_ref_data_packet and drops the data
 * array.
 */
public class MCS_Pdu_KSrq extends MCS_Pdu implements ARMMacro
{
    int         cache_handle;
    int         group_id;
    short       reserved;
    byte        segmentation;
    int         whole_data_length;
    int         check_sum;
    byte[]      data;
    int         data_length;

    boolean     need_delete_data;
    T120_Data_Packet ref_data_packet;

    MCS_Pdu_KSrq()
    {
        reserved = 0;
        whole_data_length = 0;
        check_sum = 0;
        data = null;
        data_length = 0;
        need_delete_data = true;
        ref_data_packet=null;
    }

    boolean encode(CByteStream os)
    {
        if ( ref_data_packet == null )
        {
            os.writeInt(cache_handle);
            os.writeInt(group_id);
            os.writeShort(reserved);

            // A nonzero reserved ends the PDU here; decode does the same, so segmentation and data
            // keep their previous values.
            if (reserved == 0)
            {
                os.writeByte(segmentation);

                // The sign-extended byte masked with 0xffffff80 equals -128 exactly when its top
                // bit is set: 0xC0 gives 0xFFFFFFC0 & 0xFFFFFF80 = -128, so both words are
                // written, while 0x40 gives 0 and they are skipped.
                if((segmentation & 0xffffff80) == -128 )
                {
                    os.writeInt(whole_data_length);
                    os.writeInt(check_sum);
                }

                // The length word is written even for an empty block. decode reads the block back
                // with readBytes and takes data_length from the array, using 0 when it gets null.
                os.writeInt(data_length);

                if (data_length > 0)
                    os.writeBytes(data, 0, data_length);
            }
        }

        return true;
    }

    boolean decode(CByteStream is)
    {
        cache_handle = is.readInt();
        group_id = is.readInt();
        reserved = is.readShort();

        if (reserved == 0)
        {
            segmentation = is.readByte();
            if((segmentation & 0xffffff80) == -128 )
            {
                whole_data_length = is.readInt();
                check_sum = is.readInt();
            }

            data = is.readBytes();
	    if (data == null)
	    {
		data_length = 0;
	    }
	    else
	    {
		data_length = data.length;
	    }
	}
        return true;
    }

    short calc_encode_buf_size()
    {
        return (short)(32+data_length);
    }

    void on_mcs_pdu_destroy()
    {
        if(ref_data_packet!=null)
        {
            ref_data_packet.release_reference();
            ref_data_packet=null;
        }

        if(data!=null)
            data=null;

    }

    void attach_ref_data_packet(T120_Data_Packet pkt)
    {
        ref_data_packet = pkt;
        // pkt must be non-null; the reference added here is the one on_mcs_pdu_destroy releases.
        ref_data_packet.add_reference();
    }
}
