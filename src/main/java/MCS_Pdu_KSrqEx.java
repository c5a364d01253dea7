/**
 * Encodes and decodes an extended cache request: initiator node, handle, group, request index,
 * cache id, an action and its option, a session key split into protocol type and id, a result code
 * and two reserved words. A body follows only when result is 0. It has the same shape as in
 * MCS_Pdu_KSrq: a segmentation byte, length and checksum words when that byte's top bit is set,
 * then a data length word and the data. With a reference data packet attached, encode writes
 * nothing, and on_mcs_pdu_destroy releases that reference.
 */
public class MCS_Pdu_KSrqEx extends MCS_Pdu implements ARMMacro
{
    int         initiator_node_id;
    int         cache_handle;
    int         group_id;
    short       result;

    GCC_Session_Key session_key;
    int         request_idx;
    int         cache_id;
    byte        cache_action;
    int         cache_action_opt;
    int         reserved1;
    int         reserved2;

    byte        segmentation;
    int         whole_data_length;
    int         check_sum;
    byte[]      data;
    int         data_length;

    boolean     need_delete_data;
    T120_Data_Packet ref_data_packet;

    MCS_Pdu_KSrqEx()
    {
        initiator_node_id = 0;
        result = 0;
        whole_data_length = 0;
        check_sum = 0;
        data = null;
        data_length = 0;
        need_delete_data = true;
        ref_data_packet=null;

        request_idx = 0;
        cache_id = 0;
        // cache_action and cache_action_opt default to 1; the other numeric fields start at 0.
        cache_action = 1;
        cache_action_opt = 1;
        // encode and decode both dereference session_key, so it is created here rather than on
        // demand.
        session_key = new GCC_Session_Key();
        session_key.application_protocol_type = 0;
        session_key.session_id = 0;
        reserved1 = 0;
        reserved2 = 0;
    }

    /**
     * Only the packet reference is released; data stays in place, unlike in MCS_Pdu_KSrq.
     */
    void on_mcs_pdu_destroy()
    {
        if(ref_data_packet!=null)
        {
            ref_data_packet.release_reference();
            ref_data_packet=null;
        }

    }

    void attach_ref_data_packet(T120_Data_Packet pkt)
    {
        ref_data_packet = pkt;
        ref_data_packet.add_reference();
    }

    public boolean encode(CByteStream os)
    {
        if ( ref_data_packet == null )
        {
            os.writeInt(initiator_node_id);
            os.writeInt(cache_handle);
            os.writeInt(group_id);
            os.writeInt(request_idx);
            os.writeInt(cache_id);
            os.writeByte(cache_action);
            os.writeInt(cache_action_opt);
            os.writeShort(session_key.application_protocol_type);
            os.writeInt(session_key.session_id);
            os.writeShort(result);
            os.writeInt(reserved1);
            os.writeInt(reserved2);

            // A nonzero result ends the PDU after reserved2. decode applies the same rule and
            // leaves segmentation and data untouched.
            if (result == 0)
            {
                os.writeByte(segmentation);

                // True only when segmentation's top bit is set, so that it reads as negative.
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

    public boolean decode(CByteStream is)
    {
        initiator_node_id = is.readInt();
        cache_handle = is.readInt();
        group_id = is.readInt();
        request_idx = is.readInt();
        cache_id = is.readInt();
        cache_action = is.readByte();
        cache_action_opt = is.readInt();
        session_key.application_protocol_type=is.readShort();
        session_key.session_id = is.readInt();
        result = is.readShort();
        reserved1 = is.readInt();
        reserved2 = is.readInt();

        if (result == 0)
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
                // A missing block becomes an empty array instead of null, so after any decode with
                // result 0, data is non-null.
                data = new byte[data_length];
            }
            else
            {
                data_length = data.length;
            }
        }

        return true;
    }

    public short calc_encode_buf_size()
    {
        // Fixed base of 64 plus the data length.
        return (short)(64+data_length);
    }
}
