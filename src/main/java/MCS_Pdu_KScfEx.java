/**
 * Serializes a fixed record of node, handle, request and cache identifiers, an action byte, a
 * result code and two reserved words. decode reads the fields in exactly the order encode writes
 * them, so any field added or moved must change in both places.
 */
public class MCS_Pdu_KScfEx extends MCS_Pdu
{
    int         initiator_node_id;
    int         cache_handle;
    int         request_idx;
    int         cache_id;
    byte        cache_action;
    short       result;
    int         reserved1;
    int         reserved2;

    public boolean encode(CByteStream os)
    {
        os.writeInt(initiator_node_id);
        os.writeInt(cache_handle);
        os.writeInt(request_idx);
        os.writeInt(cache_id);
        os.writeByte(cache_action);
        os.writeShort(result);
        os.writeInt(reserved1);
        os.writeInt(reserved2);

        return true;
    }

    public boolean decode(CByteStream is)
    {
        initiator_node_id = is.readInt();
        cache_handle = is.readInt();
        request_idx = is.readInt();
        cache_id = is.readInt();
        cache_action = is.readByte();
        result = is.readShort();
        reserved1 = is.readInt();
        reserved2 = is.readInt();

        return true;
    }

    public short calc_encode_buf_size()
    {
        // Fixed size that does not depend on any field value.
        return 32;
    }
}
