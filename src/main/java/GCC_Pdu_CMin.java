/**
 * Carries a message between two node IDs. Encode writes both IDs and message_length, then
 * message_length bytes of message starting at message_offset, so a slice of a larger array can be
 * sent. Decode reads the bytes with readBytes into message and sets message_length from the array,
 * or 0 when it is null. The size is 32 plus message_length; for example, 100 bytes give 132.
 */
class GCC_Pdu_CMin extends GCC_Pdu {

    int from_node_id;
    int to_node_id;
    int message_length;
    byte[] message;

    int message_offset;

    GCC_Pdu_CMin() {

        message_offset = 0;
        message = null;
    }

    void on_mcs_pdu_destroy() {
        message = null;
        super.on_mcs_pdu_destroy();
    }

    boolean encode(CByteStream bs) {

        bs.writeInt(from_node_id);
        bs.writeInt(to_node_id);
        bs.writeInt(message_length);
        bs.writeBytes(message, message_offset, message_length);
        return (true);
    }

    boolean decode(CByteStream bs) {
        from_node_id = bs.readInt();
        to_node_id = bs.readInt();
        message = bs.readBytes();
        if (message == null) {
            message_length = 0;
        } else {
            message_length = message.length;
        }
        return (true);
    }

    short calc_encode_buf_size() {
        return (short) (32 + message_length);
    }
}
