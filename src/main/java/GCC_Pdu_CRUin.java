/*
 * Builds and parses a node-record update: a refresh flag, an MCU node ID, a total local node
 * count, and three lists of GCC_Node_Record for added, removed and modified nodes. Encode writes
 * the header fields, then each list as a short count followed by its records through encode_nr.
 * Decode reads the same sequence, making a new record for each entry, filling it with decode_nr
 * and appending it to the matching list, and logs the counts through DumpMsg. on_mcs_pdu_destroy
 * nulls all three lists, so no encode, decode or sizing may follow it.
 */
import java.util.Vector;

class GCC_Pdu_CRUin extends GCC_Pdu {

    byte refresh_flag;
    int mcu_node_id;
    short num_of_total_local_nodes;
    /**
     * The Vectors are untyped, so each element is cast to GCC_Node_Record when it is encoded or
     * sized.
     */
    Vector added_node_rec_list = new Vector();
    /* GCC_Node_Record */
    Vector removed_node_rec_list = new Vector();
    Vector modified_node_rec_list = new Vector();

    void on_mcs_pdu_destroy() {
        added_node_rec_list = null;
        removed_node_rec_list = null;
        modified_node_rec_list = null;
        super.on_mcs_pdu_destroy();
    }

    boolean encode(CByteStream bs) {
        short ii;

        bs.writeByte(refresh_flag);
        bs.writeInt(mcu_node_id);
        bs.writeShort(num_of_total_local_nodes);

        // The size is cast to short, so a list must stay within the short range for the written
        // count to match the records that follow it.
        bs.writeShort((short) added_node_rec_list.size());
        for (ii = 0; ii < added_node_rec_list.size(); ii++) {
            encode_nr(bs, (GCC_Node_Record) added_node_rec_list.elementAt(ii));
        }

        bs.writeShort((short) removed_node_rec_list.size());
        for (ii = 0; ii < removed_node_rec_list.size(); ii++) {
            encode_nr(bs, (GCC_Node_Record) removed_node_rec_list.elementAt(ii));
        }

        bs.writeShort((short) modified_node_rec_list.size());
        for (ii = 0; ii < modified_node_rec_list.size(); ii++) {
            encode_nr(bs, (GCC_Node_Record) modified_node_rec_list.elementAt(ii));
        }

        return (true);
    }

    boolean decode(CByteStream bs) {
        short ii;

        refresh_flag = bs.readByte();

        mcu_node_id = bs.readInt();
        num_of_total_local_nodes = bs.readShort();

        DumpMsg("total node=" + num_of_total_local_nodes);

        //added_node_record_list
        short added_count = 0;
        // Decode must read the three lists in the same order encode writes them: added, then
        // removed, then modified.
        added_count = bs.readShort();
        DumpMsg("add node=" + added_count);
        // A negative count read from the stream makes the loop run zero times, which leaves the
        // list unchanged.
        for (ii = 0; ii < added_count; ii++) {
            GCC_Node_Record nr = new GCC_Node_Record();
            nr.node_info = null;
            decode_nr(bs, nr);
            // Records are appended, so entries already in the list stay ahead of the decoded ones;
            // decoding twice into one instance adds to the lists instead of replacing them.
            added_node_rec_list.addElement(nr);
        }

        //removed_node_record_list
        short removed_count = 0;
        removed_count = bs.readShort();
        DumpMsg("remove node=" + removed_count);
        for (ii = 0; ii < removed_count; ii++) {
            GCC_Node_Record nr = new GCC_Node_Record();
            nr.node_info = null;
            decode_nr(bs, nr);
            removed_node_rec_list.addElement(nr);
        }

        //modified_node_record_list
        short modi_count = 0;
        modi_count = bs.readShort();
        DumpMsg("modify node=" + modi_count);
        for (ii = 0; ii < modi_count; ii++) {
            GCC_Node_Record nr = new GCC_Node_Record();
            nr.node_info = null;
            decode_nr(bs, nr);
            modified_node_rec_list.addElement(nr);
        }
        return true;
    }

    short calc_encode_buf_size() {

        // Starts from a fixed 32 and adds calc_nr_encode_size for every record in all three lists.
        // For example, two added records of 20 and one removed record of 15 give 32+40+15 = 87.
        // The running total is a short.
        short temp_size = 32;
        for (int ii = 0; ii < added_node_rec_list.size(); ii++) {
            temp_size += calc_nr_encode_size((GCC_Node_Record) added_node_rec_list.elementAt(ii));
        }
        for (int ii = 0; ii < removed_node_rec_list.size(); ii++) {
            temp_size += calc_nr_encode_size((GCC_Node_Record) removed_node_rec_list.elementAt(ii));
        }
        for (int ii = 0; ii < modified_node_rec_list.size(); ii++) {
            temp_size += calc_nr_encode_size((GCC_Node_Record) modified_node_rec_list.elementAt(ii));
        }
        return temp_size;
    }

    /**
     * Prefixes the message with the runtime class name, so subclasses such as GCC_Pdu_CRUin2 log
     * under their own name, and passes it to log.trace with the argument 1.
     */
    public void DumpMsg(String msg) {
        log.trace("[" + getClass().getName() + "] " + msg, 1);
    }
}
