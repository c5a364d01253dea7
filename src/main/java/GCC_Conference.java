/*
 * Runs one conference on this node from create or join to close, and is the MCS user sink for the
 * conference's control traffic. create_request or join_request sends a connect PDU on a new upward
 * connection. on_connect_confirm then attaches an MCS user and joins channel 0,
 * announce_presence_request joins the roster channels and announces the node, and the first full
 * roster refresh in handle_cruin opens the conference. While open, request methods encode
 * conference PDUs for the top or superior node, and handle_conference_pdu dispatches decoded PDUs
 * to handlers that update status, node ids, resources, sessions, APEs and roster and report to the
 * provider's node controller sink.
 */
import java.util.Vector;

public class GCC_Conference extends T120_Object implements MCS_User_SAP_Sink, ARMMacro {
    /**
     * Owning provider; it supplies the MCS provider, node type, capability mask and node
     * controller sink, and keeps the connection registry that up_connection is added to and
     * removed from.
     */
    private GCC_Provider_Impl m_provider;
    /**
     * MCS user attached after a successful connect confirm; the conference's sends go through it,
     * so it is null before on_connect_confirm succeeds and after close or a detach of this node's
     * own user.
     */
    private MCS_User_SAP mcs_user_sap;
    /**
     * Receives cache confirms and name-handle confirms addressed to the node itself; set through
     * set_cache_sink and may stay null, in which case those confirms are dropped.
     */
    private GCC_ARM_Cache_Sink m_cache_sink;
    private String conference_name;
    private String conference_key;
    private int conference_id;
    private String conference_password;
    private int site_id;
    private int user_id;
    private String user_name;
    private byte[] user_info;
    private int user_info_length;
    /**
     * Enroll flags of the latest announce_presence_request after forced bits are added;
     * announce_presence compares it with last_enroll_flag to choose the refresh bits it requests,
     * then copies it into last_enroll_flag.
     */
    private int enroll_flag;
    private int last_enroll_flag;
    /**
     * Number of roster channel joins still awaiting confirms during the first announcement;
     * on_channel_join_confirm counts it down and sends the announcement when it reaches zero.
     */
    private int num_of_waiting_cjcf;
    private boolean conference_is_locked;
    private int host_status;
    private int presentor_status;
    private int node_id;
    /**
     * Superior and top node ids come from the create or join response; roster, enroll and action
     * PDUs go to the superior node, and conference-wide requests go to the top node.
     */
    private int sup_node_id;
    private int top_node_id;
    /**
     * Host and presenter ids are set to this node on create (the host only on join, after config
     * 109) and changed by assign responses with result 0 and by change indications.
     */
    private int m_host_node_id;
    private int m_presenter_node_id;
    /**
     * Conference state, one of the CONF_ constants; after construction it changes only through
     * set_status, and most public methods check it first.
     */
    private int status;
    /**
     * Upward connection held with one added reference; each path that drops it clears its owner
     * link, removes it from the provider where needed and releases the reference.
     */
    private GCC_Connection up_connection;
    private GCC_Conference_Roster conf_roster;
    /**
     * Refresh bits collected from full conference roster refreshes; incremental conference and
     * application roster updates are processed only when they share a bit with it.
     */
    private int roster_mask;
    /**
     * Conference-level resources from the create or join response and later registry set
     * indications, looked up by resource type and id.
     */
    private Vector rsc_list;
    /**
     * Sessions and APEs each keep one reference per list entry, taken on insertion and released on
     * removal or close.
     */
    Vector session_list;
    private Vector ape_list;
    /**
     * Set by a successful create_request; it selects create versus join confirm and makes
     * announcements and enrollments set enroll bit 0x10.
     */
    private boolean is_creator;
    /**
     * Set by terminate_request so that on_disconnect_confirm reports a terminate confirm instead
     * of a disconnect confirm.
     */
    private boolean m_close_or_leave;
    /**
     * Set by config(109); a successful join then records this node as host.
     */
    private boolean m_create_join;
    private short pen_color;
    PKI_Data m_PKI_data;
    /**
     * PKI conference key: created by set_PKI_data, replaced by the key unwrapped from a join
     * response, used by encrypt and decrypt, and passed to other nodes by handle_qckrq.
     */
    byte[] m_conf_key;
    cmcrypto m_crypto;
    boolean m_PKI_conf_flag;
    boolean m_LIC_conf_flag;
    int m_user_GID;
    /**
     * License flags copied by save_license_info from the caller's type 9 resource.
     */
    byte m_LIC_flags;
    /**
     * SSL parameter stored by config(53) and passed to each provider_connect_request; null until
     * that option is set.
     */
    private byte[] m_byteSSLParam;
    /**
     * 32-byte AES keys filled in the constructor; handle_hostkey_resource encrypts with both, and
     * handle_rrsin decrypts the host key with m_hostkey_encrypt_key.
     */
    byte[] m_hashhostkey_encrypt_key;
    byte[] m_hostkey_encrypt_key;
    String g_random_string1;
    String g_random_string2;
    String g_random_string3;
    /**
     * Sent as the client_sdk_version DWORD resource appended to each create and join request.
     */
    public static final int CLIENT_SDK_VERSION = 3009000;

    /**
     * Only records identity, builds empty lists and derives the host key keys; no MCS domain or
     * connection exists until create_request or join_request, and status stays 0 until then.
     */
    public GCC_Conference(final GCC_Provider_Impl provider, final int conference_id, final String conference_name, final String conference_key) {
        this.rsc_list = new Vector();
        this.session_list = new Vector();
        this.ape_list = new Vector();
        this.m_cache_sink = null;
        this.m_crypto = null;
        this.m_byteSSLParam = null;
        this.m_hashhostkey_encrypt_key = new byte[32];
        this.m_hostkey_encrypt_key = new byte[32];
        this.g_random_string1 = "RANDOM_STRING_1_PLACEHOLDER";
        this.g_random_string2 = "RANDOM_STRING_2_PLACEHOLDER";
        this.g_random_string3 = "RANDOM_STRING_3_PLACEHOLDER";
        this.DumpMsg(this.getClass(), "GCC_Conference");
        this.m_provider = provider;
        this.mcs_user_sap = null;
        this.m_cache_sink = null;
        this.conference_id = conference_id;
        this.conference_name = new String(conference_name);
        this.conference_key = new String(conference_key);
        this.conference_password = new String("");
        this.conference_is_locked = false;
        this.is_creator = false;
        this.m_close_or_leave = false;
        this.node_id = 0;
        this.sup_node_id = 0;
        this.top_node_id = 0;
        this.m_host_node_id = 0;
        this.m_presenter_node_id = 0;
        this.last_enroll_flag = GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT;
        this.num_of_waiting_cjcf = 0;
        this.status = 0;
        this.up_connection = null;
        this.conf_roster = null;
        this.roster_mask = 0;
        this.site_id = 0;
        this.user_id = 0;
        this.user_name = new String("");
        this.user_info_length = 0;
        this.user_info = null;
        this.m_conf_key = null;
        this.m_PKI_conf_flag = false;
        this.m_LIC_conf_flag = false;
        this.m_user_GID = 0;
        this.m_LIC_flags = 0;
        this.m_PKI_data = null;
        this.m_crypto = null;
        this.m_create_join = false;
        // Host key encryption keys are derived from the conference identity and a fixed salt
        String TmpString = new StringBuffer().append("").append(conference_id).toString();
        TmpString = new StringBuffer().append(TmpString).append(conference_key).toString();
        TmpString = new StringBuffer().append(TmpString).append(conference_name).toString();
        TmpString = new StringBuffer().append(TmpString).append(this.conference_password).toString();
        try {
            final byte[] TmpData = CByteStream.toBytes(TmpString);
            // Both keys share their first 16 bytes, the MD5 digest of that text, and differ only
            // in the last 16, taken from digests of g_random_string1 and g_random_string2;
            // conferences built with the same id, key and name derive the same two keys.
            System.arraycopy(MD5.update(TmpData), 0, this.m_hashhostkey_encrypt_key, 0, 16);
            System.arraycopy(MD5.update(this.g_random_string1), 0, this.m_hashhostkey_encrypt_key, 16, 16);
            System.arraycopy(MD5.update(TmpData), 0, this.m_hostkey_encrypt_key, 0, 16);
            System.arraycopy(MD5.update(this.g_random_string2), 0, this.m_hostkey_encrypt_key, 16, 16);
        }
        catch (Exception e) {
            // A conversion failure is only logged; construction goes on, and the key arrays keep
            // whatever had been copied before the failure.
            log.trace("content.getBytes(\"UTF8\") error", 0);
        }
    }

    /**
     * Starts an orderly close without releasing anything: it asks the MCS provider to disconnect
     * the upward connection and marks the conference closing, so on_disconnect_confirm or
     * on_disconnect_indication later releases the connection and reports. While closing or closed
     * it does nothing, so a repeated call cannot issue a second disconnect.
     */
    private void pre_close(final int reason) {
        log.trace(new StringBuffer().append("GCC_Conference::: pre_close, reason=").append(reason).toString(), 0);
        if (this.status == CONF_CLOSED || this.status == CONF_CLOSEING) {
            return;
        }
        final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
        if (this.up_connection != null && mcs_provider != null) {
            mcs_provider.provider_disconnect_request(this.up_connection.get_connection(), reason);
        }
        this.set_status(CONF_CLOSEING);
    }

    /**
     * Tears the conference down at once, without waiting for a disconnect confirm. APEs are closed
     * before the conference's own MCS user detaches, the upward connection goes before the MCS
     * domain is destroyed, and then roster, sessions, resources and user info are released before
     * the status becomes closed.
     */
    public void close(final int reason) {
        log.trace("GCC_Conference:::: close", 0);
        // Each APE is taken off the head of the list before close and release, and null slots are
        // skipped, so the loop drains the list completely.
        while (!this.ape_list.isEmpty()) {
            final GCC_Ape ape = (GCC_Ape)this.ape_list.elementAt(0);
            this.ape_list.removeElementAt(0);
            if (ape != null) {
                ape.close();
                ape.release_reference();
            }
        }
        if (null != this.mcs_user_sap) {
            this.mcs_user_sap.user_detach_request();
            this.mcs_user_sap = null;
        }
        final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
        if (this.up_connection != null) {
            // A disconnect goes out only when none is under way; after pre_close or
            // disconnect_request the status is already closing and the request is not repeated.
            if (mcs_provider != null && this.status != CONF_CLOSED && this.status != CONF_CLOSEING) {
                mcs_provider.provider_disconnect_request(this.up_connection.get_connection(), reason);
            }
            this.up_connection.set_owner_conference(null);
            this.m_provider.remove_connection(this.up_connection);
            this.up_connection.release_reference();
            this.up_connection = null;
        }
        if (mcs_provider != null) {
            // The MCS domain created by create_request or join_request is destroyed even when
            // there is no upward connection.
            mcs_provider.domain_destroy(this.conference_id);
        }
        if (null != this.conf_roster) {
            this.conf_roster.release_reference();
            this.conf_roster = null;
        }
        while (!this.session_list.isEmpty()) {
            final GCC_Session session = (GCC_Session)this.session_list.elementAt(0);
            this.session_list.removeElementAt(0);
            if (session != null) {
                session.release_reference();
            }
        }
        while (!this.rsc_list.isEmpty()) {
            final GCC_Resource rs = (GCC_Resource)this.rsc_list.elementAt(0);
            this.rsc_list.removeElementAt(0);
            if (rs != null) {
                if (rs.parameter != null) {
                    rs.parameter.data = null;
                }
            }
        }
        if (this.user_info != null && this.user_info_length > 0) {
            this.user_info = null;
            this.user_info_length = 0;
        }
        this.set_status(CONF_CLOSED);
    }

    /**
     * Starts creating a conference as its first node; it returns once the connect request is
     * issued, and the outcome arrives later through on_connect_confirm. The MCS domain must exist
     * before provider_connect_request names it, and set_PKI_data must already have run for the PKI
     * resource and key to be added. Returns 0, GCC_ERROR_INVALID_STATE when not idle, the
     * domain_create error, or GCC_ERROR_INVALID_CONNECTION when no connection is made.
     */
    public int create_request(final String conference_password, final boolean conference_is_locked, final int site_id, final int user_id, final String user_name, final String user_password, final String caller_info, final String callee_info, final String called_party_number, final short num_of_resource, final GCC_Resource[] resource_list, final byte[] user_data, final int user_data_offset, final int user_data_length) {
        log.trace("GCC_Conference::::: create_request", 0);
        if (this.status != CONF_IDLE) {
            log.trace(new StringBuffer().append("GCC_Conference:::conference_create_request failed :INVALID_STATE=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        // License flags and user GID are read from the caller's resources before any are appended,
        // so the PKI and version resources added below are never scanned.
        this.save_license_info(num_of_resource, resource_list);
        final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
        if (mcs_provider == null) {
            log.trace("GCC_Conference::::create_request, invalid mcs_provider", 0);
        }
        // The domain is protected by the request's password when one is given, otherwise by the
        // conference key.
        final int result = mcs_provider.domain_create(this.conference_id, (conference_password != null && conference_password.length() > 0) ? conference_password : this.conference_key);
        if (result != 0) {
            log.trace("GCC_Conference:::: conference_name = null", 0);
            this.conference_name = null;
            return result;
        }
        short tmp_num_of_resource = num_of_resource;
        GCC_Resource[] tmp_resource_list = resource_list;
        // In a PKI conference a type 10 resource is appended and the domain is given the key from
        // set_PKI_data. Counts grow one per step: two caller resources become three here and four
        // after the version resource.
        if (this.m_PKI_conf_flag) {
            final GCC_Resource rsc = new GCC_Resource();
            rsc.rsc_key.rsc_type = 10;
            final GCC_Resource[] pki_resource_list = new GCC_Resource[tmp_num_of_resource + 1];
            for (int i = 0; i < tmp_num_of_resource; ++i) {
                pki_resource_list[i] = tmp_resource_list[i];
            }
            pki_resource_list[tmp_num_of_resource] = rsc;
            ++tmp_num_of_resource;
            tmp_resource_list = pki_resource_list;
            mcs_provider.set_domain_pki_conf_key(this.conference_id, this.m_conf_key);
        }
        // The client_sdk_version DWORD resource goes last, so the request carries at least one
        // resource even when the caller passes none.
        final GCC_Resource rs = new GCC_Resource();
        rs.rsc_key.rsc_type = GCC_RSC_DWORD_VALUE;
        rs.rsc_key.rsc_id = "client_sdk_version";
        rs.dw_value = CLIENT_SDK_VERSION;
        final GCC_Resource[] new_resource_list = new GCC_Resource[tmp_num_of_resource + 1];
        for (int j = 0; j < tmp_num_of_resource; ++j) {
            new_resource_list[j] = tmp_resource_list[j];
        }
        new_resource_list[tmp_num_of_resource] = rs;
        ++tmp_num_of_resource;
        tmp_resource_list = new_resource_list;
        final GCC_Pdu_Conf_Create_Req cccrq = new GCC_Pdu_Conf_Create_Req();
        if (cccrq == null) {
            log.trace("GCC_Conference::create_request, Failed to alloc cccrq", 0);
        }
        cccrq.add_reference();
        cccrq.conference_name = new String(this.conference_name);
        cccrq.conference_key = new String(this.conference_key);
        cccrq.conference_id = this.conference_id;
        if (conference_password != null && conference_password.length() > 0) {
            cccrq.conference_password = new String(conference_password);
        }
        cccrq.conference_is_locked = conference_is_locked;
        this.conference_is_locked = conference_is_locked;
        cccrq.site_id = site_id;
        this.site_id = site_id;
        cccrq.user_id = user_id;
        this.user_id = user_id;
        cccrq.user_name = new String(user_name);
        this.user_name = new String(user_name);
        cccrq.user_password = new String(user_password);
        cccrq.num_of_resource = tmp_num_of_resource;
        cccrq.resource_list = tmp_resource_list;
        cccrq.user_data = user_data;
        cccrq.user_data_offset = user_data_offset;
        cccrq.user_data_length = user_data_length;
        final GCC_Connect_Pdu conn_pdu = new GCC_Connect_Pdu();
        conn_pdu.attach_pdu(conf_create_rq_chosen, cccrq);
        // The buffer is sized by the PDU's own estimate, and the length actually sent is the
        // stream position after encoding, read with tell().
        byte[] tmp_data = new byte[conn_pdu.calc_encode_buf_size()];
        if (tmp_data == null) {
            log.trace("GCC_Conference:::ERROR, Failed to alloc memory for conn_pdu", 0);
        }
        final CByteStream os = new CByteStream(tmp_data, 0);
        conn_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        // The conference id is passed for both domain arguments; the last argument is the SSL
        // parameter from config(53), or null if it was never set.
        final MCS_Connection mcs_connection = mcs_provider.provider_connect_request(0, this.conference_id, this.conference_id, this.site_id, caller_info, callee_info, called_party_number, mcs_user_data, this.m_byteSSLParam);
        tmp_data = null;
        tmp_resource_list = null;
        // The working resource list and the caller's user data are detached from the PDU before
        // its reference is released.
        cccrq.num_of_resource = 0;
        cccrq.resource_list = null;
        cccrq.user_data = null;
        cccrq.user_data_length = 0;
        cccrq.release_reference();
        // On success the connection is held with one reference, registered with the provider and
        // owned by this conference, and the status becomes the only one in which
        // on_connect_confirm acts.
        if (mcs_connection != null) {
            (this.up_connection = new GCC_Connection(mcs_connection)).add_reference();
            this.up_connection.set_owner_conference(this);
            this.m_provider.add_connection(this.up_connection);
            this.set_status(CONF_WAIT_CONNECT_PROVIDER_CONFIRM);
            this.is_creator = true;
            mcs_connection.setLockStatus(false);
            return 0;
        }
        log.trace(new StringBuffer().append("GCC_Conference::::create conference failed at MCS-provider_connect_request.  error return : ").append(result).toString(), 0);
        // Without a connection the domain created above is destroyed again and the conference name
        // is cleared.
        mcs_provider.domain_destroy(this.conference_id);
        this.conference_name = null;
        return GCC_ERROR_INVALID_CONNECTION;
    }

    /**
     * Starts joining an existing conference; like create_request it returns after issuing the
     * connect request, and on_connect_confirm completes the join. It builds the resource list
     * before creating the domain, sends the top node address, appends this node's certificate
     * rather than a type 10 resource in a PKI conference, and leaves is_creator false so the
     * result is reported as a join.
     */
    public int join_request(final String conference_password, final int site_id, final int user_id, final String user_name, final int last_enroll_flag, final String caller_info, final String callee_info, final String called_party_number, final String top_node_address, final short num_of_resource, final GCC_Resource[] resource_list, final byte[] user_data, final int user_data_offset, final int user_data_length) {
        log.trace("GCC_Conference:::join_request", 0);
        if (this.status != CONF_IDLE) {
            log.trace(new StringBuffer().append("GCC_Conference::::conference_join_request failed :INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        this.save_license_info(num_of_resource, resource_list);
        short tmp_num_of_resource = num_of_resource;
        GCC_Resource[] tmp_resource_list = resource_list;
        if (this.m_PKI_conf_flag) {
            // In a PKI conference the list is replaced by a copy with this node's certificate
            // appended as a PKI_CERT resource, and the count is reread from the new array.
            tmp_resource_list = this.handle_pki_resource(false, tmp_num_of_resource, tmp_resource_list);
            tmp_num_of_resource = (short)tmp_resource_list.length;
        }
        final GCC_Resource rs = new GCC_Resource();
        rs.rsc_key.rsc_type = GCC_RSC_DWORD_VALUE;
        rs.rsc_key.rsc_id = "client_sdk_version";
        rs.dw_value = CLIENT_SDK_VERSION;
        final GCC_Resource[] new_resource_list = new GCC_Resource[tmp_num_of_resource + 1];
        for (int i = 0; i < tmp_num_of_resource; ++i) {
            new_resource_list[i] = tmp_resource_list[i];
        }
        new_resource_list[tmp_num_of_resource] = rs;
        ++tmp_num_of_resource;
        tmp_resource_list = new_resource_list;
        final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
        // The domain is created only once the resource list is ready; if this fails, the MCS error
        // is returned and nothing has been sent.
        final int result = mcs_provider.domain_create(this.conference_id, (conference_password != null && conference_password.length() > 0) ? conference_password : this.conference_key);
        if (result != 0) {
            log.trace(new StringBuffer().append("GCC_Conference:::join conference failed at MCS-provider_connect_request.  error return : ").append(result).toString(), 0);
            return result;
        }
        final GCC_Pdu_Conf_Join_Req cjrq = new GCC_Pdu_Conf_Join_Req();
        cjrq.add_reference();
        cjrq.conference_name = new String(this.conference_name);
        cjrq.conference_key = new String(this.conference_key);
        cjrq.conference_id = this.conference_id;
        if (conference_password != null && conference_password.length() > 0) {
            cjrq.conference_password = new String(conference_password);
        }
        cjrq.site_id = site_id;
        this.site_id = site_id;
        cjrq.user_id = user_id;
        this.user_id = user_id;
        cjrq.user_name = new String(user_name);
        this.user_name = new String(user_name);
        // A missing top node address is sent as an empty string.
        if (top_node_address != null) {
            cjrq.top_address = new String(top_node_address);
        }
        else {
            cjrq.top_address = new String("");
        }
        cjrq.num_of_resource = tmp_num_of_resource;
        cjrq.resource_list = tmp_resource_list;
        cjrq.user_data = user_data;
        cjrq.user_data_offset = user_data_offset;
        cjrq.user_data_length = user_data_length;
        final GCC_Connect_Pdu conn_pdu = new GCC_Connect_Pdu();
        conn_pdu.attach_pdu(conf_join_rq_chosen2, cjrq);
        final byte[] tmp_data = new byte[conn_pdu.calc_encode_buf_size()];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conn_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final MCS_Connection mcs_connection = mcs_provider.provider_connect_request(0, this.conference_id, this.conference_id, this.site_id, caller_info, callee_info, called_party_number, mcs_user_data, this.m_byteSSLParam);
        tmp_resource_list = null;
        cjrq.user_data = null;
        cjrq.user_data_length = 0;
        cjrq.release_reference();
        if (mcs_connection != null) {
            (this.up_connection = new GCC_Connection(mcs_connection)).add_reference();
            this.up_connection.set_owner_conference(this);
            this.m_provider.add_connection(this.up_connection);
            this.set_status(CONF_WAIT_CONNECT_PROVIDER_CONFIRM);
            this.is_creator = false;
            mcs_connection.setLockStatus(false);
            return 0;
        }
        log.trace(new StringBuffer().append("GCC_Conference:::join conference failed at MCS-provider_connect_request.  error return : ").append(result).toString(), 0);
        // On failure the domain is destroyed but, unlike create_request, the conference name is
        // kept.
        mcs_provider.domain_destroy(this.conference_id);
        return GCC_ERROR_INVALID_CONNECTION;
    }

    /**
     * Leaves the conference by disconnecting the upward connection; the status becomes closing and
     * on_disconnect_confirm or on_disconnect_indication reports the result. It returns 0 in every
     * case, including when a close is already under way.
     */
    public int disconnect_request(final int reason) {
        log.trace("GCC_Conference:::: disconnect_request", 0);
        if (this.status == CONF_CLOSED || this.status == CONF_CLOSEING) {
            return 0;
        }
        final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
        if (this.up_connection != null && mcs_provider != null) {
            mcs_provider.provider_disconnect_request(this.up_connection.get_connection(), reason);
        }
        this.set_status(CONF_CLOSEING);
        return 0;
    }

    /**
     * Ends the conference for all nodes rather than only leaving; m_close_or_leave is set first so
     * the eventual disconnect confirm is reported as a terminate confirm. Before the connection is
     * confirmed the connection is simply dropped. Once connected, a terminate request goes to the
     * top node at top priority and the conference waits in close-pending for the terminate
     * indication handled by handle_ctin.
     */
    public int terminate_request(final int reason) {
        log.trace("GCC_Conference:::: terminate_request", 0);
        this.m_close_or_leave = true;
        switch (this.status) {
            case CONF_IDLE:
            case CONF_CLOSE_PENDING:
            case CONF_CLOSED: {
                this.DumpMsg(this.getClass(), "conference_terminate_request failed :INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            case CONF_WAIT_CONNECT_PROVIDER_CONFIRM: {
                final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
                if (this.up_connection != null && mcs_provider != null) {
                    mcs_provider.provider_disconnect_request(this.up_connection.get_connection(), reason);
                }
                this.set_status(CONF_CLOSEING);
                return 0;
            }
            default: {
                final GCC_Pdu_CTrq termrq = new GCC_Pdu_CTrq();
                termrq.add_reference();
                termrq.reason = GCC_REASON_USER_INITIATED;
                final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
                conf_pdu.attach_pdu(conf_term_rq_chosen, termrq);
                conf_pdu.conference_id = this.conference_id;
                // Control PDUs without variable-length content are encoded into a fixed 256-byte
                // buffer instead of a computed size.
                byte[] tmp_data = new byte[256];
                final CByteStream os = new CByteStream(tmp_data, 0);
                conf_pdu.encode(os);
                final MCS_User_Data mcs_user_data = new MCS_User_Data();
                mcs_user_data.length = os.tell();
                mcs_user_data.data = tmp_data;
                final int result = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_TOP, mcs_user_data);
                tmp_data = null;
                termrq.release_reference();
                // If the request cannot be sent, the node disconnects itself instead and returns
                // the send error.
                if (result == 0) {
                    this.set_status(CONF_CLOSE_PENDING);
                    return 0;
                }
                log.trace(new StringBuffer().append("GCC_Conference::::terminate conference failed at MCS-send_data_request.  error return : ").append(result).toString(), 0);
                final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
                if (this.up_connection != null && mcs_provider != null) {
                    mcs_provider.provider_disconnect_request(this.up_connection.get_connection(), reason);
                }
                this.set_status(CONF_CLOSEING);
                return result;
            }
        }
    }

    /**
     * Conference-wide parameter change: no APE and no session key are passed, so
     * registry_rsc_set_request uses session key 0:0 and the local node id as initiator.
     */
    public int parameter_set_request(final short num_of_resource, final GCC_Resource_Update_Record[] resource_update_list) {
        log.trace("GCC_Conference::::parameter_set_request", 0);
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference:::parameter_set_request failed :INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        if (num_of_resource <= 0) {
            log.trace("GCC_Conference::::parameter_set_request failed : num_of_resource=0.", 0);
            return GCC_ERROR_INVALID_PARAMETERS;
        }
        return this.registry_rsc_set_request(null, null, num_of_resource, resource_update_list);
    }

    /**
     * Asks the top node to eject a node. The return value is only the send result, and the eject
     * itself comes back as an indication in handle_ceuin. Node id 0 is rejected and the reason is
     * narrowed to a short.
     */
    public int eject_user_request(final int ejected_node_id, final int reason) {
        log.trace(new StringBuffer().append("GCC_Conference::: eject_user_request, ejected_node_id").append(ejected_node_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference:::eject_user_request failed :INVALID_STATE.").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        if (ejected_node_id == 0) {
            log.trace("GCC_Conference:::eject_user_request failed : ejected_node_id=0.", 0);
            return GCC_ERROR_INVALID_PARAMETERS;
        }
        final GCC_Pdu_CEUrq eurq = new GCC_Pdu_CEUrq();
        eurq.add_reference();
        eurq.user_to_eject = ejected_node_id;
        eurq.reason = (short)reason;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(conf_eject_user_rq_chosen, eurq);
        conf_pdu.conference_id = this.conference_id;
        byte[] tmp_data = new byte[256];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        tmp_data = null;
        eurq.release_reference();
        return result;
    }

    /**
     * Asks the top node to lock the conference; conference_is_locked is changed not here but by
     * the lock report that handle_clin processes.
     */
    public int lock_request() {
        log.trace("GCC_Conference:::lock_request", 0);
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference:::lock_request failed : INVALID_STATE.").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        final GCC_Pdu_CLrq lrq = new GCC_Pdu_CLrq();
        lrq.add_reference();
        lrq.lock = true;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(conf_lock_rq_chosen, lrq);
        conf_pdu.conference_id = this.conference_id;
        byte[] tmp_data = new byte[256];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        tmp_data = null;
        lrq.release_reference();
        return result;
    }

    /**
     * Sends the same lock request PDU with lock false; the resulting state also arrives through
     * handle_clin.
     */
    public int unlock_request() {
        this.DumpMsg(this.getClass(), "unlock_request");
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference:::unlock_request failed : INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        final GCC_Pdu_CLrq lrq = new GCC_Pdu_CLrq();
        lrq.add_reference();
        lrq.lock = false;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(conf_lock_rq_chosen, lrq);
        conf_pdu.conference_id = this.conference_id;
        byte[] tmp_data = new byte[256];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        tmp_data = null;
        lrq.release_reference();
        return result;
    }

    /**
     * Announces or re-announces this node in the conference roster. The first call, accepted while
     * waiting for it after channel 0 is joined, joins roster channels for each capability bit and
     * announces once all joins are confirmed. A later call while open joins channels only for
     * newly requested report kinds and announces at once; any other status is rejected.
     */
    public int announce_presence_request(final int enroll_flag, final byte[] user_info, final int user_info_offset, final int user_info_length) {
        log.trace(new StringBuffer().append("GCC_Confernce:::::announce_presence_request, enroll_flag=").append(enroll_flag).append(", user_info_length=").append(user_info_length).toString(), 0);
        if (this.status != CONF_OPEN && this.status != CONF_WAIT_PRESENCE_ANNOUNCE_REQUEST) {
            log.trace(new StringBuffer().append("GCC_Conference:::announce_presence_request failed : INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        int tmp_enroll_flag = enroll_flag;
        // While open, receive-report bits already granted are kept: each one present in
        // last_enroll_flag is set again, so a re-announce can add report kinds but not drop them.
        // A changed visible bit is only logged and the request continues.
        if (this.status == CONF_OPEN) {
            if ((this.last_enroll_flag & GCC_ENROLL_VISIBLE) != (enroll_flag & GCC_ENROLL_VISIBLE)) {
                log.trace("GCC_Conference:::announce_presence_request failed : different visible bit.", 0);
            }
            if ((this.last_enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) {
                if ((tmp_enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) {
                    log.trace("GCC_Conference:::announce_presence_request: ignore RCV_VISIBLE bit downgrade.", 0);
                }
                tmp_enroll_flag |= GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT;
            }
            if ((this.last_enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) {
                if ((tmp_enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) {
                    log.trace("GCC_Conference:::announce_presence_request: ignore RCV_ALL bit downgrade.", 0);
                }
                tmp_enroll_flag |= GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT;
            }
        }
        this.up_connection.get_connection().setLockStatus(true);
        // The caller's user info is copied so the caller may reuse its buffer; the copy is sent in
        // each later announcement until replaced.
        if (this.user_info != null) {
            this.user_info = null;
        }
        if (user_info != null && user_info_length > 0) {
            this.user_info = new byte[user_info_length];
            System.arraycopy(user_info, user_info_offset, this.user_info, 0, user_info_length);
            this.user_info_length = user_info_length;
        }
        // Application-server nodes always ask for all roster reports, and they and the creating
        // node also set bit 0x10; ape_enroll_request applies the same 0x10 rule to APE records.
        if (this.m_provider != null && (this.m_provider.get_node_type() & MASK_GCC_NODE_TYPE) == GCC_NODE_APPSVR) {
            tmp_enroll_flag |= GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT;
            tmp_enroll_flag |= 0x10;
        }
        if (this.is_creator) {
            tmp_enroll_flag |= 0x10;
        }
        if (this.status == CONF_WAIT_PRESENCE_ANNOUNCE_REQUEST) {
            log.trace("CONF_WAIT_PRESENCE_ANNOUNCE_REQUEST", 0);
            this.enroll_flag = tmp_enroll_flag;
            this.num_of_waiting_cjcf = 0;
            final int user_capability_flag = this.m_provider.get_capability_mask();
            // Capability bit i maps to roster channels 2i+2 for visible reports and 2i+3 for all
            // reports. With capability mask 0x5 and receive-all set, channels 2, 3, 6 and 7 are
            // joined and four confirms are awaited; with only receive-visible, channels 2 and 6
            // and two confirms.
            for (int i = 0; i < 32; ++i) {
                if ((user_capability_flag & 1 << i) == 1 << i) {
                    if ((tmp_enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) {
                        int j = 2 * i + 2;
                        this.join_channel(j);
                        ++this.num_of_waiting_cjcf;
                        ++j;
                        this.join_channel(j);
                        ++this.num_of_waiting_cjcf;
                    }
                    else if ((tmp_enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) {
                        this.DumpMsg(this.getClass(), new StringBuffer().append("join channel ").append(i).toString());
                        this.join_channel(2 * i + 2);
                        ++this.num_of_waiting_cjcf;
                    }
                }
            }
            // With no capability bit set, or neither receive bit requested, nothing is joined and
            // the announcement goes out immediately.
            if (this.num_of_waiting_cjcf > 0) {
                this.set_status(CONF_WAIT_CHANNEL_1_JOIN_CONFIRM);
            }
            else {
                log.trace("GCC_Conference:::announce case 2", 0);
                this.announce_presence();
                this.set_status(CONF_WAIT_PRESENCE_ANNOUNCE_CONFIRM);
            }
        }
        else {
            // While open, channels are joined only for a receive bit that is new compared with
            // last_enroll_flag; their confirms arrive in the open state and are passed to the node
            // controller instead of being counted.
            this.enroll_flag = tmp_enroll_flag;
            final int user_capability_flag = this.m_provider.get_capability_mask();
            if ((tmp_enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT && (this.last_enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) != GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) {
                for (int j = 0; j < 32; ++j) {
                    if ((user_capability_flag & 1 << j) == 1 << j) {
                        this.join_channel(2 * j + 3);
                    }
                }
            }
            if ((tmp_enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT && (this.last_enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) != GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) {
                for (int j = 0; j < 32; ++j) {
                    if ((user_capability_flag & 1 << j) == 1 << j) {
                        this.join_channel(2 * j + 2);
                    }
                }
            }
            this.DumpMsg(this.getClass(), "Begin announce_presence call");
            // announce_presence compares enroll_flag with last_enroll_flag to set the refresh bits
            // and then overwrites last_enroll_flag, so enroll_flag has to be stored before this
            // call.
            this.announce_presence();
        }
        this.up_connection.get_connection().setLockStatus(false);
        this.DumpMsg(this.getClass(), "announce_presence_request exit");
        return 0;
    }

    /**
     * Asks the top node to make recipient_node_id the host. Without resources a plain host assign
     * request is sent. With resources, the list must hold both a HostKeyEx and a HashOfHostKeyEx
     * parameter resource; these are AES-encrypted into a copy of the list and sent in the extended
     * request. m_host_node_id changes only when the response or a host change indication arrives.
     */
    public int host_assign_request(final int recipient_node_id, final short num_of_resource, final GCC_Resource[] resource_list) {
        log.trace(new StringBuffer().append("GCC_Conference:::host_assign_request recipient_node_id=").append(recipient_node_id).toString(), 0);
        switch (this.status) {
            case CONF_IDLE:
            case CONF_CLOSE_PENDING:
            case CONF_CLOSED: {
                log.trace("GCC_Conference:::host_assign_request failed : INVALID_STATE.", 0);
                return GCC_ERROR_INVALID_STATE;
            }
            default: {
                GCC_Pdu_CHArq cha_pdu = null;
                GCC_Pdu_CHArq_Ex cha_pdu_ex = null;
                int pdu_buf_size = 256;
                int pdu_size = 0;
                if (num_of_resource != 0 && resource_list != null) {
                    log.trace("GCC_Conference:::host_assign_request hostkey", 0);
                    final GCC_Resource[] tmp_resource_list = new GCC_Resource[num_of_resource];
                    // handle_hostkey_resource fills tmp_resource_list and returns 0; any nonzero
                    // result is reported as 63 and nothing is sent.
                    pdu_size = this.handle_hostkey_resource(num_of_resource, resource_list, tmp_resource_list);
                    if (pdu_size != 0) {
                        log.trace("host_assign_request failed : invalid resource", 0);
                        return 63;
                    }
                    cha_pdu_ex = new GCC_Pdu_CHArq_Ex();
                    cha_pdu_ex.add_reference();
                    cha_pdu_ex.initiator_node_id = this.node_id;
                    cha_pdu_ex.recipient_node_id = recipient_node_id;
                    cha_pdu_ex.num_of_resource = num_of_resource;
                    cha_pdu_ex.resource_list = tmp_resource_list;
                }
                else {
                    cha_pdu = new GCC_Pdu_CHArq();
                    cha_pdu.add_reference();
                    cha_pdu.initiator_node_id = this.node_id;
                    cha_pdu.recipient_node_id = recipient_node_id;
                }
                final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
                if (cha_pdu_ex != null) {
                    conf_pdu.attach_pdu(conf_host_assign_rq_ex2_chosen, cha_pdu_ex);
                    // The buffer gets 256 bytes of headroom plus the inner PDU's own estimate,
                    // because the resource list makes the extended request variable in length.
                    pdu_buf_size += cha_pdu_ex.calc_encode_buf_size();
                }
                else {
                    conf_pdu.attach_pdu(conf_host_assign_rq_chosen, cha_pdu);
                    pdu_buf_size += cha_pdu.calc_encode_buf_size();
                }
                conf_pdu.conference_id = this.conference_id;
                final byte[] tmp_data = new byte[pdu_buf_size];
                final CByteStream os = new CByteStream(tmp_data, 0);
                conf_pdu.encode(os);
                final MCS_User_Data mcs_user_data = new MCS_User_Data();
                mcs_user_data.length = os.tell();
                mcs_user_data.data = tmp_data;
                final int result = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
                if (cha_pdu_ex != null) {
                    cha_pdu_ex.release_reference();
                }
                else {
                    cha_pdu.release_reference();
                }
                return result;
            }
        }
    }

    /**
     * Same flow as the plain host assign request, reusing its PDU type under the presenter choice;
     * m_presenter_node_id changes when handle_cpars or handle_cpain sees the outcome.
     */
    public int presentor_assign_request(final int recipient_node_id) {
        log.trace("GCC_Conference:::presentor_assign_request", 0);
        switch (this.status) {
            case CONF_IDLE:
            case CONF_CLOSE_PENDING:
            case CONF_CLOSED: {
                log.trace("GCC_Conference:::presentor_assign_request failed : INVALID_STATE.", 0);
                return GCC_ERROR_INVALID_STATE;
            }
            default: {
                final GCC_Pdu_CHArq cha = new GCC_Pdu_CHArq();
                cha.add_reference();
                cha.initiator_node_id = this.node_id;
                cha.recipient_node_id = recipient_node_id;
                final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
                conf_pdu.attach_pdu(conf_presentor_assign_rq_chosen, cha);
                conf_pdu.conference_id = this.conference_id;
                byte[] tmp_data = new byte[256];
                final CByteStream os = new CByteStream(tmp_data, 0);
                conf_pdu.encode(os);
                final MCS_User_Data mcs_user_data = new MCS_User_Data();
                mcs_user_data.length = os.tell();
                mcs_user_data.data = tmp_data;
                final int result = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
                tmp_data = null;
                cha.release_reference();
                return result;
            }
        }
    }

    /**
     * Sends a short message to one node or to the whole conference. The first two checks only log.
     * After them, a conference that is not open, sending to itself (0 returned, nothing sent),
     * missing or empty data, and a length of 4096 or more are rejected; a 4095-byte message
     * passes. Every exit from the status check on resets the NBR record flag on the MCS user when
     * one is attached.
     */
    public int send_message_request(final int dest_node, final byte[] message_data, final int message_offset, final int length, final boolean dataencrypt) {
        this.DumpMsg(this.getClass(), "send_message_request");
        if (message_data == null) {
            this.DumpMsg(this.getClass(), "WARNING, invalid value of message_data");
        }
        if (length <= 0) {
            this.DumpMsg(this.getClass(), "WARNING, too large data");
        }
        if (this.status != CONF_OPEN) {
            this.DumpMsg(this.getClass(), "send_message_request failed : INVALID_STATE.");
            if (this.mcs_user_sap != null) {
                this.mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            }
            return GCC_ERROR_INVALID_STATE;
        }
        if (dest_node == this.node_id) {
            this.DumpMsg(this.getClass(), "presentor_assign_request failed : dest_node is itself.");
            if (this.mcs_user_sap != null) {
                this.mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            }
            return 0;
        }
        if (message_data == null || length == 0) {
            this.DumpMsg(this.getClass(), "send_message_request failed : MSG is null.");
            if (this.mcs_user_sap != null) {
                this.mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            }
            return GCC_ERROR_INVALID_PARAMETER;
        }
        if (length >= 4096) {
            this.DumpMsg(this.getClass(), "send_message_request failed : MSG is too large.");
            if (this.mcs_user_sap != null) {
                this.mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            }
            return GCC_ERROR_INVALID_PARAMETER;
        }
        if (this.m_PKI_conf_flag) {
            this.mcs_user_sap.config(118);
        }
        int recipient_node = dest_node;
        final GCC_Pdu_CMin cmin = new GCC_Pdu_CMin();
        cmin.add_reference();
        cmin.from_node_id = this.node_id;
        // The PDU keeps the caller's destination; only the MCS send target is remapped further
        // down.
        cmin.to_node_id = recipient_node;
        cmin.message = message_data;
        cmin.message_offset = message_offset;
        cmin.message_length = length;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(conf_msg_in_chosen, cmin);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        if (tmp_data == null) {
            this.DumpMsg(this.getClass(), "WARNING, Failed to alloc memory for tmp_data");
        }
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        // A destination of 0 means the whole conference
        if (dest_node == 0) {
            recipient_node = 1;
        }
        int result;
        // dataencrypt selects uniform_send_data_request instead of the plain send; the encoded PDU
        // is the same in both cases.
        if (dataencrypt) {
            result = this.mcs_user_sap.uniform_send_data_request(recipient_node, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        }
        else {
            result = this.mcs_user_sap.send_data_request(recipient_node, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        }
        // The caller's message buffer is detached from the PDU before its reference is released.
        cmin.message = null;
        cmin.message_length = 0;
        cmin.release_reference();
        if (this.mcs_user_sap != null) {
            this.mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
        }
        return result;
    }

    /**
     * Asks the top node to create an application session; req_handle returns in the response and
     * handle_scrrs passes it to the node controller. The local session object is created only when
     * that response succeeds. The caller's resources and user data are referenced by the PDU
     * during encoding and detached before release.
     */
    public int session_create_request(final int session_req_handle, final short application_protocol_type, final short num_of_resource, final GCC_Resource[] resource_list, final byte[] app_user_data, final int app_user_data_offset, final int app_user_data_length) {
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference::::session_create_request failed : INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        log.trace(new StringBuffer().append("session_create_request, req_handle=").append(session_req_handle).append(", protocol_type=").append(application_protocol_type).append(", num_rsc=").append(num_of_resource).toString(), 0);
        final GCC_Pdu_SCRrq scrrq = new GCC_Pdu_SCRrq();
        if (scrrq == null) {
            this.DumpMsg(this.getClass(), "ERROR, Failed to alloc memory for scrrq");
            return 0;
        }
        scrrq.add_reference();
        scrrq.req_handle = session_req_handle;
        scrrq.initiator_node_id = this.node_id;
        scrrq.protocol_type = application_protocol_type;
        scrrq.num_of_resource = num_of_resource;
        scrrq.resource_list = resource_list;
        scrrq.user_data = app_user_data;
        scrrq.user_data_offset = app_user_data_offset;
        scrrq.user_data_length = app_user_data_length;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(sess_create_rq_chosen, scrrq);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        if (tmp_data == null) {
            log.trace("GCC_Conference:::ERROR, Failed to alloc memory for tmp_data", 0);
        }
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result_val = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        scrrq.user_data = null;
        scrrq.user_data_length = 0;
        scrrq.num_of_resource = 0;
        scrrq.resource_list = null;
        scrrq.release_reference();
        return result_val;
    }

    /**
     * Asks the top node to close a session with a user-initiated reason; the local session object
     * is removed only when the close response or indication arrives.
     */
    public int session_close_request(final GCC_Session_Key session_key) {
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference:::session_close_request failed : INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        log.trace(new StringBuffer().append("GCC_Conference:::session_close_request, status=").append(this.status).toString(), 0);
        final GCC_Pdu_SCLrq sclrq = new GCC_Pdu_SCLrq();
        if (sclrq == null) {
            this.DumpMsg(this.getClass(), "ERROR, Failed to alloc sclrq");
        }
        sclrq.add_reference();
        sclrq.initiator_node_id = this.node_id;
        sclrq.application_protocol_type = session_key.application_protocol_type;
        sclrq.session_id = session_key.session_id;
        sclrq.reason = GCC_REASON_USER_INITIATED;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(sess_close_rq_chosen, sclrq);
        conf_pdu.conference_id = this.conference_id;
        byte[] tmp_data = new byte[256];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result_val = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        tmp_data = null;
        sclrq.release_reference();
        return result_val;
    }

    /**
     * Flow control is applied to this conference's MCS domain through the MCS provider, not
     * through the user attachment.
     */
    public int flow_control_set(final short flow_control_type, final int packet_size, final int packet_rate) {
        log.trace("GCC_Conference:::flow_control_set", 0);
        if (this.status != CONF_OPEN) {
            log.trace("GCC_Conference:::flow_control_set failed : INVALID_STATE.", 0);
            return GCC_ERROR_INVALID_STATE;
        }
        return this.m_provider.get_mcs_provider().flow_control_set(this.conference_id, flow_control_type, packet_size, packet_rate);
    }

    /**
     * Creates an APE and gives it its own MCS user attachment in this conference's domain, with
     * the APE as that user's sink. The APE then holds two references: the creation reference,
     * which goes with the returned object, and the list reference taken by add_ape. Returns null
     * for a null sink, a conference that is not open, or a failed attach.
     */
    public ARM_APE arm_ape_attach(final ARM_APE_Sink ape_sink) {
        log.trace("GCC_Conference::::arm_ape_attach", 0);
        if (ape_sink == null) {
            log.trace("GCC_Conference:::Invalid arm ape sink interface", 0);
            return null;
        }
        if (this.status != CONF_OPEN) {
            log.trace("arm_ape_attach failed : INVALID_STATE.", 0);
            return null;
        }
        final GCC_Ape ape = new GCC_Ape(this);
        if (ape == null) {
            log.trace("GCC_Conference:::Failed to allocate memory for ape", 0);
            return null;
        }
        ape.add_reference();
        MCS_User_SAP user_sap = null;
        final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
        if (mcs_provider != null) {
            user_sap = mcs_provider.user_attach_request(this.conference_id, ape);
        }
        if (null == user_sap) {
            log.trace("GCC_Conference:::ERROR to do user_attach_ewquest", 0);
            return null;
        }
        ape.attach_request(ape_sink, user_sap);
        this.add_ape(ape);
        // In a PKI conference the APE is configured with option 103 before the caller receives it.
        if (this.m_PKI_conf_flag) {
            ape.config(103);
        }
        return ape;
    }

    /**
     * Removes an APE from its session and from the APE list, releasing the list reference. If the
     * conference is open, it first sends the superior node an application roster update with flag
     * 1 for the APE's record and returns the send result; otherwise only the local removal happens
     * and 0 is returned.
     */
    public int ape_detach_request(GCC_Ape ape, final byte[] ape_info_data, final int ape_info_length, final int enroll_flag) {
        log.trace("GCC_Conference:::ape_detach_request", 0);
        if (ape == null) {
            log.trace("GCC_Conference:::Invalid value of gcc_ape", 0);
            return -1;
        }
        if (this.m_provider == null) {
            log.trace("GCC_Conference:::Warning, invalid value of provider", 0);
        }
        final GCC_Session_Key session_key = ape.get_session_key();
        if (session_key == null) {
            log.trace("ERROR, couldn't get the session_key", 0);
        }
        if (this.status != CONF_OPEN) {
            log.trace("GCC_Conference:::ape_detach_request : Conference is deleting...", 0);
            final GCC_Session session = this.get_session(session_key);
            if (session != null) {
                session.remove_ape(ape);
            }
            this.remove_ape(ape);
            ape = null;
            return 0;
        }
        final GCC_Pdu_ARUrq arurq = new GCC_Pdu_ARUrq();
        arurq.add_reference();
        arurq.session_key.application_protocol_type = session_key.application_protocol_type;
        arurq.session_key.session_id = session_key.session_id;
        arurq.flag = 1;
        arurq.ape_rec.node_id = this.node_id;
        arurq.ape_rec.node_type = this.m_provider.get_node_type();
        arurq.ape_rec.ape_user_id = ape.get_ape_user_id();
        arurq.ape_rec.enroll_flag = enroll_flag;
        arurq.ape_rec.ape_info = ape_info_data;
        arurq.ape_rec.ape_info_length = ape_info_length;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(app_roster_update_rq_chosen, arurq);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        if (tmp_data == null) {
            log.trace("GCC_Conference:::ERROR, Failed to alloc memory for tmp_data", 0);
        }
        final CByteStream os = new CByteStream(tmp_data, 0);
        if (os == null) {
            log.trace("GCC_Conference:::ERROR, Failed to alloc memory for os", 0);
        }
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result_val = this.mcs_user_sap.send_data_request(this.sup_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        arurq.ape_rec.ape_info = null;
        arurq.ape_rec.ape_info_length = 0;
        arurq.release_reference();
        final GCC_Session session2 = this.get_session(session_key);
        if (session2 != null) {
            session2.remove_ape(ape);
        }
        this.remove_ape(ape);
        ape = null;
        return result_val;
    }

    /**
     * Enrolls an APE in its session's application roster. The session object is created here if it
     * does not exist yet, the APE is added to it, and an application roster update request goes to
     * the superior node. Flag 2 marks a sender request and 0 a plain enroll; the response reaches
     * the APE through handle_arurs.
     */
    public int ape_enroll_request(final GCC_Ape ape, final boolean is_sender_request, final byte[] ape_info_data, final int ape_info_length, final int enroll_flag) {
        log.trace("GCC_Conference::::ape_enroll_request", 0);
        if (ape == null) {
            log.trace("GCC_Conference:::WARNING Invalid gcc_ape", 0);
        }
        if (this.status != CONF_OPEN) {
            log.trace("GCC_Conference:::ape_enroll_request failed : INVALID_STATE.", 0);
            return GCC_ERROR_INVALID_STATE;
        }
        final GCC_Session_Key session_key = ape.get_session_key();
        // In a PKI conference, APEs of protocol type 5 get option 107 before enrolling.
        if (this.m_PKI_conf_flag && session_key.application_protocol_type == 5) {
            ape.config(107);
        }
        GCC_Session session = this.get_session(session_key);
        if (session == null) {
            log.trace(new StringBuffer().append("GCC_Conference:::ape_enroll_request WARNING: SESSION_OBJECT_NOT_EXIST : ").append(session_key.application_protocol_type).append(":").append(session_key.session_id).toString(), 0);
            session = new GCC_Session(this, session_key);
            if (session == null) {
                this.DumpMsg(this.getClass(), "ERROR, Failed to alloc memory for session object");
            }
            this.add_session(session);
        }
        session.add_ape(ape);
        final GCC_Pdu_ARUrq arurq = new GCC_Pdu_ARUrq();
        arurq.add_reference();
        arurq.session_key.application_protocol_type = session_key.application_protocol_type;
        arurq.session_key.session_id = session_key.session_id;
        if (is_sender_request) {
            arurq.flag = 2;
        }
        else {
            arurq.flag = 0;
        }
        int tmp_enroll_flag = enroll_flag;
        if (this.m_provider != null && (this.m_provider.get_node_type() & MASK_GCC_NODE_TYPE) == GCC_NODE_APPSVR) {
            tmp_enroll_flag |= 0x10;
        }
        if (this.is_creator) {
            tmp_enroll_flag |= 0x10;
        }
        arurq.ape_rec.node_id = this.node_id;
        arurq.ape_rec.node_type = this.m_provider.get_node_type();
        arurq.ape_rec.ape_user_id = ape.get_ape_user_id();
        arurq.ape_rec.enroll_flag = tmp_enroll_flag;
        arurq.ape_rec.ape_info = ape_info_data;
        arurq.ape_rec.ape_info_length = ape_info_length;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(app_roster_update_rq_chosen, arurq);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        if (tmp_data == null) {
            log.trace("GCC_Conference:::ERROR Failed to alloc memory for tem_data", 0);
        }
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result = this.mcs_user_sap.send_data_request(this.sup_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        arurq.ape_rec.ape_info = null;
        arurq.ape_rec.ape_info_length = 0;
        arurq.release_reference();
        return result;
    }

    /**
     * Asks the top node for a block of registry handles. Without an APE the initiator id and the
     * session key fields are zero, which makes handle_rrhrs deliver the reply to the node
     * controller instead of an APE. A non-positive count is only logged.
     */
    public int registry_allocate_handle_request(final GCC_Ape ape, final short num_of_handles) {
        log.trace("GCC_Conference:::registry_allocate_handle_request", 0);
        if (num_of_handles <= 0) {
            log.trace("GCC_Conference:::Invalid number of handles", 0);
        }
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference:::registry_allocate_handle_request failed : INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        final GCC_Pdu_RRHrq rrhrq = new GCC_Pdu_RRHrq();
        rrhrq.add_reference();
        if (ape != null) {
            rrhrq.initiater_ape_id = ape.get_ape_user_id();
            rrhrq.session_key = ape.get_session_key();
        }
        else {
            rrhrq.initiater_ape_id = 0;
            rrhrq.session_key.application_protocol_type = 0;
            rrhrq.session_key.session_id = 0;
        }
        rrhrq.num_of_handles = num_of_handles;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(reg_handle_alloc_rq, rrhrq);
        conf_pdu.conference_id = this.conference_id;
        byte[] tmp_data = new byte[256];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result_val = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        tmp_data = null;
        rrhrq.release_reference();
        return result_val;
    }

    /**
     * Asks the top node for named handles. Without an APE the initiator is this node's id, and
     * handle_rrnhrs routes such replies to the cache sink. name_handle_list must hold at least
     * num_of_handles entries; each is copied into a GCC_NamedHandle for encoding.
     */
    int registry_allocate_namehandle_request(final GCC_Ape ape, final short num_of_handles, final NameHandle[] name_handle_list) {
        log.trace("GCC_Conference::registry_allocate_namehandle_request", 0);
        if (this.status != CONF_OPEN) {
            log.trace("registry_allocate_namehandle_request failed : INVALID_STATE.", 0);
            return GCC_ERROR_INVALID_STATE;
        }
        final GCC_Pdu_RRNHrq rrnhrq = new GCC_Pdu_RRNHrq();
        rrnhrq.add_reference();
        if (ape != null) {
            rrnhrq.initiater_ape_id = ape.get_ape_user_id();
            rrnhrq.session_key = ape.get_session_key();
        }
        else {
            rrnhrq.initiater_ape_id = this.get_node_id();
            rrnhrq.session_key.application_protocol_type = 0;
            rrnhrq.session_key.session_id = 0;
        }
        rrnhrq.num_of_handles = num_of_handles;
        GCC_NamedHandle[] p_handle_list = null;
        if (num_of_handles > 0) {
            p_handle_list = new GCC_NamedHandle[num_of_handles];
            for (int i = 0; i < num_of_handles; ++i) {
                p_handle_list[i] = new GCC_NamedHandle();
                p_handle_list[i].set(name_handle_list[i].handle_name, name_handle_list[i].handle_value);
            }
        }
        rrnhrq.name_handle_list = p_handle_list;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(reg_namehandle_alloc_rq, rrnhrq);
        conf_pdu.conference_id = this.conference_id;
        byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result_val = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        tmp_data = null;
        rrnhrq.name_handle_list = null;
        rrnhrq.release_reference();
        return result_val;
    }

    /**
     * Sends resource updates, splitting out entries whose id equals ACTION_INDICATION_RSC_ID.
     * Those go as an action indication request to the superior node at top priority; the rest go
     * as a registry set request to the top node. With no such entries the caller's list is sent
     * unchanged; for [A, X, B] with X an action entry, the set request carries A and B and the
     * action request carries X. The result is that of the last request sent.
     */
    public int registry_rsc_set_request(final GCC_Ape ape, final GCC_Session_Key session_key, final short num_of_resource, final GCC_Resource_Update_Record[] resource_update_list) {
        log.trace("GCC_Conference:::registry_rsc_set_request", 0);
        if (num_of_resource <= 0) {
            log.trace("Warning Invalid value of num_of_resoruce", 0);
        }
        if (resource_update_list == null) {
            log.trace("GCC_Conference:::Warning Invalid update resource list", 0);
        }
        if (this.status != CONF_OPEN) {
            log.trace(new StringBuffer().append("GCC_Conference:::registry_rsc_set_request failed : INVALID_STATE.=").append(this.status).toString(), 0);
            return GCC_ERROR_INVALID_STATE;
        }
        GCC_Resource_Update_Record[] resource_record_list = null;
        GCC_Resource[] rsc_list = null;
        short record_idx = 0;
        short rsc_idx = 0;
        for (short i = 0; i < num_of_resource; ++i) {
            // The split arrays are created at the first action entry, and the plain entries before
            // it are copied in at that point; later plain entries are appended after them.
            if (resource_update_list[i].rsc.rsc_key.rsc_id.equals(ACTION_INDICATION_RSC_ID)) {
                if (null == resource_record_list) {
                    resource_record_list = new GCC_Resource_Update_Record[num_of_resource];
                    if (i > 0) {
                        for (short j = 0; j < i; ++j) {
                            resource_record_list[j] = resource_update_list[j];
                        }
                    }
                    record_idx = i;
                    rsc_list = new GCC_Resource[num_of_resource];
                }
                rsc_list[rsc_idx++] = resource_update_list[i].rsc;
            }
            else if (null != resource_record_list) {
                resource_record_list[record_idx++] = resource_update_list[i];
            }
        }
        int result = 0;
        // The set request is sent when there are plain entries or no action entries at all, so an
        // update with count 0 still sends an empty set request.
        if (record_idx > 0 || rsc_idx == 0) {
            final GCC_Pdu_RRSrq rrs = new GCC_Pdu_RRSrq();
            rrs.add_reference();
            if (session_key != null) {
                rrs.session_key.application_protocol_type = session_key.application_protocol_type;
                rrs.session_key.session_id = session_key.session_id;
            }
            else {
                rrs.session_key.application_protocol_type = 0;
                rrs.session_key.session_id = 0;
            }
            if (ape != null) {
                rrs.initiater_ape_id = ape.get_ape_user_id();
            }
            else {
                // Without an APE the local node id is used as initiator, matching the
                // conference-level key 0:0 above.
                rrs.initiater_ape_id = this.node_id;
            }
            if (record_idx > 0) {
                rrs.num_of_resource = record_idx;
                rrs.srur_list = resource_record_list;
            }
            else {
                rrs.num_of_resource = num_of_resource;
                rrs.srur_list = resource_update_list;
            }
            final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
            conf_pdu.attach_pdu(reg_rsc_set_rq, rrs);
            conf_pdu.conference_id = this.conference_id;
            final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
            if (tmp_data == null) {
                log.trace("GCC_Conference:::ERROR Failed to alloc memory for tmp_data", 0);
            }
            final CByteStream os = new CByteStream(tmp_data, 0);
            conf_pdu.encode(os);
            final MCS_User_Data mcs_user_data = new MCS_User_Data();
            mcs_user_data.length = os.tell();
            mcs_user_data.data = tmp_data;
            result = this.mcs_user_sap.send_data_request(this.top_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
            rrs.num_of_resource = 0;
            rrs.srur_list = null;
            rrs.release_reference();
        }
        if (rsc_idx > 0) {
            final GCC_Pdu_CArq crarqPdu = new GCC_Pdu_CArq();
            crarqPdu.add_reference();
            crarqPdu.action = GCC_CONF_ACTION_ACT_INDICATION;
            crarqPdu.initiator_id = this.node_id;
            crarqPdu.destination_id = this.sup_node_id;
            crarqPdu.num_of_resource = rsc_idx;
            crarqPdu.resource_list = rsc_list;
            final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
            conf_pdu.attach_pdu(conf_action_rq_chosen, crarqPdu);
            conf_pdu.conference_id = this.conference_id;
            final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
            if (tmp_data == null) {
                log.trace("GCC_Conference:::ERROR Failed to alloc memory for tmp_data", 0);
            }
            final CByteStream os = new CByteStream(tmp_data, 0);
            conf_pdu.encode(os);
            final MCS_User_Data mcs_user_data = new MCS_User_Data();
            mcs_user_data.length = os.tell();
            mcs_user_data.data = tmp_data;
            result = this.mcs_user_sap.send_data_request(this.sup_node_id, GCC_CONTROL_DATA_PRIORITY_TOP, mcs_user_data);
            crarqPdu.num_of_resource = 0;
            crarqPdu.resource_list = null;
            crarqPdu.release_reference();
        }
        return result;
    }

    /**
     * Looks up a resource by type and id. A null session key or key 0:0 searches the conference
     * list, and any other key searches the matching session. Returns null when the conference is
     * not open or the session is unknown.
     */
    public GCC_Resource get_session_resource(final GCC_Session_Key session_key, final GCC_Resource_Key resource_key) {
        log.trace("GCC_Conference:::get_session_resource", 0);
        if (resource_key == null) {
            log.trace("GCC_Conference:::Invalid resource key", 0);
            return null;
        }
        if (this.status != CONF_OPEN) {
            log.trace("GCC_Conference:::get_session_resource failed : INVALID_STATE.", 0);
            return null;
        }
        if (session_key == null || (session_key.application_protocol_type == 0 && session_key.session_id == 0)) {
            return this.get_resource(resource_key);
        }
        final GCC_Session session = this.get_session(session_key);
        if (session != null) {
            return session.get_resource(resource_key);
        }
        log.trace("GCC_Conference:::ERROR, there isn't a session for it", 0);
        return null;
    }

    /**
     * Completes create_request or join_request when the provider confirms the upward connection;
     * in any other status the confirm is ignored. It first works out a failure reason from the MCS
     * result and the decoded response, then in a PKI join unwraps the conference key, and on any
     * failure drops the connection and reports a failed confirm. On success it stores the node ids
     * and resources, attaches this conference as an MCS user and joins channel 0.
     */
    public int on_connect_confirm(final GCC_Connection conn, final int result, final MCS_User_Data udata) {
        log.trace(new StringBuffer().append("GCC_Conference:::received event on_connect_confirm.  result = ").append(result).toString(), 0);
        if (this.status != CONF_WAIT_CONNECT_PROVIDER_CONFIRM) {
            this.DumpMsg(this.getClass(), "ignore event on_connect_confirm : INVALID_STATE.");
            return 0;
        }
        short reason = 0;
        short nReason = 0;
        final GCC_Connect_Pdu conn_pdu = new GCC_Connect_Pdu();
        // A successful connection with response data is decoded. If decoding fails, the connection
        // is disconnected with reason 131 and released, and the reason becomes 38; a good decode
        // leaves the reason at 0.
        if (result == 0 && udata != null && udata.data != null && udata.length != 0) {
            final CByteStream is = new CByteStream(udata.data, 0);
            final boolean succ = conn_pdu.decode(is);
            if (!succ) {
                this.DumpMsg(this.getClass(), "on_connect_confirm error: exception catched...");
                nReason = 38;
                if (this.up_connection != null && this.m_provider != null) {
                    final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
                    if (mcs_provider != null) {
                        mcs_provider.provider_disconnect_request(this.up_connection.get_connection(), 131);
                    }
                    this.up_connection.set_owner_conference(null);
                    this.m_provider.remove_connection(this.up_connection);
                    this.up_connection.release_reference();
                    this.up_connection = null;
                }
                this.set_status(CONF_CLOSEING);
            }
        }
        else {
            if (result != 0) {
                log.trace(new StringBuffer().append("GCC_Connference:received error on_connect_confirm.  result = ").append(result).toString(), 0);
                // MCS results are mapped to conference reasons: 4 becomes 45, 15 becomes 42, 23
                // becomes 123, and anything else becomes 5.
                switch (result) {
                    case 4: {
                        nReason = 45;
                        break;
                    }
                    case 15: {
                        nReason = 42;
                        break;
                    }
                    case 23: {
                        nReason = 123;
                        break;
                    }
                    default: {
                        nReason = 5;
                        break;
                    }
                }
                log.trace(new StringBuffer().append("GCC_Connference:gcc_result is ").append(nReason).toString(), 0);
                // The response is still decoded when present, because its own result can give a
                // more specific reason.
                boolean bDecodeFailed = true;
                if (udata != null && udata.data != null && udata.length != 0) {
                    final CByteStream is = new CByteStream(udata.data, 0);
                    try {
                        conn_pdu.decode(is);
                        bDecodeFailed = false;
                    }
                    catch (Exception e) {
                        log.trace("on_connect_confirm error: exception catched...", 0);
                    }
                }
                if (!bDecodeFailed) {
                    int iPduResult = 0;
                    switch (conn_pdu.choice) {
                        case conf_join_rs_chosen: {
                            final GCC_Pdu_Conf_Join_Rsp cjpdu = (GCC_Pdu_Conf_Join_Rsp)conn_pdu.pdu;
                            if (cjpdu != null) {
                                iPduResult = cjpdu.result;
                                break;
                            }
                            log.trace("cjrs == null", 0);
                            break;
                        }
                        case conf_create_rs_chosen: {
                            final GCC_Pdu_Conf_Create_Rsp ccpdu = (GCC_Pdu_Conf_Create_Rsp)conn_pdu.pdu;
                            if (ccpdu != null) {
                                iPduResult = ccpdu.result;
                                break;
                            }
                            log.trace("ccrs == null", 0);
                            break;
                        }
                    }
                    // Only these response results replace the mapped reason: with MCS result 15
                    // and a response result of 110 the reason is 110, while a response result of 0
                    // leaves 42.
                    if (iPduResult == 112 || iPduResult == 110 || iPduResult == 111 || iPduResult == 121 || iPduResult == 7 || iPduResult == 5) {
                        nReason = (short)iPduResult;
                    }
                }
            }
            else if (udata == null || udata.data == null || udata.length == 0) {
                // A successful MCS result without response data counts as failure reason 38.
                log.trace("GCC_Confernce: on_connect_confirm error: INVALID_PARAMETER.", 0);
                nReason = 38;
            }
            // Every path through this branch releases the connection and closes the conference;
            // the failed confirm is reported further down through notify_conference_confirm.
            if (this.up_connection != null && this.m_provider != null) {
                this.up_connection.set_owner_conference(null);
                this.m_provider.remove_connection(this.up_connection);
                this.up_connection.release_reference();
                this.up_connection = null;
            }
            this.set_status(CONF_CLOSED);
        }
        reason = nReason;
        // The key step runs only in a PKI conference, for a successful response of choice 4 read
        // as a join response; a create response leaves the key from set_PKI_data in place.
        if (this.m_PKI_conf_flag && reason == 0 && conn_pdu.choice == 4 && conn_pdu.pdu != null) {
            final GCC_Pdu_Conf_Join_Rsp cjpdu = (GCC_Pdu_Conf_Join_Rsp)conn_pdu.pdu;
            if (cjpdu.result == 0) {
                reason = 0;
                int i = 0;
                while (i < cjpdu.num_of_resource) {
                    // The first type 3 resource named PKI_CERT_&_KEY that has data holds the
                    // wrapped conference key, and only that first match is used; with no match the
                    // reason stays 0 and m_conf_key keeps its earlier value.
                    if (cjpdu.resource_list[i] != null && cjpdu.resource_list[i].rsc_key.rsc_type == 3 && "PKI_CERT_&_KEY".equalsIgnoreCase(cjpdu.resource_list[i].rsc_key.rsc_id) && (cjpdu.resource_list[i].parameter).data != null) {
                        byte[] encrypted_conf_key = null;
                        try {
                            final CByteStream is3 = new CByteStream((cjpdu.resource_list[i].parameter).data, 0);
                            final boolean bSucc = true;
                            // The wrapped key is read as a byte block, in the layout handle_qckrq
                            // writes with writeBytes, and m_conf_key stays cleared until
                            // unwrapping succeeds.
                            final byte[] wrapped_session_key = is3.readBytes();
                            m_conf_key = null;
                            byte[] tmp_decrypted_conf_key = null;
                            // Certificate format 5 is unwrapped in two layers: the private key of
                            // this node's certificate opens the outer one (reason 155 on failure),
                            // then a password-derived key opens the inner one (reason 154 on
                            // failure).
                            switch (this.m_PKI_data.user_certificate_format) {
                                case 5: {
                                    tmp_decrypted_conf_key = this.m_crypto.DecryptSessionKey(wrapped_session_key);
                                    if (tmp_decrypted_conf_key == null) {
                                        reason = 155;
                                        log.trace("GCC_Conference::notify_conference_confirm: DecryptSessionKey error", 0);
                                        break;
                                    }
                                    // The inner key is the first 16 bytes of the SHA-1 digest of
                                    // conference id, conference key, PKI password, site id and
                                    // g_random_string3, joined as text; id 42, key "K", password
                                    // "pw" and site 7 begin the text "42Kpw7". handle_qckrq builds
                                    // the same text to encrypt.
                                    String TmpString = new StringBuffer().append("").append(this.conference_id).toString();
                                    TmpString = new StringBuffer().append(TmpString).append(this.conference_key).toString();
                                    TmpString = new StringBuffer().append(TmpString).append(new String(this.m_PKI_data.mpw.data)).toString();
                                    TmpString = new StringBuffer().append(TmpString).append(this.site_id).toString();
                                    TmpString = new StringBuffer().append(TmpString).append(this.g_random_string3).toString();
                                    final byte[] tmpKey = CByteStream.toBytes(TmpString);
                                    final byte[] digest = cmcrypto.SHA1(tmpKey);
                                    final byte[] hashedpw = new byte[16];
                                    System.arraycopy(digest, 0, hashedpw, 0, 16);
                                    tmp_decrypted_conf_key = cmcrypto.DecryptDataEx(tmp_decrypted_conf_key, hashedpw, false);
                                    if (tmp_decrypted_conf_key == null) {
                                        reason = 154;
                                        log.trace("GCC_Conference::notify_conference_confirm: tmp_decrypted_conf_key is null", 0);
                                    }
                                    else {
                                        log.trace("GCC_Conference::on_connect_confirm set conf_key", 0);
                                        m_conf_key = tmp_decrypted_conf_key;
                                        reason = 0;
                                    }
                                    break;
                                }
                            }
                            // The key resource is removed by shifting later entries down one slot
                            // and lowering the count, so neither the stored resources nor the
                            // confirm see it; with three resources and a match at 0, entries 1 and
                            // 2 move to slots 0 and 1 and the count becomes 2.
                            int j = i;
                            if (i < cjpdu.num_of_resource - 1) {
                                while (j < cjpdu.num_of_resource - 1) {
                                    cjpdu.resource_list[j] = cjpdu.resource_list[j + 1];
                                    ++j;
                                }
                            }
                            --j;
                            --cjpdu.num_of_resource;
                        }
                        catch (Exception e2) {
                            // Any exception while unwrapping is reported as reason 155.
                            reason = 155;
                            log.trace("GCC_Conference::notify_conference_confirm: exception caught", 0);
                        }
                        break;
                    }
                    ++i;
                }
                // Only a successfully unwrapped key is handed to the MCS domain; otherwise the
                // reason is logged and the failure path below runs.
                if (reason == 0) {
                    log.trace("set_domain_pki_conf_key", 0);
                    final MCS_Provider_Impl mcs_provider2 = this.m_provider.get_mcs_provider();
                    mcs_provider2.set_domain_pki_conf_key(this.conference_id, this.m_conf_key);
                }
                else {
                    log.trace(new StringBuffer().append("can not get conf_key, gcc_result=").append(reason).toString(), 0);
                }
            }
        }
        // Any nonzero reason ends the attempt: the connection, if still held, is released and a
        // failed confirm without resources is reported.
        if (reason != 0) {
            if (this.m_provider != null) {
                if (this.up_connection != null) {
                    this.up_connection.set_owner_conference(null);
                    this.m_provider.remove_connection(this.up_connection);
                    this.up_connection.release_reference();
                    this.up_connection = null;
                }
                this.notify_conference_confirm((short)0, null, reason);
            }
            return 0;
        }
        switch (conn_pdu.choice) {
            // A create response with a nonzero result is reported as it stands. On success the MCS
            // user attached here supplies this node's id, and the creator starts as both host and
            // presenter.
            case conf_create_rs_chosen: {
                final GCC_Pdu_Conf_Create_Rsp ccpdu = (GCC_Pdu_Conf_Create_Rsp)conn_pdu.pdu;
                if (ccpdu.result != 0) {
                    this.notify_conference_confirm(ccpdu.num_of_resource, ccpdu.resource_list, ccpdu.result);
                    break;
                }
                this.sup_node_id = ccpdu.sup_node_id;
                this.top_node_id = ccpdu.top_node_id;
                final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
                this.mcs_user_sap = mcs_provider.user_attach_request(this.conference_id, this);
                this.node_id = this.mcs_user_sap.get_user_id();
                this.m_host_node_id = this.node_id;
                this.m_presenter_node_id = this.node_id;
                for (int i = 0; i < ccpdu.num_of_resource; ++i) {
                    this.add_resource(ccpdu.resource_list[i]);
                }
                // The response's resource list is cleared after its entries have moved into
                // rsc_list.
                ccpdu.num_of_resource = 0;
                if (ccpdu.resource_list != null) {
                    ccpdu.resource_list = null;
                }
                // The confirm to the application waits until channel 0 is joined;
                // on_channel_join_confirm sends it.
                this.join_channel(GCC_CHANNEL_0);
                this.set_status(CONF_WAIT_CHANNEL_0_JOIN_CONFIRM);
                break;
            }
            case conf_join_rs_chosen: {
                final GCC_Pdu_Conf_Join_Rsp cjpdu = (GCC_Pdu_Conf_Join_Rsp)conn_pdu.pdu;
                if (cjpdu.result != 0) {
                    this.notify_conference_confirm(cjpdu.num_of_resource, cjpdu.resource_list, cjpdu.result);
                    break;
                }
                this.sup_node_id = cjpdu.sup_node_id;
                this.top_node_id = cjpdu.top_node_id;
                for (int i = 0; i < cjpdu.num_of_resource; ++i) {
                    this.add_resource(cjpdu.resource_list[i]);
                }
                cjpdu.num_of_resource = 0;
                if (cjpdu.resource_list != null) {
                    cjpdu.resource_list = null;
                }
                final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
                this.mcs_user_sap = mcs_provider.user_attach_request(this.conference_id, this);
                this.node_id = this.mcs_user_sap.get_user_id();
                // A joining node takes the host role only when config(109) was set; its presenter
                // id is not set here.
                if (this.m_create_join) {
                    this.m_host_node_id = this.node_id;
                }
                this.join_channel(GCC_CHANNEL_0);
                this.set_status(CONF_WAIT_CHANNEL_0_JOIN_CONFIRM);
                break;
            }
            default: {
                this.DumpMsg(this.getClass(), new StringBuffer().append("invalid GCC_Conn_PDU type : ").append(conn_pdu.choice).toString());
                break;
            }
        }
        return 0;
    }

    /**
     * The upward connection was lost or closed by the far side. The reference is released and the
     * status becomes closed. Unless the conference was already closed, the node controller then
     * gets a disconnect confirm if this node was closing, or else a disconnect indication, with
     * MCS reasons 64 and 128 reported as user initiated and any other as unknown.
     */
    public int on_disconnect_indication(final GCC_Connection conn, final short connection_reason) {
        log.trace(new StringBuffer().append("GCC_Conference::::Received event on_disconnect_indication with reason = ").append(connection_reason).toString(), 0);
        if (conn != this.up_connection) {
            log.trace("GCC_Conference:::WARNING, invalid value of conn", 0);
        }
        this.up_connection.release_reference();
        this.up_connection = null;
        final int old_status = this.status;
        this.set_status(CONF_CLOSED);
        if (this.m_provider != null && this.m_provider.get_node_control_sap_sink() != null && old_status != CONF_CLOSED) {
            if (old_status != CONF_CLOSEING) {
                int gcc_reason = 0;
                if (connection_reason == 64 || connection_reason == 128) {
                    gcc_reason = GCC_REASON_USER_INITIATED;
                }
                else {
                    gcc_reason = GCC_REASON_UNKNOWN;
                }
                this.m_provider.get_node_control_sap_sink().on_conference_disconnect_indication(this.conference_id, (short)gcc_reason, this.node_id);
            }
            else if (old_status == CONF_CLOSEING) {
                this.m_provider.get_node_control_sap_sink().on_conference_disconnect_confirm(this.conference_id, (short)0);
            }
        }
        return 0;
    }

    /**
     * Answers this node's own disconnect: unless the status was already closed, it reports a
     * terminate confirm when terminate_request set m_close_or_leave and a disconnect confirm
     * otherwise.
     */
    public int on_disconnect_confirm(final GCC_Connection conn) {
        log.trace("GCC_Conference:::Received event on_disconnect_confirm", 0);
        this.up_connection.release_reference();
        this.up_connection = null;
        final int old_status = this.status;
        this.set_status(CONF_CLOSED);
        if (this.m_provider != null && this.m_provider.get_node_control_sap_sink() != null && old_status != CONF_CLOSED) {
            if (this.m_close_or_leave) {
                this.m_provider.get_node_control_sap_sink().on_conference_terminate_confirm(this.conference_id, (short)0);
            }
            else {
                this.m_provider.get_node_control_sap_sink().on_conference_disconnect_confirm(this.conference_id, (short)0);
            }
        }
        return 0;
    }

    /**
     * A node left the domain; the roster and every session are told first. If it is this
     * conference's own MCS user, the user attachment is dropped and the conference is marked
     * closed without any report to the node controller.
     */
    public int on_node_detach_indication(final short reason, final int node_id) {
        log.trace(new StringBuffer().append("GCC_Conference::::Received event on_node_detach_indication. node_id = ").append(node_id).append(" reason = ").append(reason).toString(), 0);
        if (this.conf_roster != null) {
            this.conf_roster.on_node_detach_indication(reason, node_id);
        }
        for (int i = 0; i < this.session_list.size(); ++i) {
            final GCC_Session session = (GCC_Session)this.session_list.elementAt(i);
            if (session != null) {
                session.on_node_detach_indication(reason, node_id);
            }
        }
        if (ARMUtil.IS_LOCAL_MCS_USER(node_id, this.node_id)) {
            this.mcs_user_sap = null;
            log.trace(new StringBuffer().append("GCC_Conference:::Received event on_node_detach_indication. node_id is self ").append(node_id).toString(), 0);
            this.set_status(CONF_CLOSED);
        }
        return 0;
    }

    /**
     * Drives the join sequence by status, and outside the open state it does not look at the
     * result value. After channel 0 the application gets the create or join confirm, during the
     * first announcement it counts down roster channel confirms, and while open it forwards each
     * confirm to the node controller.
     */
    public int on_channel_join_confirm(final short result, final int channel_id) {
        log.trace(new StringBuffer().append("GCC_Conference:::received event on_channel_join_confirm. channel_id = ").append(channel_id).append(", result = ").append(result).toString(), 0);
        switch (this.status) {
            case CONF_WAIT_CHANNEL_0_JOIN_CONFIRM: {
                if (channel_id != GCC_CHANNEL_0) {
                    break;
                }
                // The confirm carries a snapshot array of the conference resources; a type 12
                // resource named license_to_full also triggers a license message.
                final short num_of_resource = (short)this.rsc_list.size();
                GCC_Resource[] resource_list = null;
                boolean bWatchLC = false;
                if (num_of_resource > 0) {
                    resource_list = new GCC_Resource[num_of_resource];
                    int j = 0;
                    for (int i = 0; i < this.rsc_list.size() && j < num_of_resource; ++i, ++j) {
                        resource_list[j] = (GCC_Resource)this.rsc_list.elementAt(i);
                        if (((GCC_Resource)this.rsc_list.elementAt(i)).rsc_key.rsc_type == 12 && "license_to_full".equals(((GCC_Resource)this.rsc_list.elementAt(i)).rsc_key.rsc_id)) {
                            bWatchLC = true;
                        }
                    }
                }
                // The status moves to waiting for the announce request before the confirm is sent,
                // because announce_presence_request accepts only that state or open; an
                // announcement made from inside the confirm callback therefore succeeds.
                this.set_status(CONF_WAIT_PRESENCE_ANNOUNCE_REQUEST);
                this.notify_conference_confirm(num_of_resource, resource_list, (short)0);
                if (bWatchLC) {
                    // The license message uses the 18-byte layout of handle_cflic: int type (here
                    // 5) at 0, conference id at 4, short protocol type at 8, int session id at 10
                    // and int time left at 14, the last three zero.
                    final byte[] uidata = new byte[18];
                    CByteStream.writeInt(uidata, 0, 5);
                    CByteStream.writeInt(uidata, 4, this.get_conference_id());
                    CByteStream.writeShort(uidata, 8, (short)0);
                    CByteStream.writeInt(uidata, 10, 0);
                    CByteStream.writeInt(uidata, 14, 0);
                    final GCC_Node_Controller_SAP_Sink sink = this.get_nc_sink();
                    if (sink != null) {
                        sink.on_misc_msg_indication(1, uidata, 0, uidata.length);
                    }
                }
                resource_list = null;
                break;
            }
            // The announcement goes out when the last awaited confirm arrives; with four joins
            // pending it is sent on the fourth confirm.
            case CONF_WAIT_CHANNEL_1_JOIN_CONFIRM: {
                --this.num_of_waiting_cjcf;
                this.DumpMsg(this.getClass(), new StringBuffer().append("on_channel_join_confirm, num_of_waiting_cjcf=").append(this.num_of_waiting_cjcf).toString());
                if (this.num_of_waiting_cjcf == 0) {
                    log.trace("GCC_Conference:::on_channel_join_confirm, begin call announce", 0);
                    this.announce_presence();
                    this.set_status(CONF_WAIT_PRESENCE_ANNOUNCE_CONFIRM);
                    break;
                }
                break;
            }
            case CONF_OPEN: {
                if (this.m_provider.get_node_control_sap_sink() != null) {
                    this.m_provider.get_node_control_sap_sink().on_channel_join_confirm(this.conference_id, channel_id, result);
                    break;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Only logged; leaving a channel does not change conference state.
     */
    private int on_channel_leave_indication(final short reason, final int channel_id) {
        this.DumpMsg(this.getClass(), "on_channel_leave_indication");
        log.trace(new StringBuffer().append("GCC_Conference:::received event on_channel_leave_indication. channel_id = ").append(channel_id).append(", reason = ").append(reason).toString(), 0);
        return 0;
    }

    private int on_transmit_buffer_available_indication(final short priority) {
        this.DumpMsg(this.getClass(), "on_transmit_buffer_available_indication");
        log.trace(new StringBuffer().append("GCC_Conference:::received event on_transmit_buffer_available_indication. priority = ").append(priority).toString(), 0);
        return 0;
    }

    /**
     * Decodes one conference PDU from the start of the buffer and passes it to
     * handle_conference_pdu. Only a null buffer or zero length is rejected before decoding,
     * channel, priority and segmentation are not used, and a decode failure returns
     * MCS_ERROR_INVALID_PARAMETER.
     */
    public int on_send_data_indication(final int source, final int channel_id, final short priority, final boolean segmentation, final byte[] data_buffer, final int user_data_length) {
        if (data_buffer == null || user_data_length == 0) {
            log.trace("on_send_data_indication error: INVALID_PARAMETER.", 0);
            return MCS_ERROR_INVALID_PARAMETER;
        }
        final CByteStream is = new CByteStream(data_buffer, 0);
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        if (!conf_pdu.decode(is)) {
            log.trace("GCC_Conference:::on_send_data_indication error: exception catched...", 0);
            return MCS_ERROR_INVALID_PARAMETER;
        }
        this.handle_conference_pdu(source, conf_pdu);
        return 0;
    }

    /**
     * Handled like on_send_data_indication: the original data buffer is decoded, and the decrypted
     * buffer and its length are not used.
     */
    public int on_send_data_indication_ex(final int source, final int channel_id, final short priority, final boolean segmentation, final byte[] data_buffer, final int user_data_length, final byte[] decrypted_buffer, final int decrypted_length) {
        if (data_buffer == null || user_data_length == 0) {
            return MCS_ERROR_INVALID_PARAMETER;
        }
        final CByteStream is = new CByteStream(data_buffer, 0);
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        if (!conf_pdu.decode(is)) {
            return MCS_ERROR_INVALID_PARAMETER;
        }
        this.handle_conference_pdu(source, conf_pdu);
        return 0;
    }

    /**
     * Passes the confirm to the cache sink, when one is set, with its arguments reordered as
     * invoke id, item number, error code, cache type and event flag.
     */
    public int on_cache_set_confirm_ex(final int req_invoke, final int cache_type, final byte cache_item_number, final int error_code, final short pdu_event_flag) {
        log.trace(new StringBuffer().append("on_cache_set_confirm_ex: cache_handle=").append(req_invoke).append(", cache_id=").append(cache_type).append(", action=").append(cache_item_number).append(", result=").append(pdu_event_flag).toString());
        if (null != this.m_cache_sink) {
            this.m_cache_sink.on_cache_action_confirm_ex(req_invoke, cache_item_number, error_code, cache_type, pdu_event_flag);
        }
        return 0;
    }

    public int on_cache_retrieve_confirm_ex(final int cache_type, final int req_invoke, final byte item_number, final short result, final byte[] data_buffer, final int data_offset) {
        return 0;
    }

    /**
     * Routes a decoded conference PDU by its choice. Request choices, which this class sends to
     * other nodes, are dropped when received, as are unknown choices; indications and responses go
     * to the matching handler, whose return value is passed back.
     */
    private int handle_conference_pdu(final int sourceID, final GCC_Conference_Pdu conf_pdu) {
        log.trace(new StringBuffer().append("handle_conference_pdu:::::Receive pdu, chioce=").append(conf_pdu.choice).toString(), 0);
        final int gccPduType = conf_pdu.choice;
        switch (gccPduType) {
            case conf_term_rq_chosen:
            case conf_term_rs_chosen:
            case conf_lock_rq_chosen:
            case conf_eject_user_rq_chosen:
            case conf_eject_user_rs_chosen:
            case conf_host_assign_rq_chosen:
            case conf_presentor_assign_rq_chosen:
            case conf_roster_update_rq_chosen:
            case sess_create_rq_chosen:
            case sess_close_rq_chosen:
            case app_roster_update_rq_chosen:
            case reg_rsc_set_rq:
            case reg_handle_alloc_rq:
            case reg_namehandle_alloc_rq: {
                break;
            }
            case conf_term_in_chosen: {
                return this.handle_ctin(sourceID, (GCC_Pdu_CTin)conf_pdu.pdu);
            }
            case conf_lock_report_in_chosen: {
                return this.handle_clin(sourceID, (GCC_Pdu_CLin)conf_pdu.pdu);
            }
            case conf_eject_user_in_chosen: {
                return this.handle_ceuin(sourceID, (GCC_Pdu_CEUin)conf_pdu.pdu);
            }
            case conf_host_assign_rs_chosen: {
                return this.handle_chars(sourceID, (GCC_Pdu_CHArs)conf_pdu.pdu);
            }
            case conf_host_change_in_chosen: {
                return this.handle_chain(sourceID, (GCC_Pdu_CHAin)conf_pdu.pdu);
            }
            case conf_presentor_assign_rs_chosen: {
                return this.handle_cpars(sourceID, (GCC_Pdu_CHArs)conf_pdu.pdu);
            }
            case conf_presentor_change_in_chosen: {
                return this.handle_cpain(sourceID, (GCC_Pdu_CHAin)conf_pdu.pdu);
            }
            case conf_roster_update_in_chosen: {
                return this.handle_cruin(sourceID, (GCC_Pdu_CRUin)conf_pdu.pdu);
            }
            case conf_msg_in_chosen: {
                return this.handle_cmin(sourceID, (GCC_Pdu_CMin)conf_pdu.pdu);
            }
            case sess_create_rs_chosen: {
                return this.handle_scrrs(sourceID, (GCC_Pdu_SCRrs)conf_pdu.pdu);
            }
            case sess_create_in_chosen: {
                return this.handle_scrin(sourceID, (GCC_Pdu_SCRin)conf_pdu.pdu);
            }
            case sess_close_rs_chosen: {
                return this.handle_sclrs(sourceID, (GCC_Pdu_SCLrs)conf_pdu.pdu);
            }
            case sess_close_in_chosen: {
                return this.handle_sclin(sourceID, (GCC_Pdu_SCLin)conf_pdu.pdu);
            }
            case app_roster_update_in_chosen: {
                return this.handle_aruin(sourceID, (GCC_Pdu_ARUin)conf_pdu.pdu);
            }
            case app_roster_update_rs_chosen: {
                return this.handle_arurs(sourceID, (GCC_Pdu_ARUrs)conf_pdu.pdu);
            }
            case reg_rsc_set_in: {
                return this.handle_rrsin(sourceID, (GCC_Pdu_RRSrq)conf_pdu.pdu);
            }
            case reg_handle_alloc_rs: {
                return this.handle_rrhrs(sourceID, (GCC_Pdu_RRHrs)conf_pdu.pdu);
            }
            case conf_appup_chosen: {
                return this.handle_cfappup(sourceID, (GCC_Pdu_APP)conf_pdu.pdu);
            }
            case conf_appdown_chosen: {
                return this.handle_cfappdown(sourceID, (GCC_Pdu_APP)conf_pdu.pdu);
            }
            // Choice 38 is read as a GCC_Pdu_Lic2 and choice 43 as a GCC_Pdu_QCKrq.
            case 38: {
                return this.handle_cflic2(sourceID, (GCC_Pdu_Lic2)conf_pdu.pdu);
            }
            case 43: {
                return this.handle_qckrq(sourceID, (GCC_Pdu_QCKrq)conf_pdu.pdu);
            }
            case reg_namehandle_alloc_rs: {
                return this.handle_rrnhrs(sourceID, (GCC_Pdu_RRNHrq)conf_pdu.pdu);
            }
            // An action request from another node is handled locally by handle_carq rather than
            // dropped like the other request choices.
            case conf_action_rq_chosen: {
                return this.handle_carq(sourceID, (GCC_Pdu_CArq)conf_pdu.pdu);
            }
            default: {
                log.trace(new StringBuffer().append("GCC_Conference::received unkonwn conf pdu event with type ").append(conf_pdu.choice).toString(), 0);
                break;
            }
        }
        return 0;
    }

    /**
     * Terminate indication. Before the announce-request stage it fails the pending create or join
     * with reason 44. From that stage through open, the conference closes and the node controller
     * gets a terminate indication. After this node's own terminate request it only starts the
     * disconnect, whose confirm is reported as a terminate confirm.
     */
    private int handle_ctin(final int sourceID, final GCC_Pdu_CTin ctin) {
        log.trace(new StringBuffer().append("GCC_Conference:::: received event ctin. status=").append(this.status).append(", reason=").append(ctin.reason).toString(), 0);
        switch (this.status) {
            case CONF_WAIT_CONNECT_PROVIDER_CONFIRM:
            case CONF_WAIT_CHANNEL_0_JOIN_CONFIRM: {
                this.pre_close(128);
                this.notify_conference_confirm((short)0, null, (short)44);
                break;
            }
            case CONF_WAIT_PRESENCE_ANNOUNCE_REQUEST:
            case CONF_WAIT_CHANNEL_1_JOIN_CONFIRM:
            case CONF_WAIT_PRESENCE_ANNOUNCE_CONFIRM:
            case CONF_OPEN: {
                // The status is forced to closed right after pre_close, so the later disconnect
                // confirm finds it closed and reports nothing more.
                this.pre_close(128);
                this.set_status(CONF_CLOSED);
                if (this.m_provider.get_node_control_sap_sink() != null) {
                    this.m_provider.get_node_control_sap_sink().on_conference_terminate_indication(this.conference_id, ctin.requester_id, ctin.reason);
                    break;
                }
                break;
            }
            case CONF_CLOSE_PENDING: {
                this.pre_close(128);
                break;
            }
        }
        return 0;
    }

    /**
     * Lock report from the top node: after create, this is the only place conference_is_locked
     * changes, and the report is ignored unless the conference is open.
     */
    private int handle_clin(final int sourceID, final GCC_Pdu_CLin clin) {
        log.trace(new StringBuffer().append("GCC_Conference::;received event clin with lock_status ").append(clin.is_locked).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        this.conference_is_locked = clin.is_locked;
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_conference_lock_report_indication(this.conference_id, this.conference_is_locked);
        }
        return 0;
    }

    /**
     * Eject indication; the PDU's cookie is stored on the provider before the node controller is
     * told which node was ejected, and both steps are skipped when there is no sink.
     */
    private int handle_ceuin(final int sourceID, final GCC_Pdu_CEUin ceuin) {
        log.trace(new StringBuffer().append("GCC_Conference:::received event ceuin with user_to_eject = ").append(ceuin.user_to_eject).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.set_cookie(ceuin.cookie);
            this.m_provider.get_node_control_sap_sink().on_conference_eject_user_indication(this.conference_id, ceuin.user_to_eject, ceuin.reason);
        }
        return 0;
    }

    /**
     * Host assign response: the host id changes only for result 0, but the node controller is told
     * in either case.
     */
    private int handle_chars(final int sourceID, final GCC_Pdu_CHArs chars) {
        log.trace(new StringBuffer().append("GCC_Conference:::received event chars with recipient_node_id = ").append(chars.recipient_node_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        if (chars.result == 0) {
            this.m_host_node_id = chars.recipient_node_id;
        }
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_host_assign_confirm(this.conference_id, chars.recipient_node_id, chars.result);
        }
        return 0;
    }

    /**
     * Host change indication: the new host is recorded while open, with no result to check.
     */
    private int handle_chain(final int sourceID, final GCC_Pdu_CHAin chain) {
        log.trace(new StringBuffer().append("GCC_Conference:::received event chain with recipient_node_id = ").append(chain.recipient_node_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        this.m_host_node_id = chain.recipient_node_id;
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_host_change_indication(this.conference_id, chain.recipient_node_id);
        }
        return 0;
    }

    /**
     * Presenter counterpart of handle_chars: the presenter id changes only for result 0, and the
     * confirm is reported in either case.
     */
    private int handle_cpars(final int sourceID, final GCC_Pdu_CHArs chars) {
        log.trace("GCC_Conference:::handle_cpars", 0);
        log.trace(new StringBuffer().append("GCC_Conference:::received event cpars with recipient_node_id = ").append(chars.recipient_node_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        if (chars.result == 0) {
            this.m_presenter_node_id = chars.recipient_node_id;
        }
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_presentor_assign_confirm(this.conference_id, chars.recipient_node_id, chars.result);
        }
        return 0;
    }

    private int handle_cpain(final int sourceID, final GCC_Pdu_CHAin chain) {
        log.trace(new StringBuffer().append("GCC_Conference::::received event cpain with recipient_node_id = ").append(chain.recipient_node_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        this.m_presenter_node_id = chain.recipient_node_id;
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_presentor_change_indication(this.conference_id, chain.recipient_node_id);
        }
        return 0;
    }

    /**
     * Message indication: the decoded message is passed from offset 0, with its length, to the
     * node controller while open.
     */
    private int handle_cmin(final int sourceID, final GCC_Pdu_CMin cmin) {
        this.DumpMsg(this.getClass(), "received event cmin");
        if (this.status != CONF_OPEN) {
            return 0;
        }
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_message_indication(this.conference_id, cmin.from_node_id, cmin.to_node_id, cmin.message, 0, cmin.message_length);
        }
        return 0;
    }

    /**
     * Conference roster update. A nonzero low nibble in refresh_flag marks a full refresh whose
     * high-nibble bits, such as the 0x10 and 0x20 that announce_presence requests, are added to
     * roster_mask. Any other update is dropped unless it shares a bit with roster_mask: after a
     * first 0x31 refresh the mask gains 0x30, a later 0x10 update passes and a 0x40 update is
     * dropped.
     */
    private int handle_cruin(final int sourceID, final GCC_Pdu_CRUin cruin) {
        log.trace("GCC_Conference:::handle_cruin", 0);
        if ((cruin.refresh_flag & 0xF) != 0x0) {
            this.roster_mask |= (cruin.refresh_flag & 0xF0);
        }
        else if ((this.roster_mask & cruin.refresh_flag) == 0x0) {
            log.trace(new StringBuffer().append("GCC_Conference:::ignore cruin since of invalid state. roster_mask=").append(this.roster_mask).append(", rcv_roster_mask=").append(cruin.refresh_flag).toString(), 0);
            return 0;
        }
        log.trace("GCC_Conference:::received event cruin", 0);
        switch (this.status) {
            case CONF_WAIT_PRESENCE_ANNOUNCE_CONFIRM: {
                // The first full refresh opens the conference. The status becomes open, the
                // domain's AES key goes to the top node, the roster object is created, the node
                // controller gets the announce confirm, and then the roster processes the update;
                // an incremental update in this state is ignored.
                if ((cruin.refresh_flag & 0xF) != 0x0) {
                    this.set_status(CONF_OPEN);
                    final MCS_Provider_Impl mcs_provider = this.m_provider.get_mcs_provider();
                    if (mcs_provider != null) {
                        final MCS_Domain domain = mcs_provider.get_domain(this.conference_id);
                        if (domain != null) {
                            final byte[] aes_key = domain.get_aes_key();
                            this.send_key_2_top(aes_key);
                        }
                        else {
                            log.trace(new StringBuffer().append("handle_cruin, get_domain==null, conference_id=").append(this.conference_id).toString(), 0);
                        }
                    }
                    else {
                        log.trace("handle_cruin mcs_provider == null", 0);
                    }
                    // The roster is created here, once, and kept with one held reference; the
                    // open-state branch relies on it existing.
                    if (this.conf_roster == null) {
                        this.conf_roster = new GCC_Conference_Roster(this);
                        this.conf_roster.add_reference();
                    }
                    if (this.m_provider.get_node_control_sap_sink() != null) {
                        this.m_provider.get_node_control_sap_sink().on_conference_announce_presence_confirm(this.conference_id, (short)0);
                    }
                    this.conf_roster.handle_cruin(cruin, this.m_provider.get_node_control_sap_sink());
                    break;
                }
                break;
            }
            case CONF_OPEN: {
                this.conf_roster.handle_cruin(cruin, this.m_provider.get_node_control_sap_sink());
                break;
            }
            default: {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Session create response. On success the session is found or created and marked as locally
     * created, so the later create indication is skipped; it gets the response's resources, the
     * node controller gets the confirm, and the list is then detached from the PDU because the
     * session holds the resources. A failure is reported with no resources.
     */
    private int handle_scrrs(final int sourceID, final GCC_Pdu_SCRrs scrrs) {
        log.trace(new StringBuffer().append("GCC_Conference::::received event scrrs : req_handle=").append(scrrs.req_handle).append(", session_key=").append(scrrs.session_key.application_protocol_type).append(":").append(scrrs.session_key.session_id).append(", result=").append(scrrs.result).append(", num_rsc=").append(scrrs.num_of_resource).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        if (scrrs.result == 0) {
            GCC_Session session = this.get_session(scrrs.session_key);
            if (session == null) {
                session = new GCC_Session(this, scrrs.session_key);
                this.add_session(session);
            }
            session.set_local_create_flag(true);
            for (int i = 0; i < scrrs.num_of_resource; ++i) {
                session.add_resource(scrrs.resource_list[i]);
            }
            if (this.m_provider.get_node_control_sap_sink() != null) {
                this.m_provider.get_node_control_sap_sink().on_session_create_confirm(this.conference_id, scrrs.req_handle, scrrs.session_key, scrrs.num_of_resource, scrrs.resource_list, scrrs.result);
            }
            scrrs.num_of_resource = 0;
            scrrs.resource_list = null;
        }
        else if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_session_create_confirm(this.conference_id, scrrs.req_handle, scrrs.session_key, (short)0, null, scrrs.result);
        }
        return 0;
    }

    /**
     * Session create indication; creates the session object if needed. A session this node created
     * is already reported through handle_scrrs, so only sessions created by others get their
     * resources added and an indication raised.
     */
    private int handle_scrin(final int sourceID, final GCC_Pdu_SCRin scrin) {
        log.trace(new StringBuffer().append("GCC_Conference::;received event session created indication : ").append(scrin.session_key.application_protocol_type).append(":").append(scrin.session_key.session_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        GCC_Session session = this.get_session(scrin.session_key);
        if (session == null) {
            session = new GCC_Session(this, scrin.session_key);
            this.add_session(session);
        }
        if (!session.is_local_created()) {
            this.DumpMsg(this.getClass(), "Watching, add resource here.. ");
            for (int i = 0; i < scrin.num_of_resource; ++i) {
                session.add_resource(scrin.resource_list[i]);
            }
            if (this.m_provider.get_node_control_sap_sink() != null) {
                this.m_provider.get_node_control_sap_sink().on_session_create_indication(this.conference_id, scrin.session_key, scrin.num_of_resource, scrin.resource_list, scrin.initiator_node_id);
            }
            scrin.num_of_resource = 0;
            scrin.resource_list = null;
        }
        return 0;
    }

    /**
     * Session close response; the local session is removed without telling the node controller,
     * unlike handle_sclin.
     */
    private int handle_sclrs(final int sourceID, final GCC_Pdu_SCLrs sclrs) {
        log.trace(new StringBuffer().append("GCC_Conference::::received event sclrs : ").append(sclrs.session_key.application_protocol_type).append(":").append(sclrs.session_key.session_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Session session = this.get_session(sclrs.session_key);
        if (session != null) {
            this.remove_session(session);
        }
        return 0;
    }

    private int handle_sclin(final int sourceID, final GCC_Pdu_SCLin sclin) {
        log.trace(new StringBuffer().append("GCC_Conference::received event sclin : ").append(sclin.session_key.application_protocol_type).append(":").append(sclin.session_key.session_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Session session = this.get_session(sclin.session_key);
        if (session != null) {
            this.remove_session(session);
        }
        if (this.m_provider.get_node_control_sap_sink() != null) {
            this.m_provider.get_node_control_sap_sink().on_session_close_indication(this.conference_id, sclin.session_key, sclin.reason);
        }
        return 0;
    }

    /**
     * Application roster update: dropped when its refresh bits share none with roster_mask or when
     * the conference is not open, and otherwise passed to the session with that key; unknown
     * sessions are ignored.
     */
    private int handle_aruin(final int sourceID, final GCC_Pdu_ARUin aruin) {
        log.trace(new StringBuffer().append("GCC_Conference:::handle_aruin ").append(aruin.session_key.application_protocol_type).append(":").append(aruin.session_key.session_id).toString(), 0);
        if ((this.roster_mask & aruin.refresh_flag) == 0x0) {
            log.trace(new StringBuffer().append("GCC_Conference:::ignore aruin since of invalid state. roster_mask=").append(this.roster_mask).append(", rcv_roster_mask=").append(aruin.refresh_flag).toString(), 0);
            return 0;
        }
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Session session = this.get_session(aruin.session_key);
        if (session == null) {
            log.trace(new StringBuffer().append("GCC_Conference:::ignore aruin: session ").append(aruin.session_key.application_protocol_type).append(":").append(aruin.session_key.session_id).append(", not exist.").toString(), 0);
            return 0;
        }
        session.handle_aruin(aruin);
        return 0;
    }

    /**
     * Application roster update response for the APE with that user id; after on_enroll_confirm,
     * the APE may also ask its session for a roster report.
     */
    private int handle_arurs(final int sourceID, final GCC_Pdu_ARUrs arurs) {
        log.trace(new StringBuffer().append("GCC_Conference:::handle_arurs ").append(arurs.session_key.session_id).toString(), 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Ape ape = this.get_ape(arurs.ape_user_id);
        if (ape != null) {
            ape.on_enroll_confirm(arurs.result);
            if (ape.need_report_roster_update()) {
                final GCC_Session session = this.get_session(arurs.session_key);
                if (session != null) {
                    session.notify_ape_roster_update_report(ape);
                }
                else {
                    log.trace("GCC_Conference:::handle_arurs error: can not get session object.", 0);
                }
            }
        }
        return 0;
    }

    /**
     * Registry set indication. Key 0:0 means conference resources: HostKeyEx entries are
     * decrypted, the node controller sees the whole list, and each entry is then applied to
     * rsc_list by its action. Any other key is passed to the matching session.
     */
    private int handle_rrsin(final int sourceID, final GCC_Pdu_RRSrq rrsin) {
        log.trace("GCC_Conference::handle_rrsin", 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        if (rrsin.session_key.application_protocol_type == 0 && rrsin.session_key.session_id == 0) {
            int offset = 0;
            for (int i = 0; i < rrsin.num_of_resource; ++i) {
                // Action 4 HostKeyEx parameters hold a 4-byte original length followed by AES
                // data, the layout handle_hostkey_resource produces. Lengths from 1 to 255 are
                // accepted and rounded up to a multiple of 16: length 20 gives a 32-byte output,
                // whose first 20 bytes replace the parameter data.
                if (rrsin.srur_list[i].action == 4 && rrsin.srur_list[i].rsc.rsc_key.rsc_type == 3 && "HostKeyEx".equals(rrsin.srur_list[i].rsc.rsc_key.rsc_id)) {
                    final CByteStream is2 = new CByteStream(rrsin.srur_list[i].rsc.parameter.data, 0);
                    offset = is2.readInt();
                    if (offset != 0 && offset < 256) {
                        final int hash_size = 16;
                        final int len = offset / hash_size;
                        int calSize = offset;
                        if (offset != len * hash_size) {
                            calSize = (len + 1) * hash_size;
                        }
                        final byte[] outData = new byte[calSize];
                        final byte[] tmp_data = rrsin.srur_list[i].rsc.parameter.data;
                        log.trace(new StringBuffer().append("hostkey_len=").append(offset).toString(), 0);
                        log.trace(new StringBuffer().append("ptr.length=").append(tmp_data.length).toString(), 0);
                        log.trace(new StringBuffer().append("size=").append(calSize).toString(), 0);
                        log.trace(new StringBuffer().append("m_hostkey_encrypt_key.length=").append(this.m_hostkey_encrypt_key.length).toString(), 0);
                        final int result = Wbx_Crypto.wbx_AES_decrypt(tmp_data, 4, outData, 0, tmp_data.length - 4, this.m_hostkey_encrypt_key);
                        // On a decrypt error the entry keeps its encrypted data and is still
                        // passed on.
                        if (result != 0) {
                            log.trace(new StringBuffer().append("handle_rrsin: fail in AES decrypt, error num:").append(result).toString(), 0);
                        }
                        else {
                            final byte[] Decryptr = new byte[offset];
                            System.arraycopy(outData, 0, Decryptr, 0, offset);
                            rrsin.srur_list[i].rsc.parameter.data = Decryptr;
                            rrsin.srur_list[i].rsc.parameter.length = offset;
                        }
                    }
                    else {
                        log.trace(new StringBuffer().append("handle_rrsin: failed, hostkey_len=").append(offset).toString(), 0);
                    }
                }
            }
            // The node controller sees the list before it is applied to the conference resources.
            if (this.m_provider != null && this.m_provider.get_node_control_sap_sink() != null) {
                log.trace("GCC_Conference::handle_rrsin m_provider != null", 0);
                this.m_provider.get_node_control_sap_sink().on_conference_parameter_change_indication(this.conference_id, rrsin.num_of_resource, rrsin.srur_list);
            }
            for (int i = 0; i < rrsin.num_of_resource; ++i) {
                log.trace(new StringBuffer().append("GCC_Conference::handle_rrsin Watching, handle resource i = ").append(i).toString(), 0);
                // Actions: 0 adds, 1 removes by key, 2 replaces, 3 appends parameter bytes, and 4
                // changes nothing here; unknown actions are logged.
                switch (rrsin.srur_list[i].action) {
                    case 4: {
                        break;
                    }
                    case 0: {
                        this.add_resource(rrsin.srur_list[i].rsc);
                        continue;
                    }
                    case 1: {
                        this.remove_resource(rrsin.srur_list[i].rsc.rsc_key);
                        continue;
                    }
                    case 2: {
                        this.update_resource(rrsin.srur_list[i].rsc);
                        continue;
                    }
                    case 3: {
                        this.append_resource(rrsin.srur_list[i].rsc);
                        continue;
                    }
                    default: {
                        this.DumpMsg(this.getClass(), "GCC_Conference::handle_rrsin: resource action type unknown");
                        continue;
                    }
                }
            }
            // The PDU drops its references to the records and resources after they are applied;
            // added resources are now held by rsc_list.
            if (rrsin.num_of_resource > 0 && rrsin.srur_list != null) {
                for (int i = 0; i < rrsin.num_of_resource; ++i) {
                    rrsin.srur_list[i].rsc = null;
                    rrsin.srur_list[i] = null;
                }
                rrsin.srur_list = null;
                rrsin.num_of_resource = 0;
            }
        }
        else {
            final GCC_Session session = this.get_session(rrsin.session_key);
            log.trace(new StringBuffer().append("GCC_Conference:handle_rrsin Watching, begin add_resource, session id=").append(rrsin.session_key.session_id).append(",session type is ").append(rrsin.session_key.application_protocol_type).toString(), 0);
            if (session != null) {
                session.handle_rrsin(rrsin);
            }
            else {
                log.trace("GCC_Conference:handle_rrsin session is null", 0);
            }
        }
        return 0;
    }

    /**
     * Handle allocation response. Initiator 0, as sent by registry_allocate_handle_request without
     * an APE, goes to the node controller as a 4-byte int holding the handle value, or -1 on
     * failure. Otherwise the APE with that user id gets the confirm, and unknown ids are dropped.
     */
    private int handle_rrhrs(final int sourceID, final GCC_Pdu_RRHrs rrs) {
        log.trace("GCC_Conference:::received event rrhrs", 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        if (rrs.initiater_ape_id == 0) {
            final GCC_Node_Controller_SAP_Sink sink = this.get_nc_sink();
            if (sink != null) {
                final byte[] uidata = new byte[4];
                CByteStream.writeInt(uidata, 0, (rrs.result == 0) ? rrs.handle_value : -1);
                sink.on_misc_msg_indication(GCC_Misc_Msg_Type_Allocate_Handle_Confirm, uidata, 0, uidata.length);
            }
        }
        else {
            final GCC_Ape ape = this.get_ape(rrs.initiater_ape_id);
            if (ape != null) {
                ape.on_handle_allocate_confirm(rrs.num_of_handles, rrs.handle_value, rrs.result);
            }
        }
        return 0;
    }

    /**
     * Name-handle allocation response: names and handles are copied into NameHandle objects and
     * given to the APE with the initiator id or, for initiator 0 or this node's id, to the cache
     * sink if set; otherwise the reply is dropped.
     */
    int handle_rrnhrs(final int sourceID, final GCC_Pdu_RRNHrq nhrq) {
        if (this.status != CONF_OPEN) {
            return 0;
        }
        NameHandle[] p_name_handle = null;
        if (nhrq.num_of_handles > 0) {
            p_name_handle = new NameHandle[nhrq.num_of_handles];
            for (int i = 0; i < nhrq.num_of_handles; ++i) {
                p_name_handle[i] = new NameHandle();
                p_name_handle[i].handle_name = nhrq.name_handle_list[i].get_name();
                p_name_handle[i].handle_value = nhrq.name_handle_list[i].get_handle();
            }
        }
        GCC_Ape ape = this.get_ape(nhrq.initiater_ape_id);
        if (ape != null) {
            ape.on_namehandle_allocate_confirm(nhrq.num_of_handles, p_name_handle, nhrq.result);
        }
        else if ((0 == nhrq.initiater_ape_id || this.get_node_id() == nhrq.initiater_ape_id) && null != this.m_cache_sink) {
            this.m_cache_sink.on_namehandle_allocate_confirm(nhrq.num_of_handles, p_name_handle, nhrq.result);
        }
        p_name_handle = null;
        ape = null;
        return 0;
    }

    /**
     * Maps license choices 1 to 4 to the same type and any other to -1, then sends the node
     * controller the 18-byte license message of type, conference id, protocol type, session id and
     * time left while open.
     */
    private int handle_cflic(final int sourceID, final GCC_Pdu_Lic lic) {
        this.DumpMsg(this.getClass(), "received conf license");
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Node_Controller_SAP_Sink sink = this.get_nc_sink();
        if (sink != null) {
            int license_type = -1;
            switch (lic.choice) {
                case 1: {
                    license_type = 1;
                    break;
                }
                case 2: {
                    license_type = 2;
                    break;
                }
                case 3: {
                    license_type = 3;
                    break;
                }
                case 4: {
                    license_type = 4;
                    break;
                }
            }
            final byte[] uidata = new byte[18];
            CByteStream.writeInt(uidata, 0, license_type);
            CByteStream.writeInt(uidata, 4, lic.conference_id);
            CByteStream.writeShort(uidata, 8, lic.session_key.application_protocol_type);
            CByteStream.writeInt(uidata, 10, lic.session_key.session_id);
            CByteStream.writeInt(uidata, 14, lic.time_left);
            sink.on_misc_msg_indication(1, uidata, 0, uidata.length);
        }
        return 0;
    }

    /**
     * Second license form: choices 1 to 6 keep their value, 7 becomes type 8, and unknown choices
     * pass through unchanged. The maximum meeting duration is stored as the provider cookie before
     * the same 18-byte message goes out.
     */
    private int handle_cflic2(final int sourceID, final GCC_Pdu_Lic2 lic2) {
        log.trace("GCC_Conference:::received conf license2 pdu", 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Node_Controller_SAP_Sink sink = this.get_nc_sink();
        if (sink != null) {
            this.m_provider.set_cookie(lic2.max_mtg_duration);
            int license_type = -1;
            switch (lic2.choice) {
                case 1: {
                    license_type = 1;
                    break;
                }
                case 2: {
                    license_type = 2;
                    break;
                }
                case 3: {
                    license_type = 3;
                    break;
                }
                case 4: {
                    license_type = 4;
                    break;
                }
                case 5: {
                    license_type = 5;
                    break;
                }
                case 6: {
                    license_type = 6;
                    break;
                }
                case 7: {
                    license_type = 8;
                    break;
                }
                default: {
                    log.trace(new StringBuffer().append("GCC_Conference::handle_cflic: Uknown Choice Received choice=").append(lic2.choice).toString(), 0);
                    license_type = lic2.choice;
                    break;
                }
            }
            final byte[] uidata = new byte[18];
            CByteStream.writeInt(uidata, 0, license_type);
            CByteStream.writeInt(uidata, 4, lic2.conference_id);
            CByteStream.writeShort(uidata, 8, lic2.session_key.application_protocol_type);
            CByteStream.writeInt(uidata, 10, lic2.session_key.session_id);
            CByteStream.writeInt(uidata, 14, lic2.time_left);
            sink.on_misc_msg_indication(1, uidata, 0, uidata.length);
        }
        return 0;
    }

    /**
     * App server up: a 4-byte message of short server type and short status 1 goes to the node
     * controller; handle_cfappdown sends 0 in the same slot.
     */
    private int handle_cfappup(final int sourceID, final GCC_Pdu_APP app) {
        log.trace("GCC_Conference:: handle_cfappup-received app server up ind", 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Node_Controller_SAP_Sink sink = this.get_nc_sink();
        if (sink != null) {
            final byte[] uidata = new byte[4];
            CByteStream.writeShort(uidata, 0, app.type);
            CByteStream.writeShort(uidata, 2, (short)1);
            log.trace(new StringBuffer().append("GCC_Conference:: handle_cfappup--inside proc calling msg_data=").append(uidata).toString(), 0);
            sink.on_misc_msg_indication(GCC_MISC_MSG_TYPE_APPSVR_STATUS_CHANGED, uidata, 0, uidata.length);
        }
        return 0;
    }

    private int handle_cfappdown(final int sourceID, final GCC_Pdu_APP app) {
        log.trace("GCC_Conference:: handle_cfappdown--received app server down ind", 0);
        if (this.status != CONF_OPEN) {
            return 0;
        }
        final GCC_Node_Controller_SAP_Sink sink = this.get_nc_sink();
        if (sink != null) {
            final byte[] uidata = new byte[4];
            CByteStream.writeShort(uidata, 0, app.type);
            CByteStream.writeShort(uidata, 2, (short)0);
            log.trace(new StringBuffer().append("GCC_Conference:: handle_cfappdown--inside proc calling msg_data=").append(uidata).toString(), 0);
            sink.on_misc_msg_indication(GCC_MISC_MSG_TYPE_APPSVR_STATUS_CHANGED, uidata, 0, uidata.length);
        }
        return 0;
    }

    /**
     * Answers another node's request for the PKI conference key. The first argument is the
     * sourceID from handle_conference_pdu and names the node the reply goes to. With certificate
     * format 5, the key is encrypted with the password-derived key that on_connect_confirm
     * decrypts with, wrapped with the requester's certificate and returned with result 0 under
     * choice 44. A non-PKI conference (62), an empty certificate or another format (63), and
     * encryption failures (154) go to handle_qckrq_error.
     */
    int handle_qckrq(final int conferenceID, final GCC_Pdu_QCKrq qckrq) {
        log.trace(new StringBuffer().append("handle_qckrq sender_id=").append(conferenceID).toString(), 0);
        byte[] encrypted_cert_key = null;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        if (!this.m_PKI_conf_flag) {
            return this.handle_qckrq_error(62, qckrq.pending_request_idx, conferenceID);
        }
        if (qckrq.user_cert.length == 0) {
            return this.handle_qckrq_error(63, qckrq.pending_request_idx, conferenceID);
        }
        switch (this.m_PKI_data.user_certificate_format) {
            case 5: {
                // The text and the 16-byte SHA-1 truncation are the same as in on_connect_confirm.
                String TmpString = new StringBuffer().append("").append(this.conference_id).toString();
                TmpString = new StringBuffer().append(TmpString).append(this.conference_key).toString();
                TmpString = new StringBuffer().append(TmpString).append(new String(this.m_PKI_data.mpw.data)).toString();
                TmpString = new StringBuffer().append(TmpString).append(this.site_id).toString();
                TmpString = new StringBuffer().append(TmpString).append(this.g_random_string3).toString();
                final byte[] tmpKey = CByteStream.toBytes(TmpString);
                final byte[] digest = cmcrypto.SHA1(tmpKey);
                final byte[] hashedpw = new byte[16];
                System.arraycopy(digest, 0, hashedpw, 0, 16);
                encrypted_cert_key = cmcrypto.EncryptDataEx(this.m_conf_key, hashedpw, false);
                if (encrypted_cert_key == null) {
                    return this.handle_qckrq_error(154, qckrq.pending_request_idx, conferenceID);
                }
                byte[] wrapped_session_key = null;
                wrapped_session_key = this.m_crypto.EncryptSessionKey(encrypted_cert_key, qckrq.user_cert.data);
                if (wrapped_session_key == null) {
                    return this.handle_qckrq_error(154, qckrq.pending_request_idx, conferenceID);
                }
                if (wrapped_session_key != null) {
                    encrypted_cert_key = new byte[wrapped_session_key.length + 4];
                }
                else {
                    encrypted_cert_key = new byte[4];
                }
                // The wrapped key is written as a byte block into a buffer four bytes longer than
                // the key, and the size sent is taken from tell().
                final CByteStream os = new CByteStream(encrypted_cert_key, 0);
                os.writeBytes(wrapped_session_key);
                final GCC_Pdu_QCKrs qckrs = new GCC_Pdu_QCKrs();
                qckrs.add_reference();
                qckrs.pending_request_idx = qckrq.pending_request_idx;
                qckrs.result = 0;
                qckrs.encrypted_cert_key.length = os.tell();
                qckrs.encrypted_cert_key.data = encrypted_cert_key;
                conf_pdu.attach_pdu(44, qckrs);
                conf_pdu.conference_id = this.conference_id;
                final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
                final CByteStream os2 = new CByteStream(tmp_data, 0);
                conf_pdu.encode(os2);
                mcs_user_data.length = os2.tell();
                mcs_user_data.data = tmp_data;
                final int result = this.mcs_user_sap.send_data_request(conferenceID, (short)0, mcs_user_data);
                qckrs.release_reference();
                return result;
            }
            default: {
                return this.handle_qckrq_error(63, qckrq.pending_request_idx, conferenceID);
            }
        }
    }

    /**
     * Sends the requester a key response with the error result and no key data, then tells the
     * node controller with misc message 10 in the 18-byte layout with type 7. The send result is
     * returned, not the error.
     */
    int handle_qckrq_error(final int err_result, final int pending_request_idx, final int sender_id) {
        log.trace(new StringBuffer().append("handle_qckrq_error err_result").append(err_result).append(" pending_request_idx=").append(pending_request_idx).toString(), 0);
        final GCC_Pdu_QCKrs qckrs = new GCC_Pdu_QCKrs();
        qckrs.add_reference();
        qckrs.result = (short)err_result;
        qckrs.pending_request_idx = pending_request_idx;
        qckrs.encrypted_cert_key.length = 0;
        qckrs.encrypted_cert_key.data = null;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(44, qckrs);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result = this.mcs_user_sap.send_data_request(sender_id, (short)0, mcs_user_data);
        qckrs.release_reference();
        final GCC_Node_Controller_SAP_Sink sink = this.get_nc_sink();
        if (sink != null) {
            final byte[] uidata = new byte[18];
            CByteStream.writeInt(uidata, 0, 7);
            CByteStream.writeInt(uidata, 4, this.get_conference_id());
            CByteStream.writeShort(uidata, 8, (short)0);
            CByteStream.writeInt(uidata, 10, 0);
            CByteStream.writeInt(uidata, 14, 0);
            sink.on_misc_msg_indication(10, uidata, 0, uidata.length);
        }
        log.trace(new StringBuffer().append("GCC_Conference::handle_qckrq: result=").append(err_result).toString(), 0);
        return result;
    }

    /**
     * Only issues the join; the confirm arrives later through on_channel_join_confirm, which
     * interprets it by status.
     */
    public int join_channel(final int user_channel_id) {
        return this.mcs_user_sap.channel_join_request(user_channel_id);
    }

    /**
     * Public form used while the conference is open; on_channel_join_confirm forwards the
     * resulting confirm to the node controller.
     */
    public int channel_join_request(final int user_channel_id) {
        final int result = this.join_channel(user_channel_id);
        // the confirm of a channel already open here was queued by the join
        this.mcs_user_sap.pump_out();
        return result;
    }

    public int leave_channel(final int user_channel_id) {
        return this.mcs_user_sap.channel_leave_request(user_channel_id);
    }

    /**
     * Sends this node's roster record to the superior node. While open the flag is 2, plus 0x10 or
     * 0x20 when the visible or all receive bit differs from last_enroll_flag. Before opening the
     * flag is 0, plus those bits when the receive bit is set, so a first announcement with both
     * gives 0x30. last_enroll_flag is updated in both cases.
     */
    private int announce_presence() {
        log.trace("GCC_Conference:::announce_presence", 0);
        final GCC_Pdu_CRUrq crurq = new GCC_Pdu_CRUrq();
        crurq.add_reference();
        if (this.status == CONF_OPEN) {
            crurq.flag = 2;
            if ((this.enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) != (this.last_enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT)) {
                crurq.flag |= 0x10;
            }
            if ((this.enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) != (this.last_enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT)) {
                crurq.flag |= 0x20;
            }
            this.last_enroll_flag = this.enroll_flag;
        }
        else {
            crurq.flag = 0;
            if ((this.enroll_flag & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) {
                crurq.flag |= 0x10;
            }
            if ((this.enroll_flag & GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) == GCC_ENROLL_RECEIVE_ALL_ROSTER_REPORT) {
                crurq.flag |= 0x20;
            }
            this.last_enroll_flag = this.enroll_flag;
        }
        if ((this.m_LIC_flags & 0x1) == 0x1) {
            crurq.node.enroll_flag |= 0x400;
        }
        if ((this.m_LIC_flags & 0x2) == 0x2) {
            crurq.node.enroll_flag |= 0x800;
        }
        if ((this.m_LIC_flags & 0x4) == 0x4) {
            crurq.node.enroll_flag |= 0x1000;
        }
        final String sourceAddress = MCS_Provider_Impl.sourceAddress;
        log.trace(new StringBuffer().append("GCC_Conference:: in crurq pdu, local ip address: ").append(sourceAddress).toString(), 0);
        crurq.node.node_id = this.node_id;
        crurq.node.node_type = this.m_provider.get_node_type();
        crurq.node.node_ip_addr = new String(sourceAddress);
        crurq.node.node_name = new String(this.user_name);
        crurq.node.user_id = this.user_id;
        crurq.node.capability_flag = this.m_provider.get_capability_mask();
        crurq.node.enroll_flag = this.enroll_flag;
        crurq.node.node_info = this.user_info;
        crurq.node.node_info_length = this.user_info_length;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(conf_roster_update_rq_chosen, crurq);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result_val = this.mcs_user_sap.send_data_request(this.sup_node_id, GCC_CONTROL_DATA_PRIORITY_NORMAL, mcs_user_data);
        this.DumpMsg(this.getClass(), new StringBuffer().append("announce_presence, sup_node_id=").append(this.sup_node_id).append(", mcs_user_data length=").append(mcs_user_data.length).append(", conference id=").append(conf_pdu.conference_id).append(", crurq.node.node_id=").append(this.node_id).append(", crurq.node.node_type=").append(this.m_provider.get_node_type()).append(", crurq.node.node_ip_addr=").append(crurq.node.node_ip_addr).append(", crurq.node.node_name=").append(crurq.node.node_name).append(", crurq.node.user_id=").append(this.user_id).append(", crurq.node.capability_flag=").append(crurq.node.capability_flag).append(", crurq.node.enroll_flag=").append(this.enroll_flag).append(", crurq.node.node_info=").append(this.user_info).append(", crurq.node.node_info_length=").append(this.user_info_length).append(", result=").append(result_val).toString());
        // The user info array stays owned by this conference; the PDU's reference to it is dropped
        // before release.
        crurq.node.node_info = null;
        crurq.node.node_info_length = 0;
        crurq.release_reference();
        return result_val;
    }

    /**
     * Reports the create or join outcome through the provider, choosing by is_creator; nothing is
     * sent when the provider has no node controller sink.
     */
    private void notify_conference_confirm(final short resource_count, final GCC_Resource[] resource_list, final short result) {
        if (this.m_provider.get_node_control_sap_sink() != null) {
            log.trace(new StringBuffer().append("GCC_Conference::: conference created or joined confirm result is ").append(result).toString(), 0);
            if (this.is_creator) {
                this.m_provider.on_conference_create_confirm(this.conference_name, this.conference_key, this.conference_id, this.node_id, this.sup_node_id, this.top_node_id, resource_count, resource_list, result);
            }
            else {
                this.m_provider.on_conference_join_confirm(this.conference_name, this.conference_key, this.conference_id, false, this.node_id, this.sup_node_id, this.top_node_id, resource_count, resource_list, result);
            }
        }
    }

    public int get_enroll_flag() {
        return this.enroll_flag;
    }

    public GCC_Connection get_up_connection() {
        return this.up_connection;
    }

    public int get_conference_id() {
        return this.conference_id;
    }

    public int get_node_id() {
        return this.node_id;
    }

    /**
     * Logs only real changes; setting the current status again does nothing.
     */
    private void set_status(final int status) {
        if (this.status != status) {
            this.DumpMsg(this.getClass(), new StringBuffer().append("changed status to ").append(status).toString());
            this.status = status;
        }
    }

    private void set_up_connection(final GCC_Connection up_connection) {
        this.up_connection = up_connection;
        if (this.up_connection != null) {
            this.up_connection.add_reference();
        }
    }

    /**
     * The list holds its own reference on each APE, and remove_ape releases it.
     */
    private void add_ape(final GCC_Ape ape) {
        ape.add_reference();
        this.ape_list.addElement(ape);
    }

    private void remove_ape(final GCC_Ape ape) {
        this.ape_list.removeElement(ape);
        ape.release_reference();
    }

    /**
     * Linear search returning the first APE with that MCS user id, or null.
     */
    private GCC_Ape get_ape(final int ape_id) {
        for (int i = 0; i < this.ape_list.size(); ++i) {
            final GCC_Ape ape = (GCC_Ape)this.ape_list.elementAt(i);
            if (ape != null && ape.get_ape_user_id() == ape_id) {
                return ape;
            }
        }
        return null;
    }

    /**
     * Returns the first APE whose session key matches; handle_carq uses it to find the protocol
     * type 4 APE for send-data acknowledgements.
     */
    private GCC_Ape get_ape(final GCC_Session_Key conf_session_key) {
        for (int i = 0; i < this.ape_list.size(); ++i) {
            final GCC_Ape ape = (GCC_Ape)this.ape_list.elementAt(i);
            if (ape != null && ape.is_same_session_key(conf_session_key)) {
                return ape;
            }
        }
        return null;
    }

    private void add_session(final GCC_Session session) {
        this.DumpMsg(this.getClass(), new StringBuffer().append("add_session, session id=").append(session.session_id).toString());
        session.add_reference();
        this.session_list.addElement(session);
    }

    private void remove_session(final GCC_Session session) {
        this.session_list.removeElement(session);
        session.release_reference();
    }

    /**
     * Matches on session_id alone, so the first listed session with that id is returned whatever
     * its protocol type.
     */
    private GCC_Session get_session(final GCC_Session_Key conf_session_key) {
        for (int i = 0; i < this.session_list.size(); ++i) {
            final GCC_Session session = (GCC_Session)this.session_list.elementAt(i);
            if (session != null && session.session_id == conf_session_key.session_id) {
                return session;
            }
        }
        return null;
    }

    /**
     * Appends without checking for an entry with the same key; update_resource is the replacing
     * form.
     */
    private void add_resource(final GCC_Resource tmp_rsc) {
        this.rsc_list.addElement(tmp_rsc);
    }

    /**
     * Removes entries whose type and id equal the new resource's and appends the new one, so an
     * updated resource moves to the end of the list.
     */
    private void update_resource(final GCC_Resource tmp_rsc) {
        log.trace("GCC_Conference::update_resource", 0);
        for (int i = 0; i < this.rsc_list.size(); ++i) {
            final GCC_Resource tmp = (GCC_Resource)this.rsc_list.elementAt(i);
            if (tmp != null && tmp.rsc_key != null && tmp_rsc.rsc_key != null && tmp.rsc_key.rsc_type == tmp_rsc.rsc_key.rsc_type && tmp.rsc_key.rsc_id != null && tmp_rsc.rsc_key.rsc_id != null) {
                log.trace("GCC_Conference:: tmp_rsc.rsc_key.rsc_id&rsc_id is not null", 0);
                if (tmp.rsc_key.rsc_id.equals(tmp_rsc.rsc_key.rsc_id)) {
                    log.trace(new StringBuffer().append("GCC_Conference::update_resource removeElementAt(i)=").append(i).toString(), 0);
                    this.rsc_list.removeElementAt(i);
                }
            }
        }
        this.rsc_list.addElement(tmp_rsc);
        log.trace("GCC_Conference::update_resource over to after add", 0);
    }

    /**
     * Removes only the first entry with the same type and id; with no match nothing happens.
     */
    private void remove_resource(final GCC_Resource_Key rsc_key) {
        for (int i = 0; i < this.rsc_list.size(); ++i) {
            final GCC_Resource tmp = (GCC_Resource)this.rsc_list.elementAt(i);
            if (tmp != null && tmp.rsc_key != null && rsc_key != null && tmp.rsc_key.rsc_type == rsc_key.rsc_type && tmp.rsc_key.rsc_id != null && rsc_key.rsc_id != null) {
                log.trace("GCC_Conference:: rsc_key.rsc_id&rsc_id is not null", 0);
                if (tmp.rsc_key.rsc_id.equals(rsc_key.rsc_id)) {
                    log.trace(new StringBuffer().append("GCC_Conference::remove_resource removeElementAt(i)=").append(i).toString(), 0);
                    this.rsc_list.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /**
     * For a GCC_RSC_PARAMETER entry with the same key, the new bytes are appended to the stored
     * parameter: 3 stored bytes plus 2 new ones give one 5-byte parameter. Other types, or no
     * match, change nothing, and nothing is added to the list.
     */
    private void append_resource(final GCC_Resource tmp_rsc) {
        final GCC_Resource_Key rsc_key = tmp_rsc.rsc_key;
        for (int i = 0; i < this.rsc_list.size(); ++i) {
            final GCC_Resource tmp = (GCC_Resource)this.rsc_list.elementAt(i);
            if (tmp != null && tmp.rsc_key != null && rsc_key != null && tmp.rsc_key.rsc_type == rsc_key.rsc_type && tmp.rsc_key.rsc_id != null && rsc_key.rsc_id != null) {
                log.trace("GCC_Conference:: append_resource rsc_key.rsc_id&rsc_id is not null", 0);
                if (tmp.rsc_key.rsc_id.equals(rsc_key.rsc_id)) {
                    log.trace(new StringBuffer().append("GCC_Conference::append_resource removeElementAt(i)=").append(i).toString(), 0);
                    if (rsc_key.rsc_type == GCC_RSC_PARAMETER) {
                        final byte[] backResource = new byte[tmp.parameter.length + tmp_rsc.parameter.length];
                        System.arraycopy(tmp.parameter.data, 0, backResource, 0, tmp.parameter.length);
                        System.arraycopy(tmp_rsc.parameter.data, 0, backResource, tmp.parameter.length, tmp_rsc.parameter.length);
                        tmp.parameter.length += tmp_rsc.parameter.length;
                        tmp.parameter.data = backResource;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the first entry with matching type and id, or null; an entry or key with a null id
     * never matches.
     */
    private GCC_Resource get_resource(final GCC_Resource_Key rsc_key) {
        for (int i = 0; i < this.rsc_list.size(); ++i) {
            final GCC_Resource tmp = (GCC_Resource)this.rsc_list.elementAt(i);
            if (tmp != null && tmp.rsc_key != null && rsc_key != null && tmp.rsc_key.rsc_type == rsc_key.rsc_type && tmp.rsc_key.rsc_id != null && rsc_key.rsc_id != null) {
                log.trace("GCC_Conference:: Get_resource rsc_key.rsc_id&rsc_id is not null", 0);
                if (tmp.rsc_key.rsc_id.equals(rsc_key.rsc_id)) {
                    log.trace(new StringBuffer().append("GCC_Conference::get_resource ").append(i).toString(), 0);
                    return tmp;
                }
            }
        }
        return null;
    }

    public GCC_Node_Controller_SAP_Sink get_nc_sink() {
        if (this.m_provider != null) {
            return this.m_provider.get_node_control_sap_sink();
        }
        return null;
    }

    public String get_conference_name() {
        return this.conference_name;
    }

    /**
     * Token events do not affect the conference and are answered with 0.
     */
    public int on_token_give_confirm(final short result, final short token_id) {
        return 0;
    }

    public int on_token_give_indication(final int result, final short token_id) {
        return 0;
    }

    public int on_token_grab_confirm(final short result, final short token_id) {
        return 0;
    }

    public int on_token_inhibit_confirm(final short result, final short token_id) {
        return 0;
    }

    public int on_token_please_indication(final int user_id, final short priority) {
        return 0;
    }

    public int on_token_release_confirm(final short result, final short token_id) {
        return 0;
    }

    public int on_token_test_confirm(final short result, final short token_id) {
        return 0;
    }

    public int on_cache_set_confirm(final int cache_type, final short error_code) {
        return 0;
    }

    public int on_cache_retrive_confirm(final int cache_type, final short error_code, final byte[] data_buffer, final int user_data_length) {
        return 0;
    }

    public int on_flow_control_send_ready() {
        return 0;
    }

    /**
     * Passes integer options straight to the conference's MCS user; before the user is attached,
     * or after it is dropped, GCC_ERROR_NOT_INITIALIZED is returned.
     */
    public int config(final int config_id, final int value) {
        if (this.mcs_user_sap != null) {
            return this.mcs_user_sap.config(config_id, value);
        }
        return GCC_ERROR_NOT_INITIALIZED;
    }

    /**
     * Byte-array and flag options are handled locally. 53 stores the SSL parameter used by
     * create_request and join_request, so it has to come before them; 108 is accepted with no
     * effect; 109 makes a later successful join take the host role. Any other id returns 42.
     */
    public int config(final int config_id, final byte[] pSSLParam) {
        switch (config_id) {
            case 53: {
                if (pSSLParam == null) {
                    return GCC_ERROR_INVALID_PARAMETER;
                }
                this.m_byteSSLParam = pSSLParam;
                return 0;
            }
            case 108: {
                return 0;
            }
            case 109: {
                this.m_create_join = true;
                return 0;
            }
            default: {
                return 42;
            }
        }
    }

    /**
     * Sends the domain's AES key to the top node in a choice 33 PDU at priority 0 when the
     * conference opens. The send result is not checked and 0 is returned; the key's length is
     * read, so it has to be non-null.
     */
    private int send_key_2_top(final byte[] aes_key) {
        final GCC_Pdu_CKey ckey = new GCC_Pdu_CKey();
        ckey.add_reference();
        ckey.from_node_id = this.node_id;
        ckey.to_node_id = this.top_node_id;
        ckey.success = 0;
        ckey.message = aes_key;
        ckey.message_length = aes_key.length;
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(33, ckey);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        final int result_val = this.mcs_user_sap.send_data_request(this.top_node_id, (short)0, mcs_user_data);
        ckey.message = null;
        ckey.message_length = 0;
        ckey.release_reference();
        return 0;
    }

    /**
     * True when any of the first num_of_resource entries has type GCC_RSC_START_RECORD; a null
     * list gives false.
     */
    private boolean isNBR(final short num_of_resource, final GCC_Resource[] resource_list) {
        if (resource_list == null) {
            log.trace("isNBR, resource_list == null", 0);
            return false;
        }
        for (int i = 0; i < num_of_resource; ++i) {
            if (resource_list[i].rsc_key.rsc_type == GCC_RSC_START_RECORD) {
                return true;
            }
        }
        return false;
    }

    /**
     * A type 9 entry marks a license conference and supplies m_LIC_flags, and a type 11 entry
     * supplies m_user_GID; the scan stops once both kinds have been seen. With [9a, 9b, 11] both
     * license entries are read and 9b's flags win, while with [11, 9a, 9b] the scan stops at 9a.
     */
    private void save_license_info(final short num_of_resource, final GCC_Resource[] resource_list) {
        boolean bWatchUserGID = false;
        for (int i = 0; i < num_of_resource; ++i) {
            if (resource_list[i].rsc_key.rsc_type == 9) {
                this.m_LIC_conf_flag = true;
                this.m_LIC_flags = resource_list[i].lic_flags;
                if (bWatchUserGID) {
                    break;
                }
            }
            else if (resource_list[i].rsc_key.rsc_type == 11) {
                this.m_user_GID = resource_list[i].user_GID;
                bWatchUserGID = true;
                if (this.m_LIC_conf_flag) {
                    break;
                }
            }
        }
    }

    public boolean is_pki_conference() {
        return this.m_PKI_conf_flag;
    }

    /**
     * Encrypts the HostKeyEx and HashOfHostKeyEx parameters for a host assign request and returns
     * 0 with out_resource_list filled; those two positions get new encrypted resources and the
     * others keep the caller's. Each becomes a 4-byte original length followed by AES data padded
     * to a multiple of 16, so a 20-byte host key gives 4 + 32 = 36 bytes. A missing resource or a
     * host key of 256 bytes or more returns 63, as does an AES error on the host key; an error on
     * the hash returns 8.
     */
    int handle_hostkey_resource(final short num_of_resource, final GCC_Resource[] in_resource_list, final GCC_Resource[] out_resource_list) {
        int hash_hostkey_idx = -1;
        int hostkey_idx = -1;
        for (int i = 0; i < num_of_resource; ++i) {
            // If a name appears more than once, its last occurrence is used.
            if (in_resource_list[i].rsc_key.rsc_type == 3 && "HashOfHostKeyEx".equals(in_resource_list[i].rsc_key.rsc_id)) {
                hash_hostkey_idx = i;
            }
            else if (in_resource_list[i].rsc_key.rsc_type == 3 && "HostKeyEx".equals(in_resource_list[i].rsc_key.rsc_id)) {
                hostkey_idx = i;
            }
        }
        if (hash_hostkey_idx == -1 || hostkey_idx == -1) {
            log.trace("handle_hostkey_resource: hash_hostkey_idx == -1 || hostkey_idx == -1", 0);
            return 63;
        }
        GCC_Resource hostkey_resource = null;
        if (hostkey_idx != -1) {
            if (in_resource_list[hostkey_idx].parameter.length >= 256) {
                log.trace(new StringBuffer().append("handle_hostkey_resource: hostkey_len=").append(in_resource_list[hostkey_idx].parameter.length).toString(), 0);
                return 63;
            }
            final int hash_size = 16;
            final int len = in_resource_list[hostkey_idx].parameter.length / hash_size;
            int calSize = in_resource_list[hostkey_idx].parameter.length;
            byte[] tmp_data = in_resource_list[hostkey_idx].parameter.data;
            // Data whose length is not a multiple of 16 is copied into a zero-padded buffer; an
            // exact multiple is encrypted directly from the caller's array.
            if (in_resource_list[hostkey_idx].parameter.length != len * hash_size) {
                calSize = (len + 1) * hash_size;
                tmp_data = new byte[calSize];
                System.arraycopy(in_resource_list[hostkey_idx].parameter.data, 0, tmp_data, 0, in_resource_list[hostkey_idx].parameter.length);
            }
            final byte[] outData = new byte[calSize + 4];
            final CByteStream os = new CByteStream(outData, 0);
            // The unpadded length comes first so handle_rrsin can cut the decrypted data back to
            // it.
            os.writeInt(in_resource_list[hostkey_idx].parameter.length);
            final int result = Wbx_Crypto.wbx_AES_encrypt(tmp_data, 0, outData, 4, calSize, this.m_hostkey_encrypt_key);
            if (result != 0) {
                return 63;
            }
            hostkey_resource = new GCC_Resource();
            hostkey_resource.rsc_key.rsc_type = 3;
            hostkey_resource.rsc_key.rsc_id = "HostKeyEx";
            (hostkey_resource.parameter = new MCS_User_Data()).length = 4 + calSize;
            hostkey_resource.parameter.data = outData;
        }
        GCC_Resource hash_hostkey_resource = null;
        if (hash_hostkey_idx != -1) {
            final int hash_size = 16;
            final int len = in_resource_list[hash_hostkey_idx].parameter.length / hash_size;
            int calSize = in_resource_list[hash_hostkey_idx].parameter.length;
            byte[] tmp_data = in_resource_list[hash_hostkey_idx].parameter.data;
            if (in_resource_list[hash_hostkey_idx].parameter.length != len * hash_size) {
                calSize = (len + 1) * hash_size;
                tmp_data = new byte[calSize];
                System.arraycopy(in_resource_list[hash_hostkey_idx].parameter.data, 0, tmp_data, 0, in_resource_list[hash_hostkey_idx].parameter.length);
            }
            final byte[] outData = new byte[calSize + 4];
            final CByteStream os = new CByteStream(outData, 0);
            os.writeInt(in_resource_list[hash_hostkey_idx].parameter.length);
            final int result = Wbx_Crypto.wbx_AES_encrypt(tmp_data, 0, outData, 4, calSize, this.m_hashhostkey_encrypt_key);
            if (result != 0) {
                return 8;
            }
            hash_hostkey_resource = new GCC_Resource();
            hash_hostkey_resource.rsc_key.rsc_type = 3;
            hash_hostkey_resource.rsc_key.rsc_id = "HashOfHostKeyEx";
            (hash_hostkey_resource.parameter = new MCS_User_Data()).length = 4 + calSize;
            hash_hostkey_resource.parameter.data = outData;
        }
        for (int i = 0; i < num_of_resource; ++i) {
            if (hash_hostkey_idx == i) {
                out_resource_list[i] = hash_hostkey_resource;
            }
            else if (hostkey_idx == i) {
                out_resource_list[i] = hostkey_resource;
            }
            else {
                out_resource_list[i] = in_resource_list[i];
            }
        }
        return 0;
    }

    /**
     * Returns a new array. In a PKI conference with certificate format 5 it holds the caller's
     * resources followed by a type 3 PKI_CERT resource with this node's PEM certificate; another
     * format gives null, and outside PKI it is a plain copy.
     */
    GCC_Resource[] handle_pki_resource(final boolean bConference, final short num_of_resource, final GCC_Resource[] resource_list) {
        GCC_Resource[] p_resource_list = null;
        if (this.m_PKI_conf_flag) {
            final GCC_Resource rsc = new GCC_Resource();
            rsc.rsc_key.rsc_type = 3;
            rsc.rsc_key.rsc_id = "PKI_CERT";
            switch (this.m_PKI_data.user_certificate_format) {
                case 5: {
                    final byte[] cert_data = this.m_crypto.GetCertPEM();
                    (rsc.parameter = new MCS_User_Data()).length = cert_data.length;
                    rsc.parameter.data = cert_data;
                    p_resource_list = new GCC_Resource[num_of_resource + 1];
                    for (int i = 0; i < num_of_resource; ++i) {
                        p_resource_list[i] = resource_list[i];
                    }
                    p_resource_list[num_of_resource] = rsc;
                    break;
                }
                default: {
                    return null;
                }
            }
        }
        else {
            p_resource_list = new GCC_Resource[num_of_resource];
            for (int i = 0; i < num_of_resource; ++i) {
                p_resource_list[i] = resource_list[i];
            }
        }
        return p_resource_list;
    }

    /**
     * Encrypts a slice with m_conf_key. Zero length, null data, a negative offset or a slice
     * running past the end gives null; any slice other than the whole array is copied first, so 10
     * bytes of data with offset 2 and length 5 encrypts bytes 2 to 6.
     */
    byte[] encrypt(final byte[] data, final int offset, final int length, final boolean bEncBySessionKey) {
        if (length == 0 || data == null || data.length < length + offset || offset < 0) {
            return null;
        }
        byte[] indata = data;
        if (data.length > length || offset > 0) {
            indata = new byte[length];
            System.arraycopy(data, offset, indata, 0, length);
        }
        return cmcrypto.EncryptDataEx(indata, this.m_conf_key, bEncBySessionKey);
    }

    /**
     * Mirror of encrypt with the same checks and slicing, decrypting with m_conf_key.
     */
    byte[] decrypt(final byte[] data, final int offset, final int length, final boolean bEncBySessionKey) {
        if (length == 0 || data == null || data.length < length + offset || offset < 0) {
            return null;
        }
        byte[] indata = data;
        if (data.length > length || offset > 0) {
            indata = new byte[length];
            System.arraycopy(data, offset, indata, 0, length);
        }
        return cmcrypto.DecryptDataEx(indata, this.m_conf_key, bEncBySessionKey);
    }

    /**
     * Turns the conference into a PKI conference, and has to run before create_request or
     * join_request for them to add the PKI resources. A null argument returns 0 and changes
     * nothing, and a missing or empty password returns 63. Then an optional certificate key pair
     * and a new session key are created, and either failure returns 63.
     */
    public int set_PKI_data(final PKI_Data pKI_Data, final boolean bCreateCertKeyPair) {
        if (pKI_Data == null) {
            return 0;
        }
        log.trace(new StringBuffer().append("set_PKI_data bCreateCertKeyPair=").append(bCreateCertKeyPair).toString(), 0);
        if (pKI_Data.mpw == null || pKI_Data.mpw.data == null || pKI_Data.mpw.length - pKI_Data.mpw.offset <= 0) {
            log.trace("set_PKI_data GCC_ERROR_INVALID_PARAMETER 1", 0);
            return 63;
        }
        this.m_PKI_data = new PKI_Data(pKI_Data);
        // A requested length of 128 or 16 gives 16, and any other, such as 32 or 0, gives 32.
        if (pKI_Data.conf_key_length != 128 && pKI_Data.conf_key_length != 16) {
            this.m_PKI_data.conf_key_length = 32;
        }
        else {
            this.m_PKI_data.conf_key_length = 16;
        }
        this.m_PKI_conf_flag = true;
        // A failed library initialisation is only logged; the PKI flag is already set and the
        // setup continues.
        if (!cmcrypto.Initialize()) {
            log.trace("cmcrypto.Initialize() error", 0);
        }
        this.m_crypto = new cmcrypto();
        // The certificate serial number is the MD5 text of the decimal conference id. User name
        // and site id are read as they stand, so before create_request or join_request they still
        // hold the constructor's empty name and 0.
        String TmpString = new StringBuffer().append("").append(this.conference_id).toString();
        TmpString = MD5.updateStr(TmpString);
        final byte[] serialNumber = CByteStream.toBytes(TmpString);
        log.trace(new StringBuffer().append("serialNumber=").append(new String(serialNumber)).toString(), 0);
        String hostname = new StringBuffer().append("common:").append(this.user_name).toString();
        String ipstring = new StringBuffer().append("").append(this.site_id).toString();
        if (bCreateCertKeyPair && !this.m_crypto.CreateCertKeyPair(serialNumber, hostname, ipstring)) {
            log.trace("set_PKI_data error, can not create CertKeyPair", 0);
            return 63;
        }
        this.m_conf_key = cmcrypto.CreateSessionKey(this.m_PKI_data.conf_key_length);
        if (this.m_conf_key == null) {
            log.trace(new StringBuffer().append("m_crypto.CreateSessionKey() error key_length=").append(this.m_PKI_data.conf_key_length).toString(), 0);
            return 63;
        }
        return 0;
    }

    public byte[] get_conference_key() {
        return this.m_conf_key;
    }

    /**
     * Bit 0x2 marks a license conference and 0x4 a PKI conference; both give 6.
     */
    public int get_conference_type() {
        int ConferenceType = 0;
        if (this.m_LIC_conf_flag) {
            ConferenceType |= 0x2;
        }
        if (this.m_PKI_conf_flag) {
            ConferenceType |= 0x4;
        }
        return ConferenceType;
    }

    /**
     * Forwards a cache action to the MCS user with the priority clamped to 1..3, so 0 or a
     * negative value becomes 1 and 5 becomes 3, then resets the NBR record flag. Returns 0 without
     * doing anything when no MCS user is attached.
     */
    public int cache_action_request_ex(final int req_invoke, final int cache_type, final int item_number, final int extra_value, final byte frame_rate, final int error_code, final short pdu_event_flag, final byte[] data_buffer, final int data_offset, final int reserve_size) {
        log.trace(new StringBuffer().append("cache_action_request_ex: cache_handle=").append(req_invoke).append(", group_id=").append(cache_type).append(", option=").append(error_code).append(", data_length=").append(reserve_size).toString(), 0);
        short nPriority = pdu_event_flag;
        if (nPriority <= 0) {
            nPriority = 1;
        }
        else if (nPriority > 3) {
            nPriority = 3;
        }
        if (null != this.mcs_user_sap) {
            final int result = this.mcs_user_sap.cache_action_request_ex(req_invoke, cache_type, item_number, extra_value, frame_rate, error_code, nPriority, data_buffer, data_offset, reserve_size);
            this.mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            return result;
        }
        return 0;
    }

    /**
     * Passes the retrieve request to the MCS user; without one, 0 is returned and nothing is sent.
     */
    public int cache_retrieve_request_ex(final int req_invoke, final int cache_type, final byte item_number, final short result) {
        log.trace(new StringBuffer().append("cache_retrieve_request_ex: cache_handle=").append(req_invoke).append(", cache_id=").append(cache_type).append(", request_type=").append(item_number).toString(), 0);
        if (null != this.mcs_user_sap) {
            return this.mcs_user_sap.cache_retrieve_request_ex(req_invoke, cache_type, item_number, result);
        }
        return 0;
    }

    /**
     * Forwards the confirm to the cache sink with a data offset of 0; without a sink it is
     * dropped.
     */
    public int on_cache_retrieve_confirm_ex(final int req_invoke, final int cache_type, final int error_code, final int extra_value, final byte frame_rate, final short result, final short pdu_event_flag, final byte[] data_buffer, final int data_length) {
        log.trace(new StringBuffer().append("on_cache_retrieve_confirm_ex: cache_handle=").append(req_invoke).append(", result=").append(result).append(", data_length=").append(data_length).toString());
        if (null != this.m_cache_sink) {
            this.m_cache_sink.on_cache_retrieve_confirm_ex(req_invoke, cache_type, error_code, extra_value, frame_rate, result, pdu_event_flag, data_buffer, 0, data_length);
        }
        return 0;
    }

    public void set_cache_sink(final GCC_ARM_Cache_Sink sink) {
        this.m_cache_sink = sink;
    }

    /**
     * Starts a round-trip measurement to nodeid with an RTT request action that carries, as DWORD
     * resources, the current tick count cut to int, the priority and calc type 1, sent at that
     * priority. The peer's handle_carq echoes the list back and the response branch subtracts
     * resource 0 from its own tick, so the tick has to stay first. The send result is discarded.
     */
    public void rtt_calc_request(final int nodeid, final int priority) {
        final GCC_Resource[] resource_list = new GCC_Resource[3];
        resource_list[0] = new GCC_Resource();
        resource_list[0].rsc_key.rsc_type = GCC_RSC_DWORD_VALUE;
        resource_list[0].rsc_key.rsc_id = "time_tick_count";
        final long tick = SystemUtil.GetTickCount();
        resource_list[0].dw_value = (int)tick;
        resource_list[1] = new GCC_Resource();
        resource_list[1].rsc_key.rsc_type = GCC_RSC_DWORD_VALUE;
        resource_list[1].rsc_key.rsc_id = "priority";
        resource_list[1].dw_value = priority;
        resource_list[2] = new GCC_Resource();
        resource_list[2].rsc_key.rsc_type = GCC_RSC_DWORD_VALUE;
        resource_list[2].rsc_key.rsc_id = "rtt_calc_type";
        resource_list[2].dw_value = 1;
        final GCC_Pdu_CArq testarq = new GCC_Pdu_CArq();
        testarq.action = GCC_CONF_ACTION_RTT_CALC_REQ;
        testarq.initiator_id = this.node_id;
        testarq.destination_id = nodeid;
        testarq.num_of_resource = (short)resource_list.length;
        testarq.resource_list = resource_list;
        testarq.add_reference();
        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
        conf_pdu.attach_pdu(conf_action_rq_chosen, testarq);
        conf_pdu.conference_id = this.conference_id;
        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
        final CByteStream os = new CByteStream(tmp_data, 0);
        conf_pdu.encode(os);
        final MCS_User_Data mcs_user_data = new MCS_User_Data();
        mcs_user_data.length = os.tell();
        mcs_user_data.data = tmp_data;
        this.mcs_user_sap.send_data_request(nodeid, (short)priority, mcs_user_data);
        testarq.release_reference();
    }

    /**
     * Handles action requests from other nodes by action; unknown actions are ignored and 0 is
     * returned.
     */
    public int handle_carq(final int sendernodeid, final GCC_Pdu_CArq carq) {
        switch (carq.action) {
            case GCC_CONF_ACTION_RTT_CALC_REQ: {
                // RTT request: the priority resource is clamped to 0..3, and the same resource
                // list, tick count included, is moved into a response sent back to the sender at
                // that priority.
                int priority = 0;
                for (int i = 0; i < carq.num_of_resource; ++i) {
                    if (carq.resource_list[i].rsc_key.rsc_id.equalsIgnoreCase("priority")) {
                        final int nPriority = carq.resource_list[i].dw_value;
                        priority = ((nPriority < 0) ? 0 : nPriority);
                        priority = ((priority > 3) ? 3 : priority);
                        break;
                    }
                }
                final GCC_Pdu_CArq rspcarq = new GCC_Pdu_CArq();
                rspcarq.action = GCC_CONF_ACTION_RTT_CALC_RSP;
                rspcarq.destination_id = sendernodeid;
                rspcarq.initiator_id = this.node_id;
                rspcarq.num_of_resource = carq.num_of_resource;
                rspcarq.resource_list = carq.resource_list;
                rspcarq.add_reference();
                // The list is detached from the incoming PDU, so only the response refers to it.
                carq.resource_list = null;
                carq.num_of_resource = 0;
                final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
                conf_pdu.attach_pdu(conf_action_rq_chosen, rspcarq);
                conf_pdu.conference_id = this.conference_id;
                final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
                final CByteStream os = new CByteStream(tmp_data, 0);
                conf_pdu.encode(os);
                final MCS_User_Data mcs_user_data = new MCS_User_Data();
                mcs_user_data.length = os.tell();
                mcs_user_data.data = tmp_data;
                final int ret = this.mcs_user_sap.send_data_request(sendernodeid, (short)priority, mcs_user_data);
                rspcarq.release_reference();
                return ret;
            }
            // RTT response: round trip is the current tick as int minus the echoed tick in
            // resource 0, so a probe sent at 1000 and answered at 1250 gives 250, and int
            // subtraction keeps this right across wraparound of the truncated counter. Only calc
            // type 1 is reported, as a 12-byte message of sender, priority and rtt; with no
            // provider 27 is returned and with no sink 39.
            case GCC_CONF_ACTION_RTT_CALC_RSP: {
                int type = 0;
                int priority = 0;
                for (int i = 0; i < carq.num_of_resource; ++i) {
                    if (carq.resource_list[i].rsc_key.rsc_id.equalsIgnoreCase("rtt_calc_type")) {
                        type = carq.resource_list[i].dw_value;
                    }
                    if (carq.resource_list[i].rsc_key.rsc_id.equalsIgnoreCase("priority")) {
                        int nPriority = carq.resource_list[i].dw_value;
                        nPriority = ((nPriority > 3) ? 3 : nPriority);
                        nPriority = ((nPriority < 0) ? 0 : nPriority);
                        priority = nPriority;
                    }
                }
                final long curTime = SystemUtil.GetTickCount();
                final int rtt = (int)curTime - carq.resource_list[0].dw_value;
                if (1 == type) {
                    final byte[] uidata = new byte[12];
                    CByteStream.writeInt(uidata, 0, sendernodeid);
                    CByteStream.writeInt(uidata, 4, priority);
                    CByteStream.writeInt(uidata, 8, rtt);
                    if (null == this.m_provider) {
                        return 27;
                    }
                    if (null == this.m_provider.get_node_control_sap_sink()) {
                        return 39;
                    }
                    this.m_provider.get_node_control_sap_sink().on_misc_msg_indication(GCC_MISC_MSG_TYPE_RTT_RSP, uidata, 0, uidata.length);
                    break;
                }
                break;
            }
            // Acknowledgement: the CONFIG_DATA_RSC_ID value goes to the protocol type 4 APE whose
            // session id equals the destination id, if such an APE exists.
            case GCC_CONF_ACTION_AS_PDU_SENDDATA_ACK: {
                int type = 0;
                for (int i = 0; i < carq.num_of_resource; ++i) {
                    if (carq.resource_list[i].rsc_key.rsc_type == GCC_RSC_DWORD_VALUE && carq.resource_list[i].rsc_key.rsc_id.equalsIgnoreCase(CONFIG_DATA_RSC_ID)) {
                        type = carq.resource_list[i].dw_value;
                    }
                }
                log.trace(new StringBuffer().append("GCC_Conference::handle_carq, sack iid=").append(carq.initiator_id).append(" did=").append(carq.destination_id).append(" pid=").append(type).toString());
                final GCC_Session_Key ssk = new GCC_Session_Key();
                ssk.application_protocol_type = 4;
                ssk.session_id = carq.destination_id;
                final GCC_Ape ape = this.get_ape(ssk);
                if (null != ape) {
                    ape.ape_handle_as_pdu_senddata_ack(carq.initiator_id, type);
                }
                return 0;
            }
            // Request for an acknowledgement: the loop reads the CONFIG_DATA_RSC_ID value and acts
            // only on its last pass, so the last such resource wins and an empty list sends
            // nothing. The ack goes to the initiator id with its low 12 bits replaced by 1, so
            // initiator 0x12345 is answered at 0x12001, and only when a matching protocol type 4
            // APE exists here.
            case GCC_CONF_ACTION_AS_PDU_SENDDATA_PDUID_FOR_ACK: {
                int type = 0;
                int status = 0;
                for (int i = 0; i < carq.num_of_resource; ++i) {
                    if (carq.resource_list[i].rsc_key.rsc_type == GCC_RSC_DWORD_VALUE && carq.resource_list[i].rsc_key.rsc_id.equalsIgnoreCase(CONFIG_DATA_RSC_ID)) {
                        type = carq.resource_list[i].dw_value;
                    }
                    if (i < carq.num_of_resource - 1) {
                        continue;
                    }
                    final GCC_Session_Key ssk = new GCC_Session_Key();
                    ssk.application_protocol_type = 4;
                    ssk.session_id = carq.destination_id;
                    final GCC_Ape ape = this.get_ape(ssk);
                    if (null != ape) {
                        final GCC_Pdu_CArq rspcarq = new GCC_Pdu_CArq();
                        rspcarq.add_reference();
                        rspcarq.action = GCC_CONF_ACTION_AS_PDU_SENDDATA_ACK;
                        rspcarq.initiator_id = this.node_id;
                        rspcarq.destination_id = carq.destination_id;
                        final GCC_Resource[] resource_list = new GCC_Resource[1];
                        resource_list[0] = new GCC_Resource();
                        resource_list[0].rsc_key.rsc_type = GCC_RSC_DWORD_VALUE;
                        resource_list[0].rsc_key.rsc_id = CONFIG_DATA_RSC_ID;
                        resource_list[0].dw_value = type;
                        rspcarq.num_of_resource = 1;
                        rspcarq.resource_list = resource_list;
                        final GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
                        conf_pdu.attach_pdu(conf_action_rq_chosen, rspcarq);
                        conf_pdu.conference_id = this.conference_id;
                        final byte[] tmp_data = new byte[conf_pdu.calc_encode_buf_size()];
                        final CByteStream os = new CByteStream(tmp_data, 0);
                        conf_pdu.encode(os);
                        final MCS_User_Data mcs_user_data = new MCS_User_Data();
                        mcs_user_data.length = os.tell();
                        mcs_user_data.data = tmp_data;
                        this.mcs_user_sap.send_data_request((carq.initiator_id & 0xFFFFF000) + 1, GCC_CONTROL_DATA_PRIORITY_TOP, mcs_user_data);
                        rspcarq.release_reference();
                    }
                }
                break;
            }
        }
        return 0;
    }
}
