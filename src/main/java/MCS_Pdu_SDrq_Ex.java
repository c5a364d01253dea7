/*
 * Encodes and decodes a send-data request that carries a session header, channel fields, an
 * optional segmentation block with whole lengths and a checksum, and two blocks, user_data and
 * opt_data. encode_multi_cs packs a list of byte arrays into one such PDU. Its user_data is a
 * count word followed by each array and that array's byte sum, and its opt_data is a single zero
 * byte, which is what is_multi_pdu tests. decode_multi_cs checks a multi PDU's user_data against
 * check_sum and splits it into one new PDU per entry. While a T120_Data_Packet reference is
 * attached, encode and encode_head write nothing, and on_mcs_pdu_destroy releases either that
 * reference or the two data buffers.
 */
import java.util.Vector;

//
// SDRQ with user_data and opt_data; a one-byte opt_data of 0 marks a PDU
// that packs several user data blocks.
//
class  MCS_Pdu_SDrq_Ex extends MCS_Pdu implements ARMMacro
{
    byte        record_option;
    short       session_type;
    int         session_id;
    boolean     uniform;
    int         initiator;
    int         channel_id;
    short       priority;
    byte        segmentation;
    int         whole_data_length;
    /**
     * On the wire only when segmentation's top bit is set, between whole_data_length and
     * check_sum.
     */
    int         whole_opt_data_length;
    int         check_sum;
    MCS_User_Data   user_data;
    MCS_User_Data   opt_data;
    int         head_end;
    T120_Data_Packet ref_data_packet;

    public static final int MAX_SDRQEX_PACKETS_SIZE = 1024 * 8;

    /**
     * Both data holders are created here because encode, decode, is_multi_pdu and
     * calc_encode_buf_size dereference them without checks.
     */
    public MCS_Pdu_SDrq_Ex()
    {
        whole_data_length = 0;
        whole_opt_data_length = 0;
        check_sum = 0;

        user_data = new MCS_User_Data();
        user_data.data = null;
        user_data.length = 0;
        opt_data = new MCS_User_Data();
        opt_data.data = null;
        opt_data.length = 0;
        head_end = 0;

        record_option = 0;
        session_type = (short)0;
        session_id = 0;
        ref_data_packet = null;
    }

    /**
     * With a reference attached, only the reference is dropped and the data holders stay.
     * Otherwise both holders are released and nulled, after which calc_encode_buf_size and
     * is_multi_pdu would throw.
     */
    void on_mcs_pdu_destroy()
    {
        if(ref_data_packet!=null)
        {
            ref_data_packet.release_reference();
            ref_data_packet=null;
        }
        else
        {
            if(user_data!=null)
            {
                user_data.releasebuffer();
                user_data=null;
            }
            if(opt_data!=null)
            {
                opt_data.releasebuffer();
                opt_data=null;
            }
        }


    }

    /**
     * Writes the value into a 4-byte buffer and adds its bytes as unsigned 0 to 255, so the result
     * lies in 0 to 1020 and does not depend on byte order: 3 gives 3, 256 gives 1, and -1 gives
     * 1020.
     */
    static int check_sum_int(int value)
    {
        int ret = 0;
        byte[] buffer = new byte[4];
        CByteStream os = new CByteStream(buffer, 0);
        os.writeInt(value);

        for(int i = 0; i < 4; i++)
        {
            ret += buffer[i] & 0x00ff;
        }

        return ret;
    }

    /**
     * Sums bytes as unsigned values over offset to offset+length, for example {0xFF, 0x01} gives
     * 256; null data gives 0 with a warning.
     */
    static int check_sum_bytes(byte[] data, int length, int offset)
    {
        int   ret = 0;

        if (data == null)
        {
            log.trace("WARNING: check_sum_bytes(), data == null", 0);
            return 0;
        }

        // The range is clipped to the array end: with 10 bytes, offset 2 and length 20, only 8
        // bytes are summed.
        if (offset + length > data.length)
            length = data.length - offset;

        for(int i = offset; i < offset + length; i++)
            ret += (data[i] & 0x00ff);

        return ret;
    }

    /**
     * Compared with MCS_Pdu_SDrq, the segmentation block has an extra whole_opt_data_length word,
     * and opt_data follows user_data.
     */
    boolean encode(CByteStream os)
    {
        if ( ref_data_packet == null )
        {
            os.writeByte(record_option);
            os.writeShort(session_type);
            os.writeInt(session_id);
            os.writeBooleanZ(uniform);
            os.writeInt(initiator);
            os.writeInt(channel_id);
            os.writeShort(priority);
            os.writeByte(segmentation);

            if((segmentation & 0xffffff80) == -128 )
            {
                os.writeInt(whole_data_length);
                os.writeInt(whole_opt_data_length);
                os.writeInt(check_sum);
            }

            // Four bytes past the fixed header, taken before the blocks are written.
            head_end = os.tell() + 4;

            encode_ud(os, user_data);
            encode_ud(os, opt_data);
        }

        return true;
    }

    /**
     * Same layout as encode, but it ignores ref_data_packet and does not set head_end, so it
     * writes even when a packet is attached.
     */
    boolean encode_pdu(CByteStream os)
    {
        os.writeByte(record_option);
        os.writeShort(session_type);
        os.writeInt(session_id);
        os.writeBooleanZ(uniform);
        os.writeInt(initiator);
        os.writeInt(channel_id);
        os.writeShort(priority);
        os.writeByte(segmentation);

        if((segmentation & 0xffffff80) == -128 )
        {
            os.writeInt(whole_data_length);
            os.writeInt(whole_opt_data_length);
            os.writeInt(check_sum);
        }

        encode_ud(os, user_data);
        encode_ud(os, opt_data);

        return true;
    }

    /**
     * The list must arrive empty. On success it holds one new PDU per entry, each carrying a
     * reference added here for the caller to release. Every failure found after parsing starts
     * releases those PDUs and clears the list.
     */
    boolean decode_multi_cs(Vector sdrqex_packet_list)
    {
        int                 num;

        CByteStream         is;

        if ( sdrqex_packet_list.size() != 0 )
        {
            log.trace("WARNING: decode_nmulti(), sdrqex_packet_list.size() != 0", 0);
            return false;
        }

        if (!is_multi_pdu() || user_data.data == null)
        {
            log.trace("WARNING: decode_multi(), not multi pdu !", 0);
            return false;
        }

        if (user_data.data == null)
        {
            log.trace("WARNING: decode_multi(), user_data.data == null", 0);
            return false;
        }

        // check_sum must equal the unsigned byte sum of the whole user_data block, count word and
        // sum words included, which is how encode_multi_cs accumulates it.
        if (check_sum_bytes(user_data.data, user_data.length, 0) != check_sum)
        {
            log.trace("WARNING: check sum not correct !", 0);
            return false;
        }

        is = new CByteStream(user_data.data, 0);

        // A count that is zero or negative skips the loop and leaves only the 4-byte count
        // consumed, so the end check passes only if user_data is exactly 4 bytes long.
        num = is.readInt();
        for( int i = 0; i < num; ++i)
        {
            byte[] ud = is.readBytes();
            // The opt block is read only when the user block was read.
            byte[] od = (ud == null) ? null : is.readBytes();
            // A position beyond user_data.length means the entry's blocks ran past the declared
            // data.
            if (ud == null || od == null || is.tell() > user_data.length)
            {
                log.trace("WARNING: decode_multi(), incomplete packet " + i + " of " + num, 0);
                release_packet_list(sdrqex_packet_list);
                return false;
            }

            MCS_Pdu_SDrq_Ex o_sdrqex = new MCS_Pdu_SDrq_Ex();
            // This reference is the one release_packet_list gives back on failure, or that the
            // caller owns on success.
            o_sdrqex.add_reference();

            o_sdrqex.record_option = this.record_option;
            o_sdrqex.session_type = this.session_type;
            o_sdrqex.session_id = this.session_id;
            o_sdrqex.uniform = this.uniform;
            o_sdrqex.initiator = this.initiator;
            o_sdrqex.channel_id = this.channel_id;
            o_sdrqex.priority = this.priority;
            o_sdrqex.segmentation = this.segmentation;

            // Each child's whole lengths are taken from its own blocks, not from this PDU's
            // segmentation fields.
            o_sdrqex.user_data.data = ud;
            o_sdrqex.user_data.length = o_sdrqex.user_data.data.length;

            o_sdrqex.opt_data.data = od;
            o_sdrqex.opt_data.length = o_sdrqex.opt_data.data.length;

            o_sdrqex.whole_data_length = o_sdrqex.user_data.length;
            o_sdrqex.whole_opt_data_length = o_sdrqex.opt_data.length;
            // Each child's check_sum is the word that follows its blocks; it is not recomputed
            // here.
            o_sdrqex.check_sum = is.readInt();

            sdrqex_packet_list.add(o_sdrqex);
        }

        // user_data must be consumed exactly. Trailing bytes, or a final sum word that overran,
        // fail the whole split.
        if (is.tell() != user_data.length)
        {
            log.trace("WARNING: decode_multi(), is.tell()!=user_data.length !!! is.tell()=" + is.tell() +
                      ", user_data.length=" + user_data.length, 0);

            release_packet_list(sdrqex_packet_list);
            return false;
        }
        return true;
    }

    /**
     * Every element must be an MCS_Pdu_SDrq_Ex, or the cast throws; one reference is released per
     * element before the list is emptied.
     */
    private static void release_packet_list(Vector sdrqex_packet_list)
    {
        for (int i = 0; i < sdrqex_packet_list.size(); ++i)
        {
            MCS_Pdu_SDrq_Ex o_sdrqex = (MCS_Pdu_SDrq_Ex) sdrqex_packet_list.get(i);
            o_sdrqex.release_reference();
        }

        sdrqex_packet_list.clear();
    }

    /**
     * True only when opt_data is exactly one byte and that byte is 0: {0} gives true, while {5} or
     * a two-byte block gives false.
     */
    boolean is_multi_pdu()
    {
        if(opt_data.length == 1 && opt_data.data != null)
        {
            if(opt_data.data[0] == 0)
                return true;
        }
        return false;
    }

    /**
     * Elements of sdrqex_packet_list must be byte arrays whose lengths add up to packets_size.
     * Returns null if the buffer cannot be allocated or an element is null; otherwise the result
     * holds the only remaining reference to the packet buffer.
     */
    static MCS_Pdu_SDrq_Ex encode_multi_cs(MCS_Pdu_SDrq_Ex_Head hdr,
                                        Vector sdrqex_packet_list,
                    int packets_size,
                    short mcs_type)
    {
        MCS_Pdu_SDrq_Ex  o_sdrqex = null;

        int         os_offset;

        byte[]              nm_packet_buf = null;
        T120_Data_Packet    nm_packet = null;
        CByteStream         os = null;
        int         scan_offset;
        int         os_length;

        o_sdrqex = new MCS_Pdu_SDrq_Ex();

        // Copy The header and assign some value
        //
        o_sdrqex.record_option = hdr.record_option;
        // hdr.segmentation needs its top bit set, as MCS_Pdu_SDrq_Ex_Head's default has, so that
        // encode_head ends with the check_sum word that os_offset points at.
        o_sdrqex.session_type = hdr.session_type;
        o_sdrqex.session_id = hdr.session_id;
        o_sdrqex.uniform = hdr.uniform;
        o_sdrqex.initiator = hdr.initiator;
        o_sdrqex.channel_id = hdr.channel_id;
        o_sdrqex.priority = hdr.priority;
        o_sdrqex.segmentation = hdr.segmentation;


        // Count word, packets_size bytes of blocks and a 4-byte sum per block: 3 blocks with
        // packets_size 100 give 4+100+12 = 116. It must match what the loop writes, since the head
        // carries it as whole_data_length.
        o_sdrqex.user_data.length = 4 + packets_size+sdrqex_packet_list.size()*4;

        // A one-byte opt_data holding 0 is the marker is_multi_pdu tests.
        o_sdrqex.opt_data.length =  1;

        o_sdrqex.whole_data_length = o_sdrqex.user_data.length;
        o_sdrqex.whole_opt_data_length = o_sdrqex.opt_data.length;
        o_sdrqex.check_sum=0;

        nm_packet = new T120_Data_Packet(  );
        nm_packet.add_reference();

        // The size comes from the lengths set above, before any data array exists.
        if (nm_packet.alloc_buffer(o_sdrqex.calc_encode_buf_size()) == null)
        {
            nm_packet.release_reference();
            log.trace("flush_sdrqex_packets failed : MEMORY_FULL", 0);
            return null;
        }

        nm_packet_buf = nm_packet.get_packet_buffer();

        os = new CByteStream(nm_packet_buf,0);

        // The type short comes before the head, so every later offset counts it.
        os.writeShort(mcs_type);

        o_sdrqex.encode_head(os);

        // check_sum is the last field of the head; it is patched once the body is written
        os_offset = os.tell() - 4;
        // The length word is written directly because the blocks are streamed one by one below
        // rather than through encode_ud.
        os.writeInt(o_sdrqex.user_data.length);

        // Start of the user_data contents, used later to copy them out of the buffer.
        int usedata_offset = os.tell();
        // Encode the user data
        //
        {
            {
                int                 block_sum;
                os.writeInt(sdrqex_packet_list.size());
                // The running sum ends up equal to the byte sum of user_data. With one block
                // {1,2}: 1 for the count word, plus block_sum 3, plus 3 for its sum word, gives 7,
                // which matches the bytes 0,0,0,1,1,2,0,0,0,3.
                o_sdrqex.check_sum += check_sum_int(sdrqex_packet_list.size());
                for (int i = 0; i < sdrqex_packet_list.size(); ++i)
                {
                    byte[] data=(byte[])sdrqex_packet_list.get(i);
                    // A null element drops the creation reference, so no buffer stays held.
                    if(data==null) { nm_packet.release_reference(); return null; }
                    os.writeBytes(data,0,data.length);
                    block_sum = check_sum_bytes(data, data.length, 0);
                    os.writeInt(block_sum);
                    o_sdrqex.check_sum+=check_sum_int(block_sum);
                    o_sdrqex.check_sum+=block_sum;
                }
            }

            // Write the opt_data
            //
            os.writeInt(o_sdrqex.opt_data.length);

            // This byte makes the result a multi PDU.
            os.writeByte((byte)0);

            scan_offset = os.tell();
        }

        // Seeks back to patch check_sum now that the body is summed, then returns to the end.
        os.seek(os_offset);
        os.writeInt(o_sdrqex.check_sum);

        os.seek(scan_offset);
        // Writing began at offset 0, so the end position is also the total encoded length.
        os_length = scan_offset;
        {
            nm_packet.set_packet_offset(0);
            nm_packet.set_packet_length(os_length);
            // attach adds a reference and the release before return drops the creation one,
            // leaving this PDU as the packet's only holder.
            o_sdrqex.attach_ref_data_packet(nm_packet);
            // pdu receives its own copy of the encoded bytes.
            o_sdrqex.pdu = new CTpPdu();
            o_sdrqex.pdu.alloc_buffer(os_length);
            System.arraycopy(nm_packet.get_packet_buffer(),0,o_sdrqex.pdu.get_packet_buffer(),0,os_length);
            // user_data gets a copy of the packed contents that starts at usedata_offset.
            o_sdrqex.user_data.data= new byte[o_sdrqex.user_data.length];
            System.arraycopy(nm_packet.get_packet_buffer(),usedata_offset,o_sdrqex.user_data.data,0,o_sdrqex.user_data.length);

            o_sdrqex.opt_data.data= new byte[o_sdrqex.opt_data.length];
            // The opt byte follows its 4-byte length word.
            System.arraycopy(nm_packet.get_packet_buffer(),usedata_offset+o_sdrqex.user_data.length+4,o_sdrqex.opt_data.data,0,o_sdrqex.opt_data.length);
        }
        nm_packet.release_reference();
        return o_sdrqex;
    }

    boolean encode_head(CByteStream os)
    {
        if ( ref_data_packet == null )
        {
            os.writeByte(record_option);
            os.writeShort(session_type);
            os.writeInt(session_id);
            os.writeBooleanZ(uniform);
            os.writeInt(initiator);
            os.writeInt(channel_id);
            os.writeShort(priority);
            os.writeByte(segmentation);

            if((segmentation & 0xffffff80) == -128 )
            {
                os.writeInt(whole_data_length);
                os.writeInt(whole_opt_data_length);
                os.writeInt(check_sum);
            }

            head_end = os.tell() + 4;
        }

        return true;
    }

    /**
     * When the top bit is set, the segmentation block is three words. With a packet attached, both
     * blocks are read directly with readBytes, and a failed read is logged, its length set to 0,
     * and decode still returns true.
     */
    boolean decode(CByteStream is)
    {
        record_option = is.readByte();
        session_type = is.readShort();
        session_id = is.readInt();
        uniform = is.readBooleanZ();
        initiator = is.readInt();
        channel_id = is.readInt();
        priority = is.readShort();
        segmentation = is.readByte();

        if((segmentation & 0xffffff80) == -128 )
        {
            whole_data_length = is.readInt();
            whole_opt_data_length = is.readInt();
            check_sum = is.readInt();
        }

        if( ref_data_packet != null)
        {
            user_data.data = is.readBytes();
            if (user_data.data == null)
            {
                DumpMsg(this.getClass(), " decode, Error to get user data");
                user_data.length = 0;
            }
            else
            {
                user_data.length = user_data.data.length;
            }

            opt_data.data = is.readBytes();
            if (opt_data.data == null)
            {
                DumpMsg(this.getClass(), " decode, Error to get opt data");
                opt_data.length = 0;
            }
            else
            {
                opt_data.length = opt_data.data.length;
            }
        }
        else
        {
            decode_ud(is,  user_data);
            decode_ud(is,  opt_data);
        }

        return true;
    }

    /**
     * Needs both data holders non-null; the extra 4 sits between the two block lengths.
     */
    short calc_encode_buf_size()
    {
        return (short)(37 + user_data.length + 4 + opt_data.length);
    }

    void attach_ref_data_packet(T120_Data_Packet pkt)
    {
        ref_data_packet = pkt;
        ref_data_packet.add_reference();
    }
}
