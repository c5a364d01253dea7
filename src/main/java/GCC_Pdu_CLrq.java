/**
 * Carries one lock request flag, written with writeBooleanZ and read with readBooleanZ, with a
 * fixed buffer size of 32.
 */
class GCC_Pdu_CLrq extends GCC_Pdu {

    boolean lock;


    boolean encode(CByteStream bs) {
        bs.writeBooleanZ(lock);
        return (true);
    }

    boolean decode(CByteStream bs) {
        lock = bs.readBooleanZ();
        return (true);
    }

    short calc_encode_buf_size() {
        return 32;
    }
}
