//
// Same layout as MCS_Pdu_SDrq, preceded by record_option and a session key.
// record_option_ex travels in the top byte of the session id.
//
public class MCS_Pdu_SDrq2 extends MCS_Pdu_SDrq
{
    /**
     * Leads the stream, ahead of the session fields and everything inherited.
     */
    byte        record_option;
    short       session_type;
    int         session_id;
    byte        record_option_ex;

    MCS_Pdu_SDrq2()
    {
        record_option = 0;
        session_type = (short)0;
        // record_option_ex keeps its default of 0.
        session_id = 0;
    }

    void on_mcs_pdu_destroy()
    {
        // put our released statement here if there is need
    }

    boolean encode(CByteStream os)
    {
        if ( ref_data_packet == null )
        {
            os.writeByte(record_option);
            os.writeShort(session_type);
            // record_option_ex fills the top byte and session_id keeps only its low 24 bits: ex 1
            // with id 0x123456 gives 0x01123456, and any higher bits of session_id are lost.
            os.writeInt((record_option_ex<<24)|(session_id & 0x00ffffff));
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

            // Same marker as the parent's, four bytes past the fixed header.
            head_end = os.tell() + 4;

            encode_ud(os, user_data);
        }

        return true;
    }

    boolean decode(CByteStream is)
    {

        record_option = is.readByte();
        session_type = is.readShort();
        int id = is.readInt();
        // Splits the word back apart: 0x01123456 gives record_option_ex 1 and session_id 0x123456.
        record_option_ex = (byte)(id>>24);
        session_id = id&0x00ffffff;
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
        if( ref_data_packet != null)
        {
            user_data.data = is.readBytes();
            if (user_data.data == null)
            {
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
        // Eight more than the parent's base of 24, covering the leading session header.
        return (short)(32 + user_data.length);
    }

}
