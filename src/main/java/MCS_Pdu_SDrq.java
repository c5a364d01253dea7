/**
 * Encodes and decodes a send-data request: uniform flag, initiator, channel, priority, and a
 * segmentation byte with optional whole-length and checksum words, then user data. Without a
 * reference data packet, user data goes through encode_ud and decode_ud. With one attached, encode
 * writes nothing, and decode reads the user data directly with readBytes. on_mcs_pdu_destroy
 * releases the packet reference and the user data buffer before calling the parent.
 */
public class MCS_Pdu_SDrq extends MCS_Pdu implements ARMMacro
{
    boolean     uniform;
    int         initiator;
    int         channel_id;
    short       priority;
    byte        segmentation;
    int         whole_data_length;
    int         check_sum;
    MCS_User_Data user_data;
    int         head_end;
    T120_Data_Packet ref_data_packet;

    MCS_Pdu_SDrq()
    {
        whole_data_length = 0;
        check_sum = 0;

        user_data = null;
        user_data = new MCS_User_Data();
        user_data.data = null;
        user_data.length = 0;
        head_end = 0;
        ref_data_packet = null;
    }

    void on_mcs_pdu_destroy()
    {
        if(ref_data_packet!=null)
        {
            ref_data_packet.release_reference();
            ref_data_packet=null;
        }
        if(user_data!=null)
        {
            user_data.releasebuffer();
            user_data = null;
        }
        super.on_mcs_pdu_destroy();
    }

    boolean encode(CByteStream os)
    {
        if ( ref_data_packet == null )
        {
            os.writeBooleanZ(uniform);
            os.writeInt(initiator);
            os.writeInt(channel_id);
            os.writeShort(priority);
            os.writeByte(segmentation);

            if((segmentation & 0xffffff80) == -128 )
            {
                os.writeInt(whole_data_length);
                os.writeInt(check_sum);
            }

            // Records the position four bytes past the end of the fixed header, taken before
            // encode_ud writes the user data.
            head_end = os.tell() + 4;

            encode_ud(os, user_data);
        }

        return true;
    }

    boolean decode(CByteStream is)
    {
        uniform = is.readBooleanZ();
        initiator = is.readInt();
        channel_id = is.readInt();
        priority = is.readShort();
        segmentation = is.readByte();

        if((segmentation & 0xffffff80) == -128 )
        {
            whole_data_length = is.readInt();
            check_sum = is.readInt();
        }
        // An attached packet switches decode to a direct readBytes of the user data instead of
        // decode_ud.
        if( ref_data_packet != null)
        {
            user_data.data = is.readBytes();
            if (user_data.data == null)
            {
                // A failed read is only logged and the length set to 0; decode still returns true.
                DumpMsg(this.getClass(), " decode, Error to get user data");
                user_data.length = 0;
            }
            else
            {
                user_data.length = user_data.data.length;
            }
        }
        else
        {
            decode_ud(is,  user_data);
        }

        return true;
    }

    short calc_encode_buf_size()
    {
        // 24 plus the user data length. user_data is null after on_mcs_pdu_destroy, so calling
        // this afterwards throws.
        return (short)(24+user_data.length);
    }

    void attach_ref_data_packet(T120_Data_Packet pkt)
    {
        ref_data_packet = pkt;
        ref_data_packet.add_reference();
    }

    /**
     * Replaces the data with a new zero-filled array of the given length and returns 0.
     * user_data.length is left unchanged for the caller to set.
     */
    int alloc_data_buf( int length )
    {
        if (user_data.data != null)
        {
            user_data.data = null;
        }
        user_data.data = new byte[length];
        return 0;
    }
}
