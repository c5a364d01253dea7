/*
 * Connects one local user to its domain: requests for channels, tokens, caches and flow control
 * are passed to the domain, and outgoing data is cut into segmented send-data PDUs. Built packets
 * go to the domain at once, or, when local buffering is on, wait in four priority queues whose
 * byte total is checked against max_buffer_size_o to drive flow control. Extended sends can be
 * gathered into sdrqex_packet_list under one shared header and later flushed as a single multi
 * PDU. pump_out takes each packet returned by front for indices 0 to 3, dispatches it by PDU
 * choice to a handler, and the handlers rebuild segmented data in user_packet_list, check byte-sum
 * checksums, decrypt where needed and call user_sap_sink. The PKI flags decide, per send, whether
 * the payload is encrypted before it is segmented.
 */
import java.util.Vector;

/**
 * One instance serves one user_id in one domain. The request methods check domain first, because
 * close and user_detach_request set it to null; after that they return MCS_ERROR_NO_SUCH_DOMAIN
 * without forwarding anything.
 */
public class MCS_Local_User extends MCS_User_SAP implements ARMMacro {
    /**
     * Set in the constructor and cleared by close and user_detach_request. Besides forwarding
     * requests, it is the source of encryption, decryption, the AES key and the PKI-conference
     * test used below.
     */
    MCS_Domain domain;
    /**
     * Written as the initiator of every send-data PDU built here, stamped on the batch header, and
     * used as initiator_id of the application-sharing ack request.
     */
    int        user_id;

    /**
     * Receives every indication and confirm. close and user_detach_request null it. pump_out
     * dispatches a packet only while it is non-null, but still pops and releases the packet when
     * it is null.
     */
    MCS_User_SAP_Sink user_sap_sink;
    /**
     * Holds Short token ids. handle_token_cfm keeps it current, and pop_front_holding_token_id
     * takes entries from the front.
     */
    Vector holding_token_list = new Vector();
    /**
     * Incoming segmented data still being rebuilt. Each entry holds one reference, taken by
     * add_user_packet and dropped by remove_user_packet, handle_ffrq or close.
     */
    Vector user_packet_list   = new Vector();

    /**
     * Fixed by the constructor from node_type. It chooses between queuing packets in out_packets_o
     * and handing them straight to the domain, and it gates every overflow check against
     * max_buffer_size_o.
     */
    boolean enable_local_buffer;
    /**
     * Set when a prepare step rejects data for overflow. It is cleared, and
     * on_flow_control_send_ready fired, only once the buffered total drops below max_buffer_size_o
     * minus 1024.
     */
    boolean out_packets_full_flag;
    /**
     * One queue per priority. Priority values index this array directly, so a priority outside 0
     * to 3 throws ArrayIndexOutOfBoundsException in push_back_o, pop_front_o, front_o and the
     * per-priority flush.
     */
    Vector[] out_packets_o = new Vector[4];
    /**
     * Running sum of get_packet_length over all queued outgoing packets. push_back_o adds,
     * pop_front_o and both flushes subtract, and close sets it back to 0.
     */
    int      buffered_packet_size_o;
    /**
     * 0 means no limit: each overflow test begins with max_buffer_size_o != 0. flow_control_set
     * changes it.
     */
    int      max_buffer_size_o;

    /**
     * Each element is a byte array written by add_sdrqex_packets in the form: int data length,
     * data bytes, int opt length, opt bytes. flush_sdrqex_packets reads it back.
     */
    Vector sdrqex_packet_list = new Vector();
    /**
     * Total byte length of the batched elements, 8 header bytes plus both payloads for each. Data
     * of 100 and 20 bytes adds 128. It is compared against 8192 to decide whether more data joins
     * the batch.
     */
    int sdrqex_packets_size;
    /**
     * Header shared by every batched element: it is filled when the first element goes into an
     * empty list, and later elements must match its uniform flag, channel and priority.
     */
    MCS_Pdu_SDrq_Ex_Head sdrqex_list_head = new MCS_Pdu_SDrq_Ex_Head();
    /**
     * Records the priority of the most recent extended send request.
     */
    short last_send_ex_priority;

    /**
     * record_flag collects the low byte given to Set_NBR_Record_Flag. When non-zero,
     * prepare_send_data builds the record-capable SDrq2 PDU, and bit 0x08 keeps data out of the
     * extended batch. record_option_ex collects the bits above the low byte.
     */
    byte record_flag, record_option_ex = 0;
    /**
     * Starts at -1. It is copied into SDrq2, extended PDUs, the batch header and cache requests,
     * and it gates the application-sharing ack.
     */
    short session_type;
    /**
     * Copied into outgoing PDUs along with session_type, and used as destination_id of the ack
     * request.
     */
    int session_id;

    // for aps pdu ack
    int  m_need_as_pdu_ack_for_this_senddata = 0;
    /**
     * Value placed in the ack request resource. The companion flag above becomes 1 only through
     * config when session_type is application sharing, and returns to 0 only through
     * Reset_NBR_Record_Flag.
     */
    int  m_as_pdu_ack_id = 0;

    // for pki encrypt
    boolean m_PKI_encrypt_all  = false;
    /**
     * The all flag is the standing choice. The once flag is the value actually tested by
     * need_encrypt_pki, and each send resets it back to the all flag.
     */
    boolean m_PKI_encrypt_once = false;

    /**
     * Local buffering and the connection attachment apply only when the low 8 bits of node_type are
     * all zero. close and user_detach_request undo the attachment only in that mode.
     */
    MCS_Local_User(MCS_Domain d, int node_type, int id, MCS_User_SAP_Sink user_sap_sink) {
        // Each out_packets_o slot is filled before anything else so that close, push_back_o and
        // the flush methods can use any of the four queues without a null check.
        DumpMsg("MCS_Local_User, user_id=" + id);
        // Creates the four priority queues; they are never replaced afterwards, only emptied.
        for (int i = 0; i < 4; ++i) {
            out_packets_o[i] = new Vector();
        }
        // -1 for session_type cannot equal the application-sharing type, so no ack request is sent
        // until config sets a session type.
        record_flag  = (byte)0;
        session_type = -1;
        session_id   = 0;
        last_send_ex_priority = 0;

        domain        = d;
        user_id       = id;
        this.user_sap_sink = user_sap_sink;
        if (((node_type & MASK_MCS_NODE_TYPE) == 0) && ((node_type & MASK_GCC_NODE_TYPE) == 0)) {
            enable_local_buffer = true;
            // attach to the port when user connects it.
            MCS_Connection Connection;
            // The connection is looked up through the new domain. Attachment is skipped quietly
            // when the domain has no upward connection yet.
            Connection = d.get_upward_connection();
            if (Connection != null)
                Connection.attach_user(this);
        }
        else {
            // With buffering off, send methods call domain.send_data_request for each packet, and
            // close and user_detach_request skip the connection detach.
            enable_local_buffer = false;
        }
        // max_buffer_size_o starts at 0, so overflow checks stay inactive until flow_control_set
        // gives a limit.
        out_packets_full_flag  = false;
        buffered_packet_size_o = 0;
        max_buffer_size_o      = 0;
    }

    /**
     * Tears the user down in a fixed order. It detaches from the connection while domain is still
     * set, because the connection is found through domain. It then drops the domain, sends a node
     * detach indication if a sink remains, and releases every reassembly packet and queued
     * outgoing packet. It returns 0 even when called twice, since the second call finds everything
     * already empty.
     */
    public synchronized int close() {
        log.trace("MCS_Local_User::close, user_id=" + user_id, 0);
        // should detach from the port when the user is closed
        if (enable_local_buffer && domain != null) {
            MCS_Connection Connection;
            Connection = domain.get_upward_connection();
            if (Connection != null)
                Connection.detach_user(this);
        }

        // Cleared before the queues are drained, so any send request made from the sink callback
        // below returns MCS_ERROR_NO_SUCH_DOMAIN instead of queuing more data.
        domain = null;
        // The sink is told of its own detach and then forgotten. user_detach_request nulls the
        // sink before calling close, so that path sends no such indication.
        if (user_sap_sink != null) {
            user_sap_sink.on_node_detach_indication((short)66, 0);
            user_sap_sink = null;
        }

        // Each list entry holds the reference added by add_user_packet, released here as the entry
        // is removed.
        while (user_packet_list.size() > 0) {
            MCS_User_Data_Packet data_packet = (MCS_User_Data_Packet)(user_packet_list.firstElement());
            user_packet_list.removeElementAt(0);
            data_packet.release_reference();
        }

        out_packets_full_flag = false;

        // Each queued packet carries the reference taken by push_back_o, released here. The byte
        // total is reset because nothing is left in any queue.
        for (int i = 0; i < 4; i++) {
            while (out_packets_o[i].size() > 0) {

                MCS_Data_Packet data_packet = (MCS_Data_Packet)(out_packets_o[i].firstElement());
                out_packets_o[i].removeElementAt(0);
                data_packet.release_reference();
            }
            buffered_packet_size_o = 0;
        }
        return 0;
    }

    /**
     * Detaches the user on request: the sink is cleared at once so close sends no detach
     * indication back to the caller. It detaches from the connection, tells the domain, drops the
     * domain, runs close and finally releases this object's own reference, so the caller must not
     * use the instance after this returns.
     */
    public synchronized int user_detach_request() {
        log.trace("MCS_Local_User::user_detach_request, user_id=" + user_id, 0);
        user_sap_sink = null;
        // Both domain calls need domain, so this block runs at most once. A second call skips it
        // and only repeats close and the release.
        if (domain != null) {
            // should detach from the port when the user is detached
            if (enable_local_buffer) {
                MCS_Connection Connection;
                Connection = domain.get_upward_connection();
                if (Connection != null)
                    Connection.detach_user(this);
            }
            // Called before domain is cleared, because the domain needs this user to remove it.
            domain.user_detach_request(this);
            domain = null;
        }
        // With domain already null, close skips its own connection detach, which was done just
        // above.
        close();
        this.release_reference();
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Forwards a join to the domain. The confirm comes back later through pump_out and
     * handle_cjcf.
     */
    int channel_join_request(int channel_id) {
        DumpMsg("channel_join_reques");
        if (domain != null)
            return domain.channel_join_request(this, channel_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Forwards a leave to the domain, or returns MCS_ERROR_NO_SUCH_DOMAIN once the user is
     * detached.
     */
    public int channel_leave_request(int channel_id) {
        if (domain != null)
            return domain.channel_leave_request(this, channel_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Sends one block of user data on a channel. It checks the input, encrypts it when PKI calls
     * for it, cuts it into segment packets through prepare_send_data, then either hands each
     * packet to the domain or queues them all locally and nudges the domain. The return value is
     * the first non-zero code from preparing or sending, or what the domain's check call returns.
     */
    public int send_data_request(int channel_id, short priority,

            MCS_User_Data param_data) {
        // The encrypt choice is read before the once flag is reset, so a one-shot setting applies
        // to exactly this call. For example, with the all flag false and the once flag set by
        // config, this call encrypts and the next does not, even if this call is rejected below.
        boolean fEncryptAll = need_encrypt_pki();
        clear_pki_encrypt_once_flag();

        DumpMsg("send_data_request check...");
        // An empty or missing payload is refused before any work. The one-shot PKI flag has
        // already been used up at this point.
        if (param_data == null || param_data.data == null || param_data.length == 0) {
            DumpMsg("send data request rejected : INVALID_PARAMETER");
            return MCS_ERROR_INVALID_PARAMETER;
        }
        if (domain == null)
            return MCS_ERROR_NO_SUCH_DOMAIN;

        MCS_User_Data data;
        // Encryption builds a new data object that covers the whole cipher text from offset 0, so
        // prepare_send_data segments the encrypted length, not the caller's length.
        if (fEncryptAll) {
            data = new MCS_User_Data();
            data.data = domain.encrypt(param_data.data, param_data.offset, param_data.length, false);
            if (data.data == null) {
                log.trace("send_data_request failed : can not encrypt data", 0);
                return MCS_ERROR_CANT_ENCRYPT_DATA;
            }
            // The cipher array starts at its first byte, whatever offset the caller's data had.
            data.offset = 0;
            data.length = data.data.length;
        }
        else
            data = param_data;

        int    iRetCode = 0;
        Vector packets   = new Vector();
        // The encrypt choice is passed on so prepare_send_data can mark plain (non-record) PDUs
        // with the PKI choice that the receiver must decrypt.
        iRetCode = prepare_send_data(false, channel_id, priority, data, packets, fEncryptAll);
        if (iRetCode != 0) {
            DumpMsg("Prepare data error=" + iRetCode);
            cleanup_send_data(packets);
            return iRetCode;
        }

        // Direct path. Packets go out in order, and the reference from prepare is dropped after
        // each hand-off. On the first error the loop stops, and the packets not yet sent are
        // released by cleanup_send_data.
        if (!enable_local_buffer) { // flow control off

            while (!packets.isEmpty()) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);

                DumpMsg("Watching, Begin send data");

                iRetCode = domain.send_data_request(this, priority, data_packet);
                data_packet.release_reference();
                if (iRetCode != 0)
                    break;
            }
            if (iRetCode != 0)
                cleanup_send_data(packets);
        }
        else { // flow control on
            // Buffered path. push_back_o takes its own reference for the queue, so the one from
            // prepare is dropped right away. No send error can happen here; overflow was already
            // refused inside prepare_send_data.
            while (!packets.isEmpty()) { // move packets to buffer
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                push_back_o(priority, data_packet);
                data_packet.release_reference();
            }
            // The no-argument call only tells the domain that queued data is waiting. The packets
            // are drawn from out_packets_o later.
            iRetCode = domain.send_data_request(); // inform domain to check whether there are data to send
        }

        return iRetCode;
    }

    /**
     * Same flow as send_data_request, but the packets are built by prepare_send_data_flv as FLV
     * PDUs that carry tag_flag. The uniform flag is false.
     */
    public int send_data_request_flv(int channel_id, short priority,
            MCS_User_Data param_data, int tag_flag) {
        DumpMsg("MCS_Local_User::send_data_request_flv");
        // As in send_data_request, the PKI decision is taken once and the one-shot flag reset,
        // before the input is validated.
        boolean fEncryptAll = need_encrypt_pki();
        clear_pki_encrypt_once_flag();

        if (param_data == null || param_data.data == null || param_data.length == 0) {
            DumpMsg("send data request rejected : INVALID_PARAMETER");
            return MCS_ERROR_INVALID_PARAMETER;
        }
        if (domain == null)
            return MCS_ERROR_NO_SUCH_DOMAIN;

        MCS_User_Data data;
        if (fEncryptAll) {
            data = new MCS_User_Data();
            data.data = domain.encrypt(param_data.data, param_data.offset, param_data.length, false);
            if (data.data == null) {
                log.trace("send_data_request failed : can not encrypt data", 0);
                return MCS_ERROR_CANT_ENCRYPT_DATA;
            }
            data.offset = 0;
            data.length = data.data.length;
        }
        else
            data = param_data;

        int    iRetCode = 0;
        Vector packets   = new Vector();
        // Unlike prepare_send_data, the FLV builder never sends an application-sharing ack and
        // never picks a PKI-specific PDU choice.
        iRetCode = prepare_send_data_flv(false, channel_id, priority, tag_flag, data, packets, fEncryptAll);
        if (iRetCode != 0) {
            DumpMsg("Prepare data error=" + iRetCode);
            cleanup_send_data(packets);
            return iRetCode;
        }

        // Same dispatch as send_data_request: direct sends stop at the first error; otherwise the
        // packets are queued and the domain is signalled.
        if (!enable_local_buffer) { // flow control off

            while (!packets.isEmpty()) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);

                DumpMsg("Watching, Begin send data");

                iRetCode = domain.send_data_request(this, priority, data_packet);
                data_packet.release_reference();
                if (iRetCode != 0)
                    break;
            }
            if (iRetCode != 0)
                cleanup_send_data(packets);
        }
        else { // flow control on
            // Queued packets land in the queue for this priority, so a priority outside 0 to 3
            // fails in push_back_o.
            while (!packets.isEmpty()) { // move packets to buffer
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                push_back_o(priority, data_packet);
                data_packet.release_reference();
            }
            iRetCode = domain.send_data_request(); // inform domain to check whether there are data to send
        }

        return iRetCode;
    }

    /**
     * Uniform variant of send_data_request. Encryption reads param_data from its offset, and the
     * encrypted copy's offset stays as the new object sets it.
     */
    public int uniform_send_data_request(int channel_id, short priority,
            MCS_User_Data param_data) {
        // The PKI decision is consumed before the domain check, so even a call refused for lack of
        // a domain clears the one-shot flag.
        boolean fEncryptAll = need_encrypt_pki();
        clear_pki_encrypt_once_flag();

        // No payload validation is done here, unlike send_data_request: param_data goes straight
        // to encryption or to prepare_send_data.
        if (domain == null)
            return MCS_ERROR_NO_SUCH_DOMAIN;

        MCS_User_Data data;
        if (fEncryptAll) {
            data = new MCS_User_Data();
            data.data = domain.encrypt(param_data.data, param_data.offset, param_data.length, false);
            if (data.data == null) {
                log.trace("uniform_send_data_request failed : can not encrypt data", 0);
                return MCS_ERROR_CANT_ENCRYPT_DATA;
            }
            data.length = data.data.length;
        }
        else
            data = param_data;

        int    iRetCode = 0;
        Vector packets   = new Vector();
        // The leading true makes prepare_send_data mark every segment as uniform.
        iRetCode = prepare_send_data(true, channel_id, priority, data, packets, fEncryptAll);
        if (iRetCode != 0) {
            DumpMsg("Prepare clean data result:" + iRetCode);
            cleanup_send_data(packets);
            return iRetCode;
        }

        if (!enable_local_buffer) { // flow control off

            while (packets.size() > 0) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                iRetCode = domain.send_data_request(this, priority, data_packet);
                data_packet.release_reference();
                if (iRetCode != 0)
                    break;
            }
            if (iRetCode != 0)
                cleanup_send_data(packets);
        }
        else { // flow control on
            while (packets.size() > 0) { // move packets to buffer
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                push_back_o(priority, data_packet);
                data_packet.release_reference();
            }
            iRetCode = domain.send_data_request(); // inform domain to check whether there are data to send
        }

        return iRetCode;
    }

    /**
     * Uniform counterpart of send_data_request_flv: FLV segments marked uniform, with the same
     * encryption and dispatch steps as the other send methods.
     */
    public int uniform_send_data_request_flv(int channel_id, short priority,
                                             MCS_User_Data param_data, int tag_flag) {
        DumpMsg("MCS_Local_User::uniform_send_data_request_flv");
        // The one-shot PKI flag is consumed on entry, as in every send method here.
        boolean fEncryptAll = need_encrypt_pki();
        clear_pki_encrypt_once_flag();

        if (domain == null)
            return MCS_ERROR_NO_SUCH_DOMAIN;

        MCS_User_Data data;
        if (fEncryptAll) {
            data = new MCS_User_Data();
            data.data = domain.encrypt(param_data.data, param_data.offset, param_data.length, false);
            if (data.data == null) {
                log.trace("uniform_send_data_request failed : can not encrypt data", 0);
                return MCS_ERROR_CANT_ENCRYPT_DATA;
            }
            data.length = data.data.length;
        }
        else
            data = param_data;

        int    iRetCode = 0;
        Vector packets   = new Vector();
        // The FLV builder copies tag_flag into each segment.
        iRetCode = prepare_send_data_flv(true, channel_id, priority, tag_flag,
                                         data, packets, fEncryptAll);
        if (iRetCode != 0) {
            DumpMsg("Prepare clean data result:" + iRetCode);
            cleanup_send_data(packets);
            return iRetCode;
        }

        if (!enable_local_buffer) { // flow control off

            while (packets.size() > 0) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                iRetCode = domain.send_data_request(this, priority, data_packet);
                data_packet.release_reference();
                if (iRetCode != 0)
                    break;
            }
            if (iRetCode != 0)
                cleanup_send_data(packets);
        }
        else { // flow control on
            while (packets.size() > 0) { // move packets to buffer
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                push_back_o(priority, data_packet);
                data_packet.release_reference();
            }
            iRetCode = domain.send_data_request(); // inform domain to check whether there are data to send
        }

        return iRetCode;
    }

    /**
     * Extended send carrying both user data and optional data. prepare_send_data_ex1 either adds
     * the pair to the pending batch or produces packets now (the batch, the pair, or both). The
     * packets are then sent or queued as in send_data_request, and the prepare result is mapped to
     * the caller's return code.
     */
    int send_data_request_ex(int channel_id, short priority,
                             MCS_User_Data param_data,
                             MCS_User_Data opt_data, boolean sendnow) {
        // The PKI result is not used by the extended path; the pair only resets the one-shot flag,
        // so a one-shot choice is used up by an extended send as well.
        need_encrypt_pki();
        clear_pki_encrypt_once_flag();

        if (param_data == null || param_data.data == null || param_data.length == 0) {
            log.trace("send data request_ex rejected : INVALID_PARAMETER", 0);
            return MCS_ERROR_INVALID_PARAMETER;
        }

        if (domain == null) {
            log.trace("send_data_request MCS_ERROR_NO_SUCH_DOMAIN", 0);
            return MCS_ERROR_NO_SUCH_DOMAIN;
        }

        Vector packets   = new Vector();
        // Set before preparing, even if the send is later refused.
        last_send_ex_priority = priority;
        // With sendnow true, data usually stays in the batch. With sendnow false, any pending
        // batch and this data are turned into packets in this call; see prepare_send_data_ex1.
        int iPrepareRet = prepare_send_data_ex1(false, channel_id, priority, param_data, opt_data, packets, sendnow);

        // This code means the data only joined the batch and produced no packets. The caller sees
        // success, and the data goes out at a later flush.
        if (iPrepareRet == MCS_ERROR_SDRQEXM_BUFFER) {
            cleanup_send_data(packets);
            return 0;
        }

        // Plain buffer full: nothing was flushed, so all packets are dropped and the caller must
        // retry later.
        if (iPrepareRet == MCS_ERROR_TRANSMIT_BUFFER_FULL) {
            cleanup_send_data(packets);
            return iPrepareRet;
        }

        // Any other prepare result, including a flush followed by full, falls through to send
        // whatever packets were produced.
        int    iRetCode = 0;
        if (!enable_local_buffer) { // flow control off

            while (!packets.isEmpty()) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);

                iRetCode = domain.send_data_request(this, priority, data_packet);
                data_packet.release_reference();
                if (iRetCode != 0)
                    break;
            }
            if (iRetCode != 0)
                cleanup_send_data(packets);
        }
        else { // flow control on
            while (!packets.isEmpty()) { // move packets to buffer
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                push_back_o(priority, data_packet);
                data_packet.release_reference();
            }
            iRetCode = domain.send_data_request(); // inform domain to check whether there are data to send
        }
        // The batch that was flushed has been sent or queued, but the new data was refused, so the
        // caller is still told the buffer is full.
        if( iPrepareRet == MCS_ERROR_FLUSH_AND_FULL )
            return MCS_ERROR_TRANSMIT_BUFFER_FULL;
        return iRetCode;
    }

    /**
     * Uniform form of send_data_request_ex. It has no payload check of its own; null data or opt
     * data makes prepare_send_data_ex1 only flush the batch.
     */
    public int uniform_send_data_request_ex(int channel_id, short priority,
                                            MCS_User_Data param_data,
                                            MCS_User_Data opt_data, boolean sendnow) {
        need_encrypt_pki();
        clear_pki_encrypt_once_flag();

        if (domain == null) {
            log.trace("uniform_send_data_request MCS_ERROR_NO_SUCH_DOMAIN", 0);
            return MCS_ERROR_NO_SUCH_DOMAIN;
        }

        Vector packets   = new Vector();
        last_send_ex_priority = priority;
        // The uniform flag is part of the batch header match, so switching between uniform and
        // non-uniform sends forces a flush in add_sdrqex_packets.
        int iPrepareRet = prepare_send_data_ex1(true, channel_id, priority, param_data, opt_data, packets, sendnow);

        if (iPrepareRet == MCS_ERROR_SDRQEXM_BUFFER) {
            cleanup_send_data(packets);
            return 0;
        }

        if (iPrepareRet == MCS_ERROR_TRANSMIT_BUFFER_FULL) {
            cleanup_send_data(packets);
            return iPrepareRet;
        }

        int    iRetCode = 0;
        if (!enable_local_buffer) { // flow control off
            while (packets.size() > 0) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                iRetCode = domain.send_data_request(this, priority, data_packet);
                data_packet.release_reference();
                if (iRetCode != 0)
                    break;
            }
            if (iRetCode != 0)
                cleanup_send_data(packets);
        }
        else { // flow control on
            while (packets.size() > 0) { // move packets to buffer
                MCS_Data_Packet data_packet = (MCS_Data_Packet)packets.firstElement();
                packets.removeElementAt(0);
                push_back_o(priority, data_packet);
                data_packet.release_reference();
            }
            iRetCode = domain.send_data_request(); // inform domain to check whether there are data to send
        }
        // Mapped as in send_data_request_ex: the flushed packets were handled, but the caller
        // learns the new data was refused.
        if( iPrepareRet == MCS_ERROR_FLUSH_AND_FULL )
            return MCS_ERROR_TRANSMIT_BUFFER_FULL;
        return iRetCode;
    }

    /**
     * Cuts user data followed by optional data into extended PDUs of at most 16343 payload bytes.
     * Data of 20000 and opt of 1000 give a first segment of 16343 data bytes, flagged 0x80, and a
     * last one of 3657 data bytes plus all 1000 opt bytes, flagged 0x40. Only the first segment
     * carries whole lengths and the checksum. On allocation failure it returns 16 and leaves the
     * packets already built in the vector.
     */
    int prepare_send_data_ex(boolean uniform, int channel_id, short priority,
                             int record_options, short session_type,
                             int session_id,
                             MCS_User_Data data, MCS_User_Data opt_data, Vector packets, boolean encrypted) {
        MCS_Data_Packet data_packet;
        T120_Data_Packet packet_ref;

        int iRetCode = 0;
        int length;
        int offset = 0;

        // Only data.length is added to the buffered total here; opt_data is not counted in this
        // test. Overflow sets the full flag, so pop_front_o later fires the send-ready callback.
        if (enable_local_buffer && max_buffer_size_o != 0 && buffered_packet_size_o + data.length > max_buffer_size_o) {
            log.trace("send data request_ex rejected : data overflow, max_buffer_size = " + max_buffer_size_o + ", buffered_packet_size=" + buffered_packet_size_o + ", requested_data_size=" + data.length);
            out_packets_full_flag = true;
            return MCS_ERROR_TRANSMIT_BUFFER_FULL;
        }
        // offset runs over the joined space of data then opt_data. Offsets below data.length come
        // from data; higher ones map into opt_data minus data.length.
        while (offset < data.length + opt_data.length) {

            // 0x80 marks the first segment and 0x40 the last. One short payload gets both, which
            // the receiver handles as a single packet.
            byte segmentation = 0;
            if (offset == 0)
                segmentation |= 0x80;

            // Now encode the header, make room for the encoded data.

            length = data.length + opt_data.length - offset;

            // Longer payloads are capped, so the 0x40 flag is left off until the remainder fits.
            if (length > 16343) {
                length = 16343;
            }
            else {
                segmentation |= 0x40;
            }
            // The buffer is sized as 41 header bytes plus the payload. The packet's own reference
            // is released after the PDU is attached to it.
            packet_ref            = new T120_Data_Packet();
            packet_ref.add_reference();

            // The failure code is set and the loop left, so the packets built so far stay in
            // packets for the caller to release.
            if (packet_ref.alloc_buffer(41 + length) == null) {
                packet_ref.release_reference();
                iRetCode = 16;
                log.trace("send_data_request failed : MEMORY_FULL", 0);
                break;
            }

            CByteStream encode_stream = new CByteStream(packet_ref.get_packet_buffer(),0);

            // The local reference keeps the PDU alive until it is attached to the data packet; it
            // is released at the end of each pass.
            MCS_Pdu_SDrq_Ex pdu = new MCS_Pdu_SDrq_Ex();
            pdu.add_reference();
            int pkt_pdu_type = sdrqex_chosen;
            pdu.uniform         = uniform;
            pdu.initiator       = user_id;
            pdu.channel_id      = channel_id;
            pdu.priority        = priority;
            pdu.record_option   = (byte)record_options;
            pdu.session_type    = session_type;
            pdu.session_id      = session_id;
            pdu.segmentation    = segmentation;
            pdu.check_sum = 0;
            // segmentation is a byte, so 0x80 stored in it is negative and sign-extends when
            // widened. Masking with ~0x7f then yields -128 exactly when the first-segment bit is
            // set, for both 0x80 and 0xC0.
            if ((pdu.segmentation & ~0x7f) == -128) {
                pdu.whole_data_length = data.length;
                pdu.whole_opt_data_length = opt_data.length;
                // The checksum is the plain sum of unsigned bytes over all data then all opt data.
                // Bytes 0xFF and 0x01 add 256. handle_sdin_ex recomputes it on receipt.
                for (int i = 0; i < data.length; i++) {
                    pdu.check_sum += ( ( (int)data.data[data.offset + i]) & 0xFF);
                }
                for (int i = 0; i < opt_data.length; i++) {
                    pdu.check_sum += ( ( (int)opt_data.data[opt_data.offset + i]) & 0xFF);
                }
            }

            // Data bytes fill the segment first; length is then reduced so that only the room left
            // goes to opt bytes.
            if (offset < data.length) {
                pdu.user_data.length = data.length - offset;
                if (pdu.user_data.length > length) {
                    pdu.user_data.length = length;
                }
                pdu.user_data.data = new byte[pdu.user_data.length];
                System.arraycopy(data.data, data.offset + offset, pdu.user_data.data, 0, pdu.user_data.length);
                offset += pdu.user_data.length;
                length -= pdu.user_data.length;
            }
            else {
                pdu.user_data.data   = null;
                pdu.user_data.length = 0;
            }

            // Opt bytes start where the data part ended. In the example above, the second segment
            // copies from opt_data.offset + 20000 - 20000, the start of the opt data.
            if (length > 0) {
                pdu.opt_data.length = length;
                pdu.opt_data.data = new byte[pdu.opt_data.length];
                // The source index maps the joined offset back into opt_data.
                System.arraycopy(opt_data.data, opt_data.offset + offset - data.length, pdu.opt_data.data, 0, pdu.opt_data.length);

                offset += length;
            }
            else {
                pdu.opt_data.data = null;
                pdu.opt_data.length = 0;
            }

            // The PDU choice is written as a short before the PDU body, so the encoded length read
            // from tell includes it.
            encode_stream.writeShort((short)pkt_pdu_type);

            pdu.encode(encode_stream);
            packet_ref.set_packet_offset(0);
            packet_ref.set_packet_length(encode_stream.tell());
            pdu.attach_ref_data_packet(packet_ref);

            // A separate CTpPdu copy of the encoded bytes is kept on the PDU alongside the
            // attached T120 packet.
            pdu.pdu = new CTpPdu();
            pdu.pdu.alloc_buffer(packet_ref.get_packet_length());
            System.arraycopy(packet_ref.get_packet_buffer(), 0, pdu.pdu.get_packet_buffer(), 0,
                             packet_ref.get_packet_length());

            // The new data packet's reference is the one the caller receives in packets and must
            // later release.
            data_packet = new MCS_Data_Packet();
            data_packet.add_reference();
            data_packet.attach_domain_pdu((short)pkt_pdu_type, pdu);

            packets.addElement(data_packet);
            // Both local references are dropped once the PDU is attached to the data packet and
            // the T120 packet is attached to the PDU.
            pdu.release_reference();
            packet_ref.release_reference();
        }
        return iRetCode;
    }

    /**
     * Decides the fate of one extended send. Null data or opt data only flushes the batch. With
     * sendnow false and no batch, the pair is segmented at once. Otherwise the pair joins the
     * batch when the batch stays under 8192 bytes and its record option matches. A batch that
     * cannot take the pair is flushed first, and pairs that fit no batch are segmented directly.
     * Return codes: MCS_ERROR_SDRQEXM_BUFFER when the data only joined the batch, 0 after a flush,
     * buffer full, or flush-and-full.
     */
    int prepare_send_data_ex1(boolean uniform,
              int channel_id, short priority, MCS_User_Data data, MCS_User_Data opt_data,
              Vector packets, boolean sendnow) {

        // Null data or opt data is the flush-only request: any pending batch becomes packets and 0
        // is returned.
        if( data==null || opt_data==null ) {
            flush_sdrqex_packets(packets);
            return 0;
        }

        // With no batch pending and sendnow false, the pair skips batching and is segmented
        // straight away.
        if( sdrqex_packet_list.size()==0 && !sendnow )
            return prepare_send_data_ex(uniform, channel_id, priority, record_flag,session_type, session_id,
                                         data, opt_data, packets, true);

        int iRet = 0;
        // The new pair may join when the total stays under 8192 and either the batch is empty or
        // its record option equals the current record_flag, without bit 0x08. For example, a batch
        // of 8000 bytes and a new 150 plus 50 pair gives 8200, which goes to the else branch.
        if ((sdrqex_packets_size + data.length + opt_data.length < 8192 && (sdrqex_packet_list.size() == 0 ||
                                                                             (sdrqex_list_head.record_option == record_flag && (record_flag & 8) != 8)))) {
            iRet = add_sdrqex_packets(uniform, channel_id, priority, data, opt_data);
            // 34 means the batch header holds a different uniform flag, channel or priority. The
            // batch is flushed so the retry starts a new batch with this data's header, and a
            // successful retry reports 0, not 30, so that callers send the flushed batch.
            if (iRet == MCS_ERROR_SDRQEXM_END) {
                // The previous batch is turned into packets first, so the new header can take this
                // data's uniform flag, channel and priority.
                flush_sdrqex_packets(packets);
                iRet = add_sdrqex_packets(uniform, channel_id, priority, data, opt_data);
                if (iRet == MCS_ERROR_TRANSMIT_BUFFER_FULL)
                    iRet = MCS_ERROR_FLUSH_AND_FULL;
                else
                    iRet = 0;
            }
            else if (iRet == MCS_ERROR_TRANSMIT_BUFFER_FULL) {
                // When the buffer is full and a batch is pending, the batch is still flushed, so
                // the pending data goes out while the new pair is refused.
                if (sdrqex_packets_size > 0) {
                    flush_sdrqex_packets(packets);
                    iRet = MCS_ERROR_FLUSH_AND_FULL;
                }
            }
        }
        else {
            // Tracks whether a flush produced packets here, so that a later success is reported as
            // 0 and the caller sends them, instead of a code that would make the caller drop them.
            boolean bClearData = false;
            iRet = 0;
            if (sdrqex_packets_size > 0) {
                bClearData = true;
                flush_sdrqex_packets(packets);
            }
            // After the flush the list is empty, so only size matters. A pair of 8184 bytes or
            // more together with its 8 length bytes goes to direct segmenting.
            if ((data.length + opt_data.length + 8) < 8192 && (sdrqex_packet_list.size() == 0 ||
                                               (sdrqex_list_head.record_option == record_flag && (record_flag & 8) != 8)))
            {
                iRet = add_sdrqex_packets(uniform, channel_id, priority, data, opt_data);
                if (bClearData) {
                    if (iRet == MCS_ERROR_TRANSMIT_BUFFER_FULL)
                        iRet = MCS_ERROR_FLUSH_AND_FULL;
                    else
                        iRet = 0;
                }
            }
            else {
                // Record-option mismatch, bit 0x08 or oversize: the pair is segmented on its own
                // with the current record settings, after any batch flushed above.
                iRet = prepare_send_data_ex(uniform, channel_id, priority, record_flag,session_type, session_id,
                                            data, opt_data, packets, true);
                if (bClearData && iRet == MCS_ERROR_TRANSMIT_BUFFER_FULL)
                    iRet = MCS_ERROR_FLUSH_AND_FULL;
            }
        }

        // With sendnow false the batch is not held back: whatever is pending, this pair included,
        // is flushed now. For example, with one pair already batched, a new small pair joins, the
        // 128-byte check passes, and both leave as one multi PDU in this call.
        if( !sendnow && sdrqex_packets_size>0 && iRet!=MCS_ERROR_TRANSMIT_BUFFER_FULL && iRet!=MCS_ERROR_FLUSH_AND_FULL ) {
            flush_sdrqex_packets(packets);
            return 0;
        }
        return iRet;
    }

    void on_timer() {
    }

   /**
    * Appends one pair to the batch. It checks the local flow-control limit against data plus opt,
    * sets the header from the first pair, and refuses a pair whose uniform flag, channel or
    * priority differs with MCS_ERROR_SDRQEXM_END. Success returns MCS_ERROR_SDRQEXM_BUFFER, which
    * callers read as buffered.
    */
   int add_sdrqex_packets(boolean uniform,
              int channel_id, short priority, MCS_User_Data data, MCS_User_Data opt_data)
   {
             // Unlike prepare_send_data_ex, both data and opt lengths count toward the limit here,
             // and the buffered total is not increased, since nothing enters out_packets_o until a
             // flush.
             if (enable_local_buffer && max_buffer_size_o != 0 && buffered_packet_size_o + data.length+opt_data.length> max_buffer_size_o) {
                     log.trace("send data request_ex rejected : data overflow, max_buffer_size = " + max_buffer_size_o + ", buffered_packet_size=" + buffered_packet_size_o + ", requested_data_size=" + data.length + ", requested_opt_size=" + opt_data.length, 0);
                     out_packets_full_flag = true;
                     return MCS_ERROR_TRANSMIT_BUFFER_FULL;
             }

                       // The first pair fixes record option, session type and id, uniform flag,
                       // initiator, channel and priority for the whole batch, and these are used
                       // when the batch is flushed.
                       if( sdrqex_packet_list.size()==0 ) {
                       sdrqex_list_head.record_option = record_flag;
                       sdrqex_list_head.session_type = session_type;
                       sdrqex_list_head.session_id = session_id;

                       sdrqex_list_head.uniform = uniform;
                       sdrqex_list_head.initiator = user_id;
                       sdrqex_list_head.channel_id = channel_id;
                       sdrqex_list_head.priority = priority;
               }
               else if (sdrqex_list_head.uniform != uniform ||
                   sdrqex_list_head.channel_id != channel_id
                   || sdrqex_list_head.priority != priority) {
                 // Not an error for the caller of prepare_send_data_ex1; it triggers a flush and a
                 // retry with a fresh header.
                 return MCS_ERROR_SDRQEXM_END;
           }

                   // 8 extra bytes hold the two int length fields ahead of each payload.
                   byte packet_data[] = new byte[8 + data.length + opt_data.length];
                   if( packet_data==null ) {
                           log.trace("add_sdrqex_packets failed : MEMORY_FULL", 0);
                           return 16;
                   }

               // Layout must match the reads in flush_sdrqex_packets: a length then its bytes, for
               // data and then opt data.
               CByteStream stream = new CByteStream(packet_data,0);
                   stream.writeInt(data.length);
                   stream.writeBytes(data.data, data.offset, data.length);
                   stream.writeInt(opt_data.length);
                   stream.writeBytes(opt_data.data, opt_data.offset, opt_data.length);

                   // The size counts the 8 length bytes, so 100 data and 20 opt bytes add 128.
                   sdrqex_packet_list.addElement(packet_data);
                   sdrqex_packets_size += packet_data.length;
                   return MCS_ERROR_SDRQEXM_BUFFER;
    }

   /**
    * Turns the pending batch into packets. Nothing pending returns 0. A single element is unpacked
    * and sent as an ordinary segmented extended PDU using the header's fields. Two or more are
    * packed by encode_multi_cs into one PDU in one data packet. The list and size are reset after
    * a successful build.
    */
   int flush_sdrqex_packets(Vector packets) {
          int iRetCode = 0;
         if( sdrqex_packet_list.size()==0 )
             return iRetCode;
         // A single pair gains nothing from the multi form, so it is decoded back into data and
         // opt objects and segmented like a direct send.
         if( sdrqex_packet_list.size()==1 ) {
                     if (sdrqex_packet_list.size() > 0) {
                             MCS_User_Data data = new MCS_User_Data();
                     MCS_User_Data opt_data = new MCS_User_Data();

                     // readBytes is applied twice to read the two length-prefixed parts written by
                     // add_sdrqex_packets, in the same order.
                     byte packet_data[] = (byte[]) sdrqex_packet_list.get(0);
                     CByteStream cs = new CByteStream(packet_data,0);
                     data.data = cs.readBytes();
                     data.offset = 0;
                     if( data.data != null )
                         data.length = data.data.length;
                     else
                         data.length = 0;

                     opt_data.data = cs.readBytes();
                     opt_data.offset = 0;
                     if( opt_data.data != null )
                         opt_data.length = opt_data.data.length;
                     else
                         opt_data.length = 0;

                     // The header's record option and session fields are used, not the current
                     // ones, so a config change after batching does not alter data already
                     // batched.
                     iRetCode = prepare_send_data_ex(sdrqex_list_head.uniform,
                                                                     sdrqex_list_head.channel_id,
                                                                     sdrqex_list_head.priority,
                                                     sdrqex_list_head.record_option,
                                                     sdrqex_list_head.session_type,
                                                     sdrqex_list_head.session_id, data, opt_data, packets, true);
                         // The element is removed and the size reset after segmenting, whatever
                         // code segmenting returned.
                         sdrqex_packet_list.removeElementAt(0);
                         sdrqex_packets_size = 0;
                     }
                     else {
                         log.trace("MCS_Local_User::flush_sdrqex_packets(), sdrqex_packet_list.size()==1 and it = sdrqex_list.end() !!!", 0);
                 }

                 return iRetCode;
         }

             // This data packet and the multi PDU are labelled with sdrqex_chosen, which the
             // receiver's pump_out routes to handle_sdin_ex.
             MCS_Data_Packet data_packet = new MCS_Data_Packet();
         data_packet.add_reference();
         // encode_multi_cs gets the header, every element and their total size. handle_sdin_ex
         // splits them again with decode_multi_cs.
         MCS_Pdu_SDrq_Ex pdu = MCS_Pdu_SDrq_Ex.encode_multi_cs(sdrqex_list_head, sdrqex_packet_list,
                                                               sdrqex_packets_size,
                                                               sdrqex_chosen);
         pdu.add_reference();
             if( pdu != null ) {
                 data_packet.attach_domain_pdu(sdrqex_chosen, pdu);
                 packets.addElement(data_packet);

                         // The batch is emptied only when the multi PDU was built. On failure the
                         // elements stay pending for a later flush.
                         sdrqex_packet_list.clear();
                         sdrqex_packets_size = 0;
                 pdu.release_reference();
         }
             else {
                 log.trace("flush_sdrqex_packets() failed", 0);
         }
            return iRetCode;
    }

    /**
     * Each token request forwards to the domain with this user as initiator. The confirm or
     * indication returns through pump_out and updates holding_token_list.
     */
    public int token_give_request(short token_id, int recipient_id) {
        if (domain != null)
            return domain.token_give_request(this, token_id, recipient_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int token_give_response(short token_id, int result) {
        if (domain != null)
            return domain.token_give_response(this, token_id, result);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int token_grab_request(short token_id) {
        if (domain != null)
            return domain.token_grab_request(this, token_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int token_inhibit_request(short token_id) {
        if (domain != null)
            return domain.token_inhibit_request(this, token_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int token_please_request(short token_id) {
        if (domain != null)
            return domain.token_please_request(this, token_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int token_release_request(short token_id) {
        if (domain != null)
            return domain.token_release_request(this, token_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int token_test_request(short token_id) {
        if (domain != null)
            return domain.token_test_request(this, token_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Stores cache data through the domain. In a PKI conference the data is encrypted first, and
     * the cipher, starting at offset 0, replaces the caller's range. An encryption that yields
     * null or zero bytes returns GCC_RESULT_CANT_ENCRYPT_DATA. The current record_flag and
     * session_type go with the request.
     */
    public int cache_set_request(int cache_handle, int data_type,
            byte[] param_data, int param_offset, int param_len) {
        byte[] data = param_data;
        int len = param_len;
        int offset = param_offset;
        if (domain != null) {
            if( domain.is_pki_conference() ) {
                data = domain.encrypt(param_data, param_offset, param_len, false);
                // Zero-length cipher counts as failure here, whereas cache_action_request_ex only
                // checks for null.
                if( data==null || data.length==0 ) {
                    log.trace("CANT_ENCRYPT_DATA encrypt err," +
                              "cache_handle=" + cache_handle +
                              "group_id=" + data_type +
                              "data_length=" + len, 0);
                    return GCC_RESULT_CANT_ENCRYPT_DATA;
                }
                len = data.length;
                offset = 0;
            }
            // The original or encrypted bytes are passed together with their offset and length.
            return domain.cache_set_request(this, cache_handle, data_type, data, offset, len, record_flag, session_type);
        }
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int cache_set_first_request(int cache_handle) {
        if (domain != null)
            return domain.cache_set_first_request(this, cache_handle);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int cache_clear_request(int cache_handle) {
        if (domain != null)
            return domain.cache_clear_request(this, cache_handle);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int cache_clear_all_request(int client_id) {
        if (domain != null)
            return domain.cache_clear_all_request(this, client_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int cache_retrive_request(int cache_handle) {
        if (domain != null)
            return domain.cache_retrive_request(this, cache_handle);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int cache_retrive_first_request(int cache_handle) {
        if (domain != null)
            return domain.cache_retrive_first_request(this, cache_handle);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int cache_retrive_cancel_request(int cache_handle) {
        if (domain != null)
            return domain.cache_retrive_cancel_request(this, cache_handle);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    public int cache_retrive_cancel_all_request(int client_id) {
        if (domain != null)
            return domain.cache_retrive_cancel_all_request(this, client_id);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Extended cache action. The payload is encrypted only in a PKI conference and only when there
     * is data, so empty actions pass through unchanged. Session type and id come from this user's
     * config.
     */
    int cache_action_request_ex(int cache_handle, int group_id,
                                int request_idx, int cache_id,
                                byte action, int data_type,
                                short retrieve_option, byte[] param_data, int param_offset, int param_len){
        if (domain != null) {
            byte[] data = param_data;
            int offset = param_offset;
            int len = param_len;
            // A null or zero-length payload is passed as given, with no encryption attempt.
            if(domain.is_pki_conference() && data!=null && len!=0) {
                data = domain.encrypt(param_data, param_offset, param_len, false);
                if( data==null ) {
                    log.trace("cache_action_request_ex, GCC_RESULT_CANT_ENCRYPT_DATA" +
                              "cache_handle=" + cache_handle +
                              "group_id=" + group_id +
                              "cache_id=" + cache_id +
                              "action=" + action +
                              "option=" + data_type +
                              "data_length=" + len, 0);
                    return GCC_RESULT_CANT_ENCRYPT_DATA;
                }
                len = data.length;
                offset = 0;
            }

            // Offset and length refer to the cipher array when encryption ran, or to the caller's
            // range otherwise.
            return domain.cache_action_request_ex(this, session_type, session_id,
                                                  cache_handle, group_id, request_idx,
                                                  cache_id, action, data_type, retrieve_option,
                                                  data, offset, len);
        }
        log.trace("cache_action_request_ex MCS_ERROR_NO_SUCH_DOMAIN", 0);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Forwards a retrieve; the reply arrives through pump_out as a krcfex confirm and is decrypted
     * in handle_krcfex.
     */
    int cache_retrieve_request_ex(int cache_handle, int cache_id, byte action,
                                  short retrieve_option) {
        if (domain != null)
            return domain.cache_retrieve_request_ex(this,
                              cache_handle, cache_id,action, retrieve_option);
        log.trace("cache_retrieve_request_ex MCS_ERROR_NO_SUCH_DOMAIN", 0);
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Sets the local limit used by the prepare steps and add_sdrqex_packets. 0 switches the limit
     * off, and with 0 the send-ready threshold of max minus 1024 can never be reached.
     */
    public int flow_control_set(int max_buffer_size) {
        DumpMsg("flow_control_set max_buffer_size=");
        max_buffer_size_o = max_buffer_size;
        return 0;
    }

    /**
     * Local queued send-data packets for the channel at this priority are dropped before the
     * domain flushes its own, so nothing queued here is sent afterwards.
     */
    public int flow_control_flush(int channel_id, short priority) {
        if (domain != null) {
            // Dropping packets may bring the total below the threshold, which can fire
            // on_flow_control_send_ready before the domain call.
            flush_channel_packets_o(channel_id, priority);
            return domain.flow_control_flush(this, channel_id, priority);
        }
        return MCS_ERROR_NO_SUCH_DOMAIN;
    }

    /**
     * Single-argument config: it reads the buffered byte total, or sets the PKI flags. Any other
     * option returns 0 and changes nothing.
     */
    public int config(int option)
    {
        int result = 0;
        switch( option ) {
            case MCS_User_Config_Type_Get_Buffer_Size: result = buffered_packet_size_o;
                                               break;
            // All and None set both flags, so the setting holds from the next send onward.
            case MCS_User_Config_Type_Set_PKI_All:
                set_pki_encrypt_all_flag(true);
                break;
            case MCS_User_Config_Type_Set_PKI_None:
                set_pki_encrypt_all_flag(false);
                break;
            // These two change only the once flag, which the next send reads and then resets to
            // the all flag. For example, with all true, Not_Encrypt_This_Time leaves the next send
            // plain, and the one after it encrypted.
            case MCS_User_Config_Type_Set_PKI_Encrypt_This_Time:
                set_pki_encrypt_once_flag(true);
                break;
            case MCS_User_Config_Type_Set_PKI_Not_Encrypt_This_Time:
                set_pki_encrypt_once_flag(false);
                break;
            default: break;
        }
        return result;
    }

    /**
     * Two-argument config for record options, session fields, buffer and overflow queries, and the
     * application-sharing ack. Unknown options return 0 and change nothing.
     */
    public int config(int option, int value)
    {
        int result = 0;
        switch( option ) {
            // Bits are ORed in, so repeated calls build up flags; only Reset clears them. For
            // value 0x0208, record_flag gains 0x08 and record_option_ex gains 0x02, and the
            // compound assignment narrows to byte.
            case MCS_User_Config_Type_Set_NBR_Record_Flag: record_flag |= (value&0xff);
            record_option_ex |= (value>>8);
                                               break;
            // Reset also turns the pending ack request off, so a new ack needs another
            // Need_AS_PDU_Ack call.
            case MCS_User_Config_Type_Reset_NBR_Record_Flag: record_flag = 0;
            record_option_ex = 0;
                                                 m_need_as_pdu_ack_for_this_senddata = 0;
                                                 break;
            case MCS_User_Config_Type_Set_Session_Type: session_type = (short)value;
                                              break;
            case MCS_User_Config_Type_Set_Session_Id: session_id = value;
                                            break;
            case MCS_User_Config_Type_Get_Buffer_Size: result = buffered_packet_size_o;
                                               break;
            // Without a domain, the local buffered byte total is returned in place of the domain's
            // overflow status.
            case MCS_User_Config_Type_Get_ASOverflow_Status: if( domain != null )
                                                          result = domain.GetTpBufferOverFlow();
                                                      else
                                                          result = buffered_packet_size_o;
                                                      break;
        // The ack id is stored only while session_type is application sharing. Set_Session_Type
        // must come first, or the request is logged and ignored.
        case MCS_User_Config_Type_Need_AS_PDU_Ack_For_This_Senddata:
            log.trace("MCS_Local_User::config Need_AS_PDU_Ack_For_This_Senddata, st=" + session_type + " data=" + value, 0);
            // Once set, the flag makes every later prepare_send_data send an ack request until
            // Reset clears it.
            if (APPSVR_PROTOCOLTYPE_APPLICATION_SHARING == session_type) {
                m_need_as_pdu_ack_for_this_senddata = 1;
                m_as_pdu_ack_id = value;
            }
            break;
            default: break;
        }
        return result;
    }



    /**
     * Delivers packets to the user. For indices 0 to 3 in turn, it drains every packet that front
     * returns before moving on, so lower indices are delivered first. Each packet with a domain
     * PDU is dispatched by its choice while a sink exists, then popped and released either way, so
     * undeliverable packets do not pile up.
     */
    synchronized int pump_out() {
        MCS_Data_Packet data_packet;

        for (short i = 0; i < 4; ++i) {
            while ( (data_packet = front(i)) != null) {
                // With no sink, or a packet without a domain PDU, the handler is skipped but the
                // packet is still removed below.
                if (user_sap_sink != null && data_packet.ref_domain_pdu != null) {
                    long start_time = System.currentTimeMillis();
                    // Each choice is cast to the PDU class its handler expects. sdrq, sdin and
                    // sdrq2 share the plain handler, and the PKI variants pass true so the handler
                    // decrypts. Unknown choices are dropped.
                    switch (data_packet.ref_domain_pdu.choice) {
                        case dnin_chosen:
                            handle_dnin( (MCS_Pdu_DNrq)data_packet.ref_domain_pdu.pdu);
                            break;
                        case cjcf_chosen:
                            handle_cjcf( (MCS_Pdu_CJcf)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case sdrq_chosen:
                        case sdin_chosen:
                        case sdrq2_chosen:
                            handle_sdin( (MCS_Pdu_SDrq)data_packet.ref_domain_pdu.
                                        pdu, false);
                            break;
                        case tgcf_chosen:
                            handle_tgcf( (MCS_Pdu_TGcf)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case ticf_chosen:
                            handle_ticf( (MCS_Pdu_TGcf)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case tvin_chosen:
                            handle_tvin( (MCS_Pdu_TVrq)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case tvcf_chosen:
                            handle_tvcf( (MCS_Pdu_TGcf)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case tpin_chosen:
                            handle_tpin( (MCS_Pdu_TGrq)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case trcf_chosen:
                            handle_trcf( (MCS_Pdu_TGcf)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case ttcf_chosen:
                            handle_ttcf( (MCS_Pdu_TTcf)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case kscf_chosen:
                            handle_kscf( (MCS_Pdu_KScf)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case krcf_chosen:
                            handle_krcf( (MCS_Pdu_KSrq)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case ffrq_chosen:
                            handle_ffrq( (MCS_Pdu_FFrq)data_packet.ref_domain_pdu.
                                        pdu);
                            break;
                        case sdrqex_chosen:
                        case sdinex_chosen:
                            handle_sdin_ex( (MCS_Pdu_SDrq_Ex)data_packet.ref_domain_pdu.
                                        pdu, false);
                            break;
                        case sdinpki_chosen:
                            handle_sdin( (MCS_Pdu_SDrq)data_packet.ref_domain_pdu.
                                        pdu, true);
                            break;
                        case sdinexpki_chosen:
                            handle_sdin_ex( (MCS_Pdu_SDrq_Ex)data_packet.ref_domain_pdu.pdu, true);
                            break;
                        case kscfex_chosen:
                            handle_kscfex( (MCS_Pdu_KScfEx)data_packet.ref_domain_pdu.pdu);
                            break;
                        case krcfex_chosen:
                            handle_krcfex( (MCS_Pdu_KSrqEx)data_packet.ref_domain_pdu.pdu, data_packet);
                            break;
                        default:
                            break;
                    }

                    // Handlers that take longer than 5000 ms are logged with their choice and
                    // time.
                    long end_time = System.currentTimeMillis();
                    if (end_time - start_time > 5 * 1000)
                        log.trace("=======out choice=" + data_packet.ref_domain_pdu.choice + "\t" + "t=" + (end_time - start_time), 0);
                }
                // Pop and release follow dispatch, so the packet stays alive during its handler.
                pop_front(i);
                data_packet.release_reference();
            }
        }

        return 0;
    }

    /**
     * Reports the attachment port type constant.
     */
    byte get_port_type()
    {
        return MCS_Port_Attachment;
    }

    /**
     * One node detach indication per listed node id, all with the PDU's single reason.
     */
    int handle_dnin(MCS_Pdu_DNrq dnrq) {
        DumpMsg("handle_dnin");
        for (int i = 0; i < dnrq.node_ids.length; ++i)
            user_sap_sink.on_node_detach_indication(dnrq.reason, dnrq.node_ids[i]);
        return 0;
    }

    /**
     * Passes the join result and requested channel to the sink.
     */
    int handle_cjcf(MCS_Pdu_CJcf cjcf) {
        DumpMsg("handle_cjcf");
        user_sap_sink.on_channel_join_confirm(cjcf.result, cjcf.requested);
        return 0;
    }

    /**
     * Handles incoming plain or PKI send-data segments. A PDU flagged both first and last is
     * checked and delivered at once. A first segment starts a new reassembly, and later segments
     * are appended to the matching one, which is checked and delivered when the last arrives.
     * Failures are dropped without a callback; the return is 0 except for a single PDU, which
     * returns the sink's result.
     */
    int handle_sdin(MCS_Pdu_SDrq sdrq, boolean indication) {

        MCS_User_Data_Packet user_packet;
        DumpMsg("handle_sdin");

        // Both bits set means a one-segment message. The -128 mask test is true when the 0x80 bit
        // is set, as in prepare_send_data_ex.
        if ( ( (sdrq.segmentation & ~0x7f) == -128) && ( (sdrq.segmentation & 0x40) == 0x40)) {
            DumpMsg("Single packet ...");
            // Single packet. Indicate it.
            if( sdrq.user_data.length==0 ) {
                DumpMsg("handle_sdin ignore, data length is 0: , sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform);
                return 0;
            }

            // The checksum covers the bytes as received, before any decryption, since the sender
            // summed the encrypted payload.
            int new_check_sum = 0;
            for (int i = 0; i < sdrq.user_data.length; ++i) {
                new_check_sum += ( ( (int)sdrq.user_data.data[i]) & 0xFF);
            }
            if( new_check_sum != sdrq.check_sum ) {
                log.trace("case 2: handle_sdin check sum error, data_len=" + sdrq.user_data.length + ", sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform + ", ori_check_sum=" + sdrq.check_sum+", rcv_check_sum="+new_check_sum, 0);
                return 0;
            }
            // PKI data is decrypted only after the checksum passes, and the cipher is then
            // replaced by the plain bytes.
            if (indication) {
                byte p_dest_data[] = domain.decrypt(sdrq.user_data.data, 0, sdrq.user_data.length, false);
                if (p_dest_data == null) {
                    log.trace("handle_sdin can not decrypt user data.", 0);
                    return 0;
                }
                sdrq.user_data.data = p_dest_data;
                sdrq.user_data.length = p_dest_data.length;
            }
            // The sink's own return value becomes the result of this single-segment path.
            return user_sap_sink.on_send_data_indication(sdrq.initiator,
                                                  sdrq.channel_id,
                                                  sdrq.priority,
                                                  sdrq.uniform,
                                                  sdrq.
                                                  user_data.data,
                                                  sdrq.user_data.length);
        }
        else if ( ( (sdrq.segmentation & ~0x7f) == -128)) {
            // A new first segment discards any unfinished reassembly that is_child_sdin matches,
            // so a lost last segment cannot join two messages.
            user_packet = get_user_packet(sdrq);

            if (user_packet != null) { // Remove the old user packet.
                DumpMsg("handle_sdin, remove last unfinished segments:, sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform);
                remove_user_packet(user_packet);
            }

            // add_user_packet takes the list's reference, so the list owns the packet from here
            // on.
            user_packet = new MCS_User_Data_Packet();
            user_packet.append_sdin(sdrq);
            add_user_packet(user_packet);

        }
        else {
            // A middle or last segment with no matching reassembly is ignored and returns 0.
            user_packet = get_user_packet(sdrq);
            if (user_packet != null) {
                // A refused append discards the whole reassembly.
                if( !user_packet.append_sdin(sdrq) ) {
                    DumpMsg("handle_sdin error, remove unfinished segments:, sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority +", uniform=" + sdrq.uniform);
                    remove_user_packet(user_packet);
                    return 0;
                }
                // Final segment: the packet leaves the list before checking, so a failed check
                // also leaves nothing behind.
                if( (sdrq.segmentation & 0x40)==0x40 ) {
                    // The extra reference keeps the packet alive through remove_user_packet, which
                    // drops the list's reference. It is released after delivery or a failed check.
                    user_packet.add_reference();
                    remove_user_packet(user_packet);
                    // offset must equal data_length, the whole length from the first segment. A
                    // shortfall means segments were lost, and the data is dropped.
                    if( user_packet.offset != user_packet.data_length ) {
                        DumpMsg("handle_sdin error, data length not match:, sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform +", ori_length="+ user_packet.data_length +", rcv_length="+user_packet.offset);
                        user_packet.release_reference();
                        return 0;
                    }
                    // The checksum runs over the rebuilt bytes and is compared with the value
                    // carried by the first segment.
                    int new_check_sum = 0;
                    for( int i=0; i<user_packet.data_length; i++) {
                        new_check_sum += ( ( (int)user_packet.data[i]) & 0xFF);
                    }
                    if( new_check_sum != user_packet.check_sum ) {
                        log.trace("case 1: handle_sdin check sum error, data_len=" + sdrq.user_data.length + ", sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform + ", ori_check_sum=" + user_packet.check_sum+", rcv_check_sum="+new_check_sum, 0);
                        CByteStream stream = new CByteStream(sdrq.user_data.data, 0);
                        DumpMsg("case 1, error data content:" + stream);
                        user_packet.release_reference();
                        return 0;
                    }
                    // Rebuilt PKI data is decrypted as one block, since the sender encrypted
                    // before segmenting.
                    if (indication) {
                        byte p_dest_data[] = domain.decrypt(user_packet.data, 0,
                                user_packet.data_length, false);
                        if (p_dest_data == null) {
                            log.trace("handle_sdin can not decrypt user data.", 0);
                            user_packet.release_reference();
                            return 0;
                        }
                        user_packet.data = p_dest_data;
                        user_packet.data_length = p_dest_data.length;
                    }

                    // The packet's initiator, channel, priority and uniform flag come from the
                    // first segment.
                    user_sap_sink.on_send_data_indication(user_packet.initiator,
                                                   user_packet.dest_channel_id,
                                                   user_packet.priority,
                                                   user_packet.uniform,
                                                   user_packet.data,
                                                   user_packet.data_length);
                    user_packet.release_reference();
                }
            }
        }
        return 0;
    }

    /**
     * Extended counterpart of handle_sdin, for PDUs with user data and optional data.
     * Single-segment PDUs are checksummed over both parts; multi PDUs are split into their batched
     * pairs and each delivered. Segmented ones are rebuilt and checked as in handle_sdin. The
     * indication flag is accepted but this method does not decrypt. The return is 0 except for a
     * single non-multi PDU, which returns the sink's result.
     */
    int handle_sdin_ex(MCS_Pdu_SDrq_Ex sdrq, boolean indication)
    {
        MCS_User_Data_Packet user_packet;

        if( (sdrq.segmentation & ~0x7f) == -128 &&
            (sdrq.segmentation & 0x40) == 0x40 ) {
                // A single extended PDU is ignored when its opt part is empty, even if user data
                // is present.
                if( sdrq.opt_data.length==0 ) {
                    log.trace("handle_sdin_ex ignore, opt_data length is 0: , opt length=" + sdrq.opt_data.length + ", sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform, 0);
                    return 0;
                }

                // check_sum_bytes is applied to both parts starting from 0, and the two sums are
                // added, matching the sender's single sum over data then opt data.
                int new_check_sum = 0;
                new_check_sum += MCS_Pdu_SDrq_Ex.check_sum_bytes(sdrq.user_data.data, sdrq.user_data.length, 0);
                new_check_sum += MCS_Pdu_SDrq_Ex.check_sum_bytes(sdrq.opt_data.data, sdrq.opt_data.length, 0);
                if( new_check_sum != sdrq.check_sum ) {
                    log.trace("handle_sdin_ex check sum error, data_len=" + sdrq.user_data.length + ", opt length="+sdrq.opt_data.length+", sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform + ", rec_check_sum=" + sdrq.check_sum+", cal_check_sum=" + new_check_sum);
                    return 0;
                }
                // A batched PDU expands into one PDU per pair. Each gets its own indication and is
                // released after delivery, and the list is emptied.
                if( sdrq.is_multi_pdu() ) {
                    Vector decompressed_list = new Vector();
                    sdrq.decode_multi_cs( decompressed_list );
                    MCS_Pdu_SDrq_Ex pdu_sdrq_Ex = null;
                    for( int i=0; i<decompressed_list.size(); i++ ) {
                        pdu_sdrq_Ex = (MCS_Pdu_SDrq_Ex)(decompressed_list.get( i ));
                        user_sap_sink.on_send_data_indication_ex(pdu_sdrq_Ex.initiator,
                                        pdu_sdrq_Ex.channel_id,
                                        pdu_sdrq_Ex.priority,
                                        pdu_sdrq_Ex.uniform,
                                        pdu_sdrq_Ex.user_data.data,
                                        pdu_sdrq_Ex.user_data.length,
                                        pdu_sdrq_Ex.opt_data.data,
                                        pdu_sdrq_Ex.opt_data.length);
                        pdu_sdrq_Ex.release_reference();
                    }
                    decompressed_list.clear();
                    return 0;

            }
            else{
                // A lone extended PDU is delivered with both parts as received.
                return user_sap_sink.on_send_data_indication_ex( sdrq.initiator,
                                        sdrq.channel_id,
                                        sdrq.priority,
                                        sdrq.uniform,
                                        sdrq.user_data.data,
                                        sdrq.user_data.length,
                                        sdrq.opt_data.data,
                                        sdrq.opt_data.length);
            }
        }
        else if ( ( (sdrq.segmentation & ~0x7f) == -128)) {
           // As in handle_sdin, a new first segment replaces any unfinished reassembly that
           // matches it.
           user_packet = get_user_packet_ex(sdrq);
           if( user_packet != null )
          remove_user_packet(user_packet);
            // Here the packet is listed before the first segment is appended. The append result is
            // not checked on this path.
            user_packet = new MCS_User_Data_Packet();
            add_user_packet(user_packet);
            user_packet.append_sdin_ex(sdrq);
        }
        else {
            // Unlike handle_sdin, a continuation with no reassembly is logged before it is
            // ignored.
            user_packet = get_user_packet_ex(sdrq);
            if( user_packet == null ) {
                log.trace("handle_sdin_ex error, user_packet == null:, sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform, 0);
                return 0;
            }
            // A refused append discards the reassembly.
            if( !user_packet.append_sdin_ex(sdrq) ) {
                log.trace("handle_sdin_ex error, remove unfinished segments:, sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform, 0);
                remove_user_packet(user_packet);
                return 0;
            }
            // Last segment: the packet is checked for full length, then for the checksum over both
            // rebuilt parts, before delivery.
            if( (sdrq.segmentation & 0x40)==0x40 ) {
                // As in handle_sdin, this reference keeps the packet alive after
                // remove_user_packet until delivery or a failed check ends.
                user_packet.add_reference();
                remove_user_packet(user_packet);
                // offset counts only data bytes received and is compared with data_length.
                if( user_packet.offset != user_packet.data_length ) {
                    log.trace("handle_sdin_ex error, data length not match:, sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform + ", ori_length="+ user_packet.data_length +", rcv_length="+user_packet.offset);
                    user_packet.release_reference();
                    return 0;
                }



                // Both parts are summed, as on the sending side in prepare_send_data_ex.
                int new_check_sum = 0;
                new_check_sum += MCS_Pdu_SDrq_Ex.check_sum_bytes(user_packet.data, user_packet.data_length, 0);
                new_check_sum += MCS_Pdu_SDrq_Ex.check_sum_bytes(user_packet.opt_data, user_packet.opt_length, 0);
                if( new_check_sum != user_packet.check_sum ) {
                    log.trace("handle_sdin_ex check sum error, data_len=" + sdrq.user_data.length + ", sender=" + sdrq.initiator + ", receiver=" + sdrq.channel_id + ", priority=" + sdrq.priority + ", uniform=" + sdrq.uniform + ", ori_check_sum=" + user_packet.check_sum+", rcv_check_sum="+new_check_sum, 0);
                    user_packet.release_reference();
                    return 0;
                }


            // Delivered with the header values of the first segment and the rebuilt data and opt
            // arrays.
            user_sap_sink.on_send_data_indication_ex(user_packet.initiator,
                                                  user_packet.dest_channel_id,
                                                  user_packet.priority,
                                                  user_packet.uniform,
                                                  user_packet.data,
                                                  user_packet.data_length,
                                                  user_packet.opt_data, user_packet.opt_length );
            user_packet.release_reference();

            }
        }
        return 0;
    }

    /**
     * Linear search returning the first listed reassembly that is_child_sdin_ex matches, or null.
     */
    MCS_User_Data_Packet get_user_packet_ex( MCS_Pdu_SDrq_Ex sdrq )
    {
        for( int i=0; i<user_packet_list.size(); i++ ) {
            MCS_User_Data_Packet user_packet = (MCS_User_Data_Packet)user_packet_list.get( i );
            if( user_packet !=null && user_packet.is_child_sdin_ex( sdrq) )
                return user_packet;
        }
        return null;
    }

    /**
     * Each token confirm first updates holding_token_list through handle_token_cfm and then
     * informs the sink, so the list is current when the callback runs.
     */
    int handle_tvcf(MCS_Pdu_TGcf tvcf) {
        DumpMsg("handle_tvcf");
        handle_token_cfm(tvcf.token_id, tvcf.result, tvcf.token_status);
        user_sap_sink.on_token_give_confirm(tvcf.result, tvcf.token_id);
        return 0;
    }

    /**
     * Indications carry no token status, so the holding list is left unchanged.
     */
    int handle_tvin(MCS_Pdu_TVrq tvrq) {
        DumpMsg("handle_tvin");
        user_sap_sink.on_token_give_indication(tvrq.initiator, tvrq.token_id);
        return 0;
    }

    /**
     * Grab confirm: the holding list is updated from the reported status before the sink is told.
     */
    int handle_tgcf(MCS_Pdu_TGcf tgcf) {
        DumpMsg("handle_tgcf");
        handle_token_cfm(tgcf.token_id, tgcf.result, tgcf.token_status);
        user_sap_sink.on_token_grab_confirm(tgcf.result, tgcf.token_id);
        return 0;
    }

    /**
     * Inhibit confirm is taken from the same PDU class as grab, so the update works the same way.
     */
    int handle_ticf(MCS_Pdu_TGcf tgcf) {
        DumpMsg("handle_ticf");
        handle_token_cfm(tgcf.token_id, tgcf.result, tgcf.token_status);
        user_sap_sink.on_token_inhibit_confirm(tgcf.result, tgcf.token_id);
        return 0;
    }

    /**
     * A please indication only informs the sink.
     */
    int handle_tpin(MCS_Pdu_TGrq tgrq) {
        DumpMsg("handle_tpin");
        user_sap_sink.on_token_please_indication(tgrq.initiator, tgrq.token_id);
        return 0;
    }

    /**
     * Release confirm: a status that is not one of the held values removes the token from the
     * list.
     */
    int handle_trcf(MCS_Pdu_TGcf tgcf) {
        DumpMsg("handle_trcf");
        handle_token_cfm(tgcf.token_id, tgcf.result, tgcf.token_status);
        user_sap_sink.on_token_release_confirm(tgcf.result, tgcf.token_id);
        return 0;
    }

    /**
     * A test confirm has no result field, so 0 is passed to the list update and the token status
     * is given to the sink in the result position.
     */
    int handle_ttcf(MCS_Pdu_TTcf ttcf) {
        DumpMsg("handle_ttcf");
        handle_token_cfm(ttcf.token_id, (short)0, ttcf.token_status);
        user_sap_sink.on_token_test_confirm(ttcf.token_status, ttcf.token_id);
        return 0;
    }

    /**
     * Passes the cache handle and result through unchanged.
     */
    int handle_kscf(MCS_Pdu_KScf kscf) {
        DumpMsg("handle_kscf");
        user_sap_sink.on_cache_set_confirm(kscf.cache_handle, kscf.result);
        return 0;
    }

    /**
     * Delivers retrieved cache data. Outside PKI the first 4 bytes hold the plain size and the
     * rest is AES-decrypted with the domain key, then cut to that size. For example, 36 bytes
     * starting with the int 27 decrypt 32 bytes and deliver 27. PKI conferences decrypt the whole
     * payload. Invalid input returns -1 and decryption failures return an error code, with no
     * callback in either case.
     */
    int handle_krcf(MCS_Pdu_KSrq krcf) {
        byte[] plain_cache_data;
        int plain_cache_size;
        DumpMsg("handle_krcf, length=" + krcf.data_length);

        // Zero length and out-of-range lengths both return -1 before domain is used.
        if (krcf.data_length == 0) {
            return -1;
        }
        // data_length must lie within the data array, or the decrypt calls below would read past
        // it.
        if (krcf.data == null || krcf.data_length < 0 || krcf.data_length > krcf.data.length) {
            return -1;
        }

        // The plain-size prefix applies only outside PKI conferences.
        if( !domain.is_pki_conference() ) {
            if( krcf.data_length < 4 )
                return -1;
            // original cache size is stored in the first 4 bytes
            plain_cache_size = CByteStream.readInt( krcf.data, 0 );
            // The stated size must be positive and no larger than the bytes after the prefix.
            if( plain_cache_size <= 0 || plain_cache_size > krcf.data_length - 4 )
                return -1;
            // The output buffer matches the cipher length; the extra bytes beyond plain_cache_size
            // are dropped by the length set below.
            plain_cache_data = new byte[krcf.data_length - 4];

            // A non-zero result from the AES call returns 39 without notifying the sink.
            if (Wbx_Crypto.wbx_AES_decrypt(krcf.data, 4,
                                           plain_cache_data, 0,
                                           krcf.data_length-4, domain.get_aes_key()) != 0)
            {
                return 39;
            }
            // The PDU is updated in place, so the sink sees the plain bytes and plain length.
            krcf.data = plain_cache_data;
            krcf.data_length = plain_cache_size;
        }
        else {
            // A PKI decrypt that returns nothing or zero bytes counts as failure.
            plain_cache_data = domain.decrypt(krcf.data, 0, krcf.data_length, false);
            if( plain_cache_data==null || plain_cache_data.length==0 ) {
                log.trace("MCS_Local_User::handle_krcf: fail in PKI decrypt", 0);
                return GCC_RESULT_CANT_DECRYPT_DATA;
            }
            krcf.data = plain_cache_data;
            krcf.data_length = plain_cache_data.length;
        }

        DumpMsg("on_cache_retrive_confirm, handle=" + krcf.cache_handle + ", length=" + krcf.data_length);
        // The reserved field of the PDU is passed as the second argument.
        user_sap_sink.on_cache_retrive_confirm(krcf.cache_handle, krcf.reserved,
                                               krcf.data,
                                               krcf.data_length);
        return 0;
    }

    int handle_ffrq(MCS_Pdu_FFrq ffrq) {
        DumpMsg("handle_ffrq");
        MCS_User_Data_Packet user_packet;
        // remove the broken data received.
        for (int i = user_packet_list.size() - 1; i >= 0; --i) {
            // The scan runs backwards so removals do not shift entries not yet visited. Every
            // reassembly for the flushed channel and priority is released, and queued outgoing
            // send data for the same pair is purged afterwards.
            user_packet = (MCS_User_Data_Packet) ( (user_packet_list.elementAt(i)));
            if (user_packet != null && user_packet.dest_channel_id == ffrq.channel_id &&
                user_packet.priority == ffrq.priority) {
                user_packet_list.removeElementAt(i);
                user_packet.release_reference();
            }
        }
        // purge the data not send to lower layer.
        flush_channel_packets_o(ffrq.channel_id, ffrq.priority);
        return 0;
    }

    /**
     * All extended set-confirm fields are passed through unchanged.
     */
    int handle_kscfex(MCS_Pdu_KScfEx kscf) {
        user_sap_sink.on_cache_set_confirm_ex(kscf.cache_handle, kscf.cache_id,
                                              kscf.cache_action, kscf.request_idx,
                                              kscf.result);
        return 0;
    }

    /**
     * Decrypts only when the result is 0, there is data and the conference uses PKI; error replies
     * and empty data reach the sink as received. A decrypt failure returns
     * GCC_RESULT_CANT_DECRYPT_DATA without a callback.
     */
    int handle_krcfex(MCS_Pdu_KSrqEx krcf, MCS_Data_Packet data_packet) {
        byte p_dest_data[];
        // domain must be set here, since is_pki_conference is called on it only when result and
        // length already qualify.
        if( krcf.result == 0 && krcf.data_length>0 && domain.is_pki_conference() ) {
            p_dest_data = domain.decrypt(krcf.data, 0, krcf.data_length, false);
            if( p_dest_data==null )
            {
                log.trace("on_cache_retrieve_confirm_ex, GCC_RESULT_CANT_DECRYPT_DATA" +
                "cache_handle=" + krcf.cache_handle + "cache_id=" + krcf.cache_id +
                "result="+krcf.result+"data_length="+krcf.data_length, 0);
                return GCC_RESULT_CANT_DECRYPT_DATA;
            }
            krcf.data_length = p_dest_data.length;
            krcf.data = p_dest_data;
        }

        // reserved2 is narrowed to short for the sink.
        user_sap_sink.on_cache_retrieve_confirm_ex(krcf.cache_handle,
                                          krcf.group_id,
                                          krcf.request_idx,krcf.cache_id, krcf.cache_action, krcf.result,
                                          (short)krcf.reserved2, krcf.data, krcf.data_length);
        return 0;
    }

    // accessor

    int get_user_id() {
        return user_id;
    }

    /**
     * Reports false.
     */
    boolean is_closing() {
        return false;
    }

    //tool
    void handle_token_cfm(short token_id, short result, short token_status) {
        // Removes the token, then adds it back only for status 1, 3, 5 or 6, so the list holds at
        // most one entry per token id when changed only through here.
        DumpMsg("handle_token_cfm");
        // removeElement relies on Short.equals, which compares by value, so a boxed id from
        // valueOf matches one made with new Short.
        holding_token_list.removeElement(Short.valueOf(token_id));
        // Statuses other than the four listed leave the token absent from the list.
        switch (token_status) {
        case 1:
            holding_token_list.addElement( new Short(token_id) );
            break;
        case 3:
            holding_token_list.addElement( new Short(token_id) );
            break;
        case 5:
            holding_token_list.addElement( new Short(token_id) );
            break;
        case 6:
            holding_token_list.addElement( new Short(token_id) );
            break;
        default:
            break;
        }
    }

    /**
     * Takes and removes the oldest listed token. 0 is returned for an empty list, which a caller
     * cannot tell apart from token id 0.
     */
    short pop_front_holding_token_id() {
        if (holding_token_list.size() > 0) {
            short token_id = ((Short) (holding_token_list.elementAt(0))).shortValue();
            holding_token_list.removeElementAt(0);
            return token_id;
        }
        else
            return 0;
    }

    /**
     * The list keeps its own reference, so a caller may release its reference after adding.
     */
    void add_user_packet(MCS_User_Data_Packet user_packet) {
        user_packet.add_reference();
        user_packet_list.addElement(user_packet);
    }

    /**
     * Removes the entry and drops the list's reference. Callers that still need the packet add a
     * reference first, as handle_sdin does.
     */
    void remove_user_packet(MCS_User_Data_Packet user_packet) {
        user_packet_list.removeElement(user_packet);
        user_packet.release_reference();
    }

    /**
     * Linear search returning the first listed reassembly that is_child_sdin matches, or null.
     */
    MCS_User_Data_Packet get_user_packet(MCS_Pdu_SDrq sdrq) {
        for (int i = 0; i < user_packet_list.size(); ++i) {
            MCS_User_Data_Packet user_packet = (MCS_User_Data_Packet) ( (user_packet_list.elementAt(i)));
            if (user_packet != null && user_packet.is_child_sdin(sdrq)) {
                return user_packet;
            }
        }
        return null;
    }

    /**
     * The queue keeps its own reference and the byte total grows by the packet length. No limit is
     * checked here; the prepare steps do that before packets arrive.
     */
    int push_back_o(short priority, MCS_Data_Packet data_packet) {
        data_packet.add_reference();
        // priority indexes the queue array directly, so it must be 0 to 3.
        out_packets_o[priority].addElement(data_packet);
        buffered_packet_size_o += data_packet.get_packet_length();
        return 0;
    }

    /**
     * Removes the oldest packet at this priority and subtracts its length. The reference passes to
     * the caller, who must release it. Returns null when the queue is empty.
     */
    MCS_Data_Packet pop_front_o(short priority) {
        if (out_packets_o[priority].size() > 0) {
            MCS_Data_Packet data_packet = (MCS_Data_Packet) ( (out_packets_o[priority].elementAt(0)));
            out_packets_o[priority].removeElementAt(0);
            buffered_packet_size_o -= data_packet.get_packet_length();
            // 1024 bytes of slack keeps the ready callback from firing at the very edge of the
            // limit. With a limit of 65536, ready fires only when the total falls below 64512.
            if (out_packets_full_flag &&
                buffered_packet_size_o < max_buffer_size_o - 1024) {
                out_packets_full_flag = false;
                if (user_sap_sink != null) {
                    user_sap_sink.on_flow_control_send_ready();
                }
            }
            return data_packet;
        }
        return null;
    }

    /**
     * Peeks without removing, so the byte total and flags are unchanged.
     */
    MCS_Data_Packet front_o(short priority) {
        if (out_packets_o[priority].size() > 0) {
            return (MCS_Data_Packet) ( (out_packets_o[priority].elementAt(0)));
        }
        return null;
    }

    /**
     * Drops queued send-data packets for the channel at every priority. Each queue is scanned
     * backwards so removals do not skip entries.
     */
    void flush_channel_packets_o(int channel_id) {
        for (int i = 0; i < 4; i++) {
            // is_sd_and_to_channel selects the packets to drop; others stay in place.
            for (int j = out_packets_o[i].size() - 1; j >= 0; --j) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet) ( (out_packets_o[i].
                    elementAt(j)));
                if (data_packet != null && data_packet.is_sd_and_to_channel(channel_id)) {
                    out_packets_o[i].removeElementAt(j);
                    buffered_packet_size_o -= data_packet.get_packet_length();
                    data_packet.release_reference();
                }
            }
        }
        // Same send-ready rule as pop_front_o, run once after the whole purge.
        if (out_packets_full_flag &&
            buffered_packet_size_o < max_buffer_size_o - 1024) {
            out_packets_full_flag = false;
            if (user_sap_sink != null) {
                user_sap_sink.on_flow_control_send_ready();
            }
        }

    }

    /**
     * Single-priority form used by flow_control_flush and handle_ffrq. priority must be 0 to 3.
     */
    void flush_channel_packets_o(int channel_id, short priority) {
            for (int j = out_packets_o[priority].size() - 1; j >= 0; --j) {
                MCS_Data_Packet data_packet = (MCS_Data_Packet) ( (out_packets_o[priority].
                    elementAt(j)));
                if (data_packet != null && data_packet.is_sd_and_to_channel(channel_id)) {
                    out_packets_o[priority].removeElementAt(j);
                    buffered_packet_size_o -= data_packet.get_packet_length();
                    data_packet.release_reference();
                }
            }
        if (out_packets_full_flag &&
            buffered_packet_size_o < max_buffer_size_o - 1024) {
            out_packets_full_flag = false;
            if (user_sap_sink != null) {
                user_sap_sink.on_flow_control_send_ready();
            }
        }

    }

    /**
     * Cuts data into FLV PDUs of at most 16355 bytes each, all carrying tag_flag. 40000 bytes give
     * segments of 16355, 16355 and 7290 flagged 0x80, 0x00 and 0x40. Only the first segment
     * carries the whole length and the byte-sum checksum. The encrypted flag is accepted but not
     * used here. It returns 16 on allocation failure, leaving earlier packets for the caller.
     */
    int prepare_send_data_flv(boolean uniform, int channel_id, short priority,
                              int tag_flag, MCS_User_Data data,
                              Vector packets, boolean encrypted) {
        log.trace("MCS_Local_User::prepare_send_data_flv");
        MCS_Data_Packet data_packet;
        T120_Data_Packet packet_ref;

        int length;
        int offset = 0;

        // Refused when the new length would push the buffered total over the limit. The full flag
        // makes pop_front_o fire the ready callback later.
        if (enable_local_buffer && max_buffer_size_o != 0 && buffered_packet_size_o + data.length > max_buffer_size_o) {
                DumpMsg("send data request rejected : data overflow, max_buffer_size = " + max_buffer_size_o +
                ", buffered_packet_size=" + buffered_packet_size + ", requested_data_size=" + data.length);

                out_packets_full_flag = true;
                return MCS_ERROR_TRANSMIT_BUFFER_FULL;
        }

        // offset advances by each segment length until the data is consumed. Zero-length data
        // makes no packets.
        while (offset < data.length) {

            byte segmentation = 0;
            if (offset == 0)
                segmentation |= 0x80;

            length = data.length - offset;

            // Capping to 16355 leaves the last-segment flag off until the remainder fits.
            if (length > 16355) {
                length = 16355;
            }
            else {
                segmentation |= 0x40;
            }

            packet_ref = new T120_Data_Packet();
            packet_ref.add_reference();
            // 29 header bytes plus 32 bytes of room are reserved beyond the payload.
            if (packet_ref.alloc_buffer(29 + length + 32) == null) {
                packet_ref.release_reference();
                DumpMsg("send_data_request failed : MEMORY_FULL");
                return 16;
            }

            CByteStream encode_stream = new CByteStream(packet_ref.get_packet_buffer(),0);

                // The FLV choice is used for every segment, both in the encoded stream and on the
                // data packet.
                int pkt_pdu_type = sdrqflv_chosen;
                MCS_Pdu_SDrq_Flv pdu = new MCS_Pdu_SDrq_Flv();
                pdu.add_reference();

            pdu.uniform         = uniform;
            pdu.initiator       = user_id;
            pdu.channel_id      = channel_id;
            pdu.priority        = priority;
            pdu.tag_flag        = tag_flag;
            pdu.segmentation    = segmentation;
            pdu.check_sum = 0;
            // Whole length and checksum are set only on the first segment, found with the
            // sign-extended -128 mask.
            if ((pdu.segmentation & ~0x7f) == -128) {
                pdu.whole_data_length = data.length;
                DumpMsg("data length=" + data.length);
                pdu.check_sum = 0;
                for (int i = 0; i < data.length; i++) {
                    pdu.check_sum += ( ( (int)data.data[data.offset + i]) & 0xFF);
                }
            }

            // The payload is copied into the PDU's own buffer before encoding.
            pdu.alloc_data_buf(length);
            System.arraycopy(data.data, data.offset + offset, pdu.user_data.data, 0, length);
            pdu.user_data.length = length;
            offset += length;
            encode_stream.writeShort((short)pkt_pdu_type);

            pdu.encode(encode_stream);
            packet_ref.set_packet_offset(0);
                packet_ref.set_packet_length(encode_stream.tell());
            pdu.attach_ref_data_packet(packet_ref);
            // After encoding, the PDU's user_data array points at the packet buffer, not the copy
            // made above.
            pdu.user_data.data = packet_ref.get_packet_buffer();

            data_packet = new MCS_Data_Packet();
            data_packet.add_reference();
                data_packet.attach_domain_pdu((short)pkt_pdu_type, pdu);

            pdu.pdu = new CTpPdu();
            pdu.pdu.alloc_buffer(packet_ref.get_packet_length());
            System.arraycopy(packet_ref.get_packet_buffer(), 0, pdu.pdu.get_packet_buffer(), 0, packet_ref.get_packet_length());
            log.trace("MCS_Local_User::: Prepare_Send_Data--- Packet length=" + packet_ref.get_packet_length(), 1);

                packets.addElement(data_packet);
            pdu.release_reference();
            packet_ref.release_reference();
        }
              // Called only on success; failures return early without it.
              data.releasebuffer();
        return 0;
    }

    /**
     * Cuts data into plain send-data segments of at most 16355 bytes, like prepare_send_data_flv.
     * The PDU class depends on record_flag, and the PKI choice depends on the encrypted flag.
     * After the segments, it may send an application-sharing ack request through
     * send_data_request. Returns 0, the full code, or 16 on allocation failure.
     */
    int prepare_send_data(boolean uniform, int channel_id, short priority,
                          MCS_User_Data data,
                          Vector packets, boolean encrypted) {
          DumpMsg("prepare_send_data");
        MCS_Data_Packet data_packet;
        T120_Data_Packet packet_ref;

        int length;
        int offset = 0;

        // Only data.length is tested against the limit. Overflow sets the full flag so the ready
        // callback can fire later.
        if (enable_local_buffer && max_buffer_size_o != 0 && buffered_packet_size_o + data.length > max_buffer_size_o) {
            DumpMsg("send data request rejected : data overflow, max_buffer_size = " + max_buffer_size_o +
            ", buffered_packet_size=" + buffered_packet_size + ", requested_data_size=" + data.length);
              out_packets_full_flag = true;
              return MCS_ERROR_TRANSMIT_BUFFER_FULL;
        }

        // Same segmenting as the FLV path: first segment 0x80, last 0x40, middle segments neither.
        while (offset < data.length) {

            byte segmentation = 0;
            if (offset == 0)
                segmentation |= 0x80;

            // Now encode the header, make room for the encoded data.
            length = data.length - offset;

            if (length > 16355) {
                length = 16355;
            }
            else {
                segmentation |= 0x40;
            }

            packet_ref = new T120_Data_Packet();
            packet_ref.add_reference();
            if (packet_ref.alloc_buffer(29 + length + 32) == null) {
                packet_ref.release_reference();
                DumpMsg("send_data_request failed : MEMORY_FULL");
                return 16;
            }
            CByteStream encode_stream = new CByteStream(packet_ref.get_packet_buffer(),0);

                int pkt_pdu_type = sdrq_chosen;
                MCS_Pdu_SDrq pdu = null;
                // Any non-zero record_flag selects SDrq2 with both record option bytes and the
                // session fields, and that choice wins even when the data is encrypted.
                if( record_flag != 0 ) {
                    pdu = new MCS_Pdu_SDrq2();
                    pkt_pdu_type = sdrq2_chosen;
                    ( (MCS_Pdu_SDrq2) pdu).record_option = record_flag;
                    ( (MCS_Pdu_SDrq2) pdu).record_option_ex = record_option_ex;
                    ( (MCS_Pdu_SDrq2) pdu).session_type = session_type;
                    ( (MCS_Pdu_SDrq2) pdu).session_id = session_id;
                }
                else{
                    // Encrypted plain PDUs are marked so the receiving pump_out routes them to
                    // handle_sdin with decryption on.
                    if( encrypted )
                        pkt_pdu_type = sdrqpki_chosen;
                    pdu = new MCS_Pdu_SDrq();
                }
                pdu.add_reference();

            pdu.uniform         = uniform;
            pdu.initiator       = user_id;
            pdu.channel_id      = channel_id;
            pdu.priority        = priority;
            pdu.segmentation    = segmentation;
            pdu.check_sum = 0;
            // Whole length and checksum ride only on the first segment; receivers compare them
            // after reassembly.
            if ( (pdu.segmentation & ~0x7f) == -128) {
                pdu.whole_data_length = data.length;
                DumpMsg("data length=" + data.length);
                pdu.check_sum = 0;
                for (int i = 0; i < data.length; i++) {
                    pdu.check_sum += ( ( (int)data.data[data.offset + i]) & 0xFF);
                }
            }

            pdu.alloc_data_buf(length);
            System.arraycopy(data.data, data.offset + offset, pdu.user_data.data, 0, length);
            pdu.user_data.length = length;
            offset += length;
            encode_stream.writeShort((short)pkt_pdu_type);

             pdu.encode(encode_stream);
                packet_ref.set_packet_offset(0);
                packet_ref.set_packet_length(encode_stream.tell());
            pdu.attach_ref_data_packet(packet_ref);
            // As in the FLV path, the PDU's data pointer is moved to the encoded packet buffer
            // after encoding.
            pdu.user_data.data = packet_ref.get_packet_buffer();

            data_packet = new MCS_Data_Packet();
            data_packet.add_reference();
                data_packet.attach_domain_pdu((short)pkt_pdu_type, pdu);

            pdu.pdu = new CTpPdu();
            pdu.pdu.alloc_buffer(packet_ref.get_packet_length());
            System.arraycopy(packet_ref.get_packet_buffer(), 0, pdu.pdu.get_packet_buffer(), 0, packet_ref.get_packet_length());
            log.trace("MCS_Local_User::: Prepare_Send_Data--- Packet length=" + packet_ref.get_packet_length(), 1);

                packets.addElement(data_packet);
            pdu.release_reference();
            packet_ref.release_reference();
        }

        // send an AS PDU ack config request for session type 4
        if( m_need_as_pdu_ack_for_this_senddata==1 && session_type==APPSVR_PROTOCOLTYPE_APPLICATION_SHARING ) {
            // The flag is cleared before the nested send_data_request, whose own prepare_send_data
            // would otherwise send another ack without end. It is set again right after, so every
            // later send also sends an ack until Reset.
            m_need_as_pdu_ack_for_this_senddata = 0;

            // The ack is a conference action request from this user to session_id, carrying one
            // resource whose value is m_as_pdu_ack_id.
            GCC_Pdu_CArq    Carq = new GCC_Pdu_CArq();
            Carq.add_reference();
            Carq.action         = GCC_CONF_ACTION_AS_PDU_SENDDATA_PDUID_FOR_ACK;
            Carq.initiator_id   = user_id;
            Carq.destination_id = session_id;
            GCC_Resource[] resource_array = new GCC_Resource[1];
            resource_array[0] = new GCC_Resource();

            // The resource key type and CONFIG_DATA_RSC_ID identify the value, and dw_value
            // carries the ack id given to config.
            resource_array[0].rsc_key.rsc_type = 12;
            resource_array[0].rsc_key.rsc_id = CONFIG_DATA_RSC_ID;
            resource_array[0].dw_value = m_as_pdu_ack_id;

            Carq.num_of_resource = 1;
            Carq.resource_list = resource_array;

            // The request is wrapped in a conference PDU for this domain's selector and encoded
            // into a buffer sized by calc_encode_buf_size. The encoded length comes from the
            // stream position.
            GCC_Conference_Pdu p = new GCC_Conference_Pdu();
            p.attach_pdu(conf_action_rq_chosen, Carq);
            p.conference_id = domain.get_domain_selector();
            byte pdu_data[] = new byte[p.calc_encode_buf_size()];
            CByteStream stream = new CByteStream(pdu_data, 0);
            p.encode(stream);
            MCS_User_Data mcs_data = new MCS_User_Data();
            mcs_data.length = stream.tell();
            mcs_data.data = pdu_data;

            // The ack goes out on channel 1 at the caller's priority, before the caller sends or
            // queues the packets built above. The nested call reads the PKI once flag already
            // reset to the all flag.
            send_data_request(1, priority, mcs_data );
            // Restoring 1 keeps the ack request active for the next send, as explained above.
            m_need_as_pdu_ack_for_this_senddata = 1;
            Carq.release_reference();
        }

              // Runs after the optional ack, and only on success.
              data.releasebuffer();
        return 0;
    }

    /**
     * Releases and removes each packet still in the vector, leaving it empty. It is used on every
     * failure path so no prepared packet keeps a reference.
     */
    int cleanup_send_data(Vector packets) {
        while (packets.size() > 0) {
            MCS_Data_Packet data_packet = (MCS_Data_Packet) (packets.firstElement());
            packets.removeElementAt(0);
            data_packet.release_reference();
        }
        return 0;
    }

    //pki support
    void clear_pki_encrypt_once_flag() { m_PKI_encrypt_once = m_PKI_encrypt_all; }
    /**
     * clear_pki_encrypt_once_flag above resets the once flag to the all flag after each send, so a
     * value set here lasts for one send only.
     */
    void set_pki_encrypt_once_flag(boolean onoff) { m_PKI_encrypt_once = onoff; }
    /**
     * Sets both flags, so the choice applies to the next send and, through the reset after each
     * send, to every send after it.
     */
    void set_pki_encrypt_all_flag(boolean onoff) {
            m_PKI_encrypt_all = onoff;
            m_PKI_encrypt_once = onoff;
    }
    /**
     * All three must hold: a domain, a PKI conference and the once flag. Without a domain the
     * answer is false.
     */
    boolean need_encrypt_pki()
    {
        return (domain != null && domain.is_pki_conference() && m_PKI_encrypt_once);
    }

    /**
     * Traces at level 1, prefixed with the runtime class name.
     */
    public void DumpMsg(String output) {
         log.trace("["+ this.getClass().getName() + "] " +  output, 1);
     }
}
