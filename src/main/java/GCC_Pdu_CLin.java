/**
 * Carries one lock state, written with writeBooleanZ and read with readBooleanZ, with a fixed
 * buffer size of 32.
 */
class GCC_Pdu_CLin extends GCC_Pdu {

    boolean is_locked;

    boolean encode(CByteStream bs) {
        bs.writeBooleanZ(is_locked);
        return (true);
    }

    boolean decode(CByteStream bs) {
        is_locked = bs.readBooleanZ();
        return (true);
    }

    short calc_encode_buf_size() {
        return 32;
    }
}
