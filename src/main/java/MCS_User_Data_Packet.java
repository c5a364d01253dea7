/**
 * Data packet that reassembles segmented send-data PDUs.
 */

public class MCS_User_Data_Packet extends T120_Data_Packet
      implements ARMMacro {

    /**
     * Sized to whole_data_length by the first appended segment; null means no segment has been
     * taken, which makes the next append start a new packet.
     */
    byte[] data = null;
    int data_length = 0;

    //optional user data
	byte[] opt_data = null;
	int opt_length = 0;

	int offset = 0;
	/**
	 * Set only by append_sdin_ex.
	 */
	int opt_offset;

    int check_sum = 0;

    //initiator
    int initiator = 0;
    //uniform
    boolean uniform = false;
    int dest_channel_id = 0;
    short priority = 3;

    //-----------------------------------------------------------------------
    //		   		   construction and destruction
    //-----------------------------------------------------------------------
    MCS_User_Data_Packet() {
        set_obj_key(new String("MCS_User_Data_Packet_" + this));
    }

    void on_t120_object_destroy() {
        data = null;
        super.on_t120_object_destroy();
    }

    //-----------------------------------------------------------------------
    //		   		   		  segment operations
    //-----------------------------------------------------------------------
    boolean append_sdin(MCS_Pdu_SDrq p_sdin) {
        // The first call sizes the buffer and records header fields from that PDU; later calls
        // only copy. With a whole length of 10, segments of 4, 4 and 2 move offset to 4, 8 and 10,
        // and a further 1-byte segment gives 11, which is over 10, so it returns false.
        if (data == null) { //new a buffer to push user datas
            if (p_sdin.whole_data_length < 0) {
                DumpMsg(
                        "MCS_User_Data_Packet::append_sdin error. INVALID_LENGTH:"
                        + p_sdin.whole_data_length);
                return false;
            }
            data = new byte[p_sdin.whole_data_length];
            if (data == null) {
                DumpMsg(
                        "MCS_User_Data_Packet::append_sdin error. MEMORY_FULL:"
                        + p_sdin.whole_data_length);
                return false;
            }
            data_length = p_sdin.whole_data_length;
            // The checksum is only stored here and is not checked against the data.
            check_sum = p_sdin.check_sum;
	    offset = 0;
            initiator = p_sdin.initiator;
            uniform = p_sdin.uniform;
            dest_channel_id = p_sdin.channel_id;
            priority = p_sdin.priority;
        }
        // Checked before copying, so a rejected segment leaves data and offset unchanged.
        if (offset + p_sdin.user_data.length > data_length) {
            DumpMsg(
                    "MCS_User_Data_Packet::append_sdin error. DATA_OVERFLOW:" +
                    data_length + "<" +
                    (offset + p_sdin.user_data.length));
            return false;
        }
        System.arraycopy(p_sdin.user_data.data, 0, data, offset,
                             p_sdin.user_data.length);
        offset += p_sdin.user_data.length;
        return true;
    }

    /**
     * A later segment belongs here when these four fields match the first one's; lengths and
     * checksum are not compared. Before any append, the fields hold their defaults, with priority
     * 3.
     */
    boolean is_child_sdin(MCS_Pdu_SDrq p_sdin) {
        return (p_sdin.uniform == uniform &&
                p_sdin.initiator == initiator &&
                p_sdin.channel_id == dest_channel_id &&
                p_sdin.priority == priority
                );
    }

    /**
     * Same flow as append_sdin, with a second buffer for optional data. Both bounds are checked
     * before either copy, so a rejected segment changes neither buffer.
     */
    boolean append_sdin_ex(MCS_Pdu_SDrq_Ex p_sdin_ex)
    {
        if ( null == p_sdin_ex )
        {
            return false;
        }
        if (data == null)//first segment to be stored, only init this time
        {
            if (p_sdin_ex.whole_data_length < 0 || p_sdin_ex.whole_opt_data_length < 0)
            {
                log.trace("MCS_User_Data_Packet::append_sdin_ex error. INVALID_LENGTH:" +
                        p_sdin_ex.whole_data_length + ", opt=" + p_sdin_ex.whole_opt_data_length, 0);
                return false;
            }
            data = new byte[p_sdin_ex.whole_data_length];
            if ( null == data )
            {
                log.trace("MCS_User_Data_Packet::append_sdin error. MEMORY_FULL:" + p_sdin_ex.whole_data_length);
                return false;
            }
            data_length = p_sdin_ex.whole_data_length;

            opt_data    = new byte[p_sdin_ex.whole_opt_data_length];
            opt_length  = p_sdin_ex.whole_opt_data_length;

            check_sum = p_sdin_ex.check_sum;

            offset     = 0;
            opt_offset = 0;

            initiator       = p_sdin_ex.initiator;
            uniform         = p_sdin_ex.uniform;
            dest_channel_id = p_sdin_ex.channel_id;
            priority        = p_sdin_ex.priority;
        }
        if (offset + p_sdin_ex.user_data.length > data_length) {
            log.trace("MCS_User_Data_Packet::append_sdin_ex error. DATA_OVERFLOW:" +
            data_length + "<" + (offset + p_sdin_ex.user_data.length) +
            ", data_length=" + data_length + ", offset=" + offset +
            ", sdin->user_data.length=" + p_sdin_ex.user_data.length, 0);
            return false;
        }
        if ( opt_offset + p_sdin_ex.opt_data.length > opt_length )
        {
            log.trace("MCS_User_Data_Packet::append_sdin_ex error. DATA_OVERFLOW:" +
                        opt_length + "<" + (opt_offset+ p_sdin_ex.opt_data.length ) +
                        ", opt_length=" + opt_length + ", opt_offset=" + opt_offset +
                        ", sdin.opt_data.length=" + p_sdin_ex.opt_data.length);
            return false;
        }
        // An empty or null part is skipped but still counts as success; offset < data_length also
        // skips copying when the buffer is full or has zero length.
        if(null != p_sdin_ex.user_data.data && p_sdin_ex.user_data.length > 0 && offset < data_length)
        {
            System.arraycopy(p_sdin_ex.user_data.data, 0, data, offset, p_sdin_ex.user_data.length );
            offset += p_sdin_ex.user_data.length;
        }
        if ( null != p_sdin_ex.opt_data.data && p_sdin_ex.opt_data.length > 0 && opt_offset < opt_length )
        {
               System.arraycopy( p_sdin_ex.opt_data.data, 0, opt_data, opt_offset, p_sdin_ex.opt_data.length );
               opt_offset += p_sdin_ex.opt_data.length;
        }
        return true;
    }

    /**
     * Uses the same four-field match as is_child_sdin, for extended segments.
     */
    boolean is_child_sdin_ex(MCS_Pdu_SDrq_Ex p_sdin_ex ) {
        return(  p_sdin_ex.uniform       == uniform &&
                p_sdin_ex.initiator      == initiator &&
                p_sdin_ex.channel_id     == dest_channel_id &&
                p_sdin_ex.priority       == priority
        );
    }

}
