// CEUrq = Conference Eject User Request.
class GCC_Pdu_CEUrq extends GCC_Pdu {

    int user_to_eject;
    short reason;

    /**
     * Writes user_to_eject and then reason; decode reads the same order, so a change to one side
     * needs the same change to the other.
     */
    boolean encode(CByteStream bs) {
        bs.writeInt(user_to_eject);
        bs.writeShort(reason);
        return (true);
    }

    boolean decode(CByteStream bs) {
        user_to_eject = bs.readInt();
        reason = bs.readShort();
        return (true);
    }

    /**
     * Returns a fixed 32, not derived from the fields.
     */
    short calc_encode_buf_size() {
        return 32;
    }
}
