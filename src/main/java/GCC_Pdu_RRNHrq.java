/**
 * Encodes the initiator id, session key, result and a count, then that many GCC_NamedHandle
 * entries, each serialized by its own encode. decode reads the count and rebuilds the array,
 * leaving it null when the count is zero or negative. The buffer size is a 32 base plus each
 * entry's own size.
 */
public class GCC_Pdu_RRNHrq extends GCC_Pdu
{
    public boolean encode(CByteStream bs)
    {
        int i;

        bs.writeInt(initiater_ape_id);
        bs.writeShort(session_key.application_protocol_type);
        bs.writeInt(session_key.session_id);
        bs.writeShort(result);
        bs.writeShort(num_of_handles);

        // encode trusts num_of_handles, so name_handle_list must hold at least that many non-null
        // entries or encode throws.
        if(num_of_handles > 0)
        {
            for(i = 0; i < num_of_handles; i++)
            name_handle_list[i].encode(bs);
        }

        return true;
    }

    public boolean decode(CByteStream bs)
    {
        initiater_ape_id = bs.readInt();
        session_key.application_protocol_type = bs.readShort();
        session_key.session_id = bs.readInt();
        result = bs.readShort();
        num_of_handles = bs.readShort();
        if(num_of_handles > 0)
        {
            // Each decode allocates a fresh array, replacing any earlier list.
            name_handle_list = new GCC_NamedHandle[num_of_handles];
            for(short i = 0; i < num_of_handles; i++)
            {
                name_handle_list[i] = new GCC_NamedHandle();
                name_handle_list[i].decode(bs);
            }
        } else
        {
            // A non-positive count clears the list, but num_of_handles keeps the value that was
            // read, so it may be negative.
            name_handle_list = null;
        }
        return true;
    }

    public short calc_encode_buf_size()
    {
        // Two handles of 10 bytes each give 32 + 20 = 52; the loop reads num_of_handles entries,
        // so the list must match the count.
        short len = 32;
        for(short i = 0; i < num_of_handles; i++)
        len += name_handle_list[i].calc_encode_buf_size();

        return len;
    }

    int initiater_ape_id;
    GCC_Session_Key session_key;
    short num_of_handles;
	GCC_NamedHandle name_handle_list[];
   short result;

	/**
	 * Starts with zero ids, no handles and a fresh empty session key, so decode can fill the key
	 * directly.
	 */
	public GCC_Pdu_RRNHrq()
    {
		initiater_ape_id=0;
        session_key = new GCC_Session_Key();
        num_of_handles = 0;
        name_handle_list = null;
        result = 0;
    }
};
