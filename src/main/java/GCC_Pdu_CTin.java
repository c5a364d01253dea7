/**
 * Carries a requester ID and a reason, written as an int and then a short and read back in that
 * order, with a fixed buffer size of 32.
 */
class GCC_Pdu_CTin extends GCC_Pdu {

    int requester_id;
    short reason;


    boolean encode(CByteStream bs) {
        bs.writeInt(requester_id);
        bs.writeShort(reason);
        return (true);
    }

    boolean decode(CByteStream bs) {
        requester_id = bs.readInt();
        reason = bs.readShort();
        return (true);
    }

    short calc_encode_buf_size() {
        return 32;
    }
}
