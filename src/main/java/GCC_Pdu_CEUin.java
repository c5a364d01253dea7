// CEUin = Conference Eject User Indication.
class GCC_Pdu_CEUin extends GCC_Pdu {

    int initiator_node_id;
    int user_to_eject;  // node ID
    short reason;
    int cookie;

    /**
     * Writes initiator_node_id, user_to_eject, reason and cookie in that order; decode reads them
     * back in the same order, so the two methods must change together.
     */
    boolean encode(CByteStream bs) {

        bs.writeInt(initiator_node_id);
        bs.writeInt(user_to_eject);
        bs.writeShort(reason);
        bs.writeInt(cookie);

        return (true);
    }

    boolean decode(CByteStream bs) {
        initiator_node_id = bs.readInt();
        user_to_eject = bs.readInt();
        reason = bs.readShort();
        cookie = bs.readInt();
        return (true);
    }

    /**
     * Returns a fixed 32 whatever the field values.
     */
    short calc_encode_buf_size() {
        return 32;
    }
}
