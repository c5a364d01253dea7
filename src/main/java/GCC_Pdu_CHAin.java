/**
 * Carries one recipient node ID, written as a single int and read back by decode, with a fixed
 * buffer size of 32.
 */
class GCC_Pdu_CHAin extends GCC_Pdu {

    int recipient_node_id;

    boolean encode(CByteStream bs) {
        bs.writeInt(recipient_node_id);
        return (true);
    }

    boolean decode(CByteStream bs) {
        recipient_node_id = bs.readInt();
        return (true);
    }

    short calc_encode_buf_size() {
        return 32;
    }
}
