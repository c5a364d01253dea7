class GCC_Pdu_CHArs extends GCC_Pdu {

    int recipient_node_id;
    short result;

    /**
     * The recipient node ID, then the result, as the other responses end in their result.
     */
    boolean encode(CByteStream bs) {
        bs.writeInt(recipient_node_id);
        bs.writeShort(result);
        return (true);
    }

    boolean decode(CByteStream bs) {
        recipient_node_id = bs.readInt();
        result = bs.readShort();
        return (true);
    }

    /**
     * Fixed size, since both fields have a fixed width.
     */
    short calc_encode_buf_size() {
        return 32;
    }
}
