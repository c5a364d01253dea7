// CEUrs = Conference Eject User Response.
class GCC_Pdu_CEUrs extends GCC_Pdu {

    int user_to_eject;
    short result;

    /**
     * Writes user_to_eject and then result; decode reads them back in this order.
     */
    boolean encode(CByteStream bs) {
        bs.writeInt(user_to_eject);
        bs.writeShort(result);
        return (true);
    }

    boolean decode(CByteStream bs) {
        user_to_eject = bs.readInt();
        result = bs.readShort();
        return (true);
    }

    /**
     * Returns a fixed 32 whatever the field values.
     */
    short calc_encode_buf_size() {
        return 32;
    }
}
