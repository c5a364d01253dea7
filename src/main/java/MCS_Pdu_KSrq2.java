//
// Same layout as MCS_Pdu_KSrq, preceded by a record_option byte.
//
public class MCS_Pdu_KSrq2 extends MCS_Pdu_KSrq
{
    /**
     * Written and read ahead of every inherited field.
     */
    byte        record_option;

    MCS_Pdu_KSrq2()
    {
        record_option = 0;
    }

    /**
     * Delegates to the parent, which releases any attached packet and drops data.
     */
    void on_mcs_pdu_destroy()
    {
        // put our released statement here if there is need
        super.on_mcs_pdu_destroy();
    }

    /**
     * The parent's encode cannot be reused, because record_option has to come before cache_handle
     * in the stream; everything after it matches the parent.
     */
    boolean encode(CByteStream os)
    {
        if ( ref_data_packet == null )
        {
            os.writeByte(record_option);
            os.writeInt(cache_handle);
            os.writeInt(group_id);
            os.writeShort(reserved);

            if (reserved == 0)
            {
                os.writeByte(segmentation);

                if((segmentation & 0xffffff80) == -128 )
                {
                    os.writeInt(whole_data_length);
                    os.writeInt(check_sum);
                }

                os.writeInt(data_length);

                if (data_length > 0)
                    os.writeBytes(data, 0, data_length);
            }
        }

        return true;
    }

    boolean decode(CByteStream is)
    {
        // Must stay first so that decode mirrors the byte order of encode.
        record_option = is.readByte();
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
        // Four more than the parent's base of 32, giving room for the leading record_option.
        return (short)(36+data_length);
    }
}
