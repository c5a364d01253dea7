/**
 * Carries an initiator and a recipient node ID, written and read as two ints in that order, with a
 * fixed buffer size of 32; GCC_Pdu_CHArq_Ex builds on this layout.
 */
class GCC_Pdu_CHArq extends GCC_Pdu {

    int initiator_node_id;
    int recipient_node_id;

    boolean encode(CByteStream bs) {
        bs.writeInt(initiator_node_id);
        bs.writeInt(recipient_node_id);
        return (true);
    }

    boolean decode(CByteStream bs) {
        initiator_node_id = bs.readInt();
        recipient_node_id = bs.readInt();
        return (true);
    }

    short calc_encode_buf_size() {
        return 32;
    }
}
