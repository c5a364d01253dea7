/**
 * Carries a flag byte followed by a single GCC_Node_Record. The record is encoded with encode_nr
 * and decoded in place into the existing node with decode_nr. The constructor clears node_info and
 * its length. The size is 1 for the flag plus calc_nr_encode_size(node). on_mcs_pdu_destroy sets
 * node to null, so no encode, decode or sizing may follow it.
 */
class GCC_Pdu_CRUrq extends GCC_Pdu {

    byte flag;
    GCC_Node_Record node = new GCC_Node_Record();

    GCC_Pdu_CRUrq() {
        node.node_info = null;
        node.node_info_length = 0;
    }

    void on_mcs_pdu_destroy() {
        if (null != node) {
            node.node_info = null;
            node = null;
        }
        super.on_mcs_pdu_destroy();
    }

    boolean encode(CByteStream bs) {
        bs.writeByte(flag);
        encode_nr(bs, node);
        return (true);
    }

    boolean decode(CByteStream bs) {
        flag = bs.readByte();
        decode_nr(bs, node);
        return (true);
    }

    short calc_encode_buf_size() {
        return (short) (1 + calc_nr_encode_size(node));
    }

    public void DumpMsg(String msg) {
        log.trace("[" + getClass().getName() + "] " + msg, 1);
    }
}
