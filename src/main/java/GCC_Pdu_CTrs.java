/**
 * Carries a single short result code, written and read as one short, with a fixed buffer size of
 * 32.
 */
class GCC_Pdu_CTrs extends GCC_Pdu {

    short result;

    boolean encode(CByteStream bs) {
        bs.writeShort(result);
        return (true);
    }

    boolean decode(CByteStream bs) {
        result = bs.readShort();
        return (true);
    }

    short calc_encode_buf_size() {
        return 32;
    }
}
