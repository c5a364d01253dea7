/**
 * Carries a single short reason, written and read with writeShort and readShort, with a fixed
 * buffer size of 32.
 */
class GCC_Pdu_CTrq extends GCC_Pdu {

    short reason;

    boolean encode(CByteStream bs) {
        bs.writeShort(reason);
        return (true);
    }

    boolean decode(CByteStream bs) {
        reason = bs.readShort();
        return (true);
    }

    short calc_encode_buf_size() {
        return 32;
    }
}
