/**
 * Binds one application to a GCC conference through an MCS user attachment and drives its session
 * enrolment. attach_request must come first, storing the application sink and the MCS user SAP.
 * From idle, session_enroll_request joins the session channel plus every channel resource;
 * on_channel_join_confirm counts the confirms until all joins are in, then asks the conference to
 * enroll, and on_enroll_confirm opens the APE. The byte status gates most calls: requests return
 * GCC_ERROR_INVALID_STATE and incoming MCS indications are dropped unless the APE is open. Most
 * request methods serialize on the shared GCC_MCS_LOCK.lock, the on_ callbacks run without it, and
 * detach and close return the APE to idle.
 */
public class GCC_Ape extends T120_Object
        implements ARM_APE, MCS_User_SAP_Sink, ARMMacro
{

    /**
     * Supplies channel resources, takes enroll, detach and registry requests, and answers PKI and
     * node-id queries. close sets it to null, and only detach and get_session_resource test it for
     * null before use.
     */
    GCC_Conference		conference;							//	GCCConf	connected with this ape instance

    /**
     * Cleared by detach and close; need_report_roster_update reports false while it is null.
     */
    private	ARM_APE_Sink    arm_ape_sink;						//	ape_sink	use to report ape status
    /**
     * attach_request sets this to true when the sink implements ARM_APE_Sink_Ex, and nothing here
     * sets it back to false. on_send_data_indication_ex forwards extended data only while it is
     * true.
     */
    private boolean         flag_ex;
    private	MCS_User_SAP    mcs_user_sap;					//	mcs user sap use to communicate with mcs

    /**
     * Read from the SAP once, at attach time, and returned by get_ape_user_id. It stays 0 until
     * then and keeps its value after detach.
     */
    private	int		        mcs_user_id;
    // 0 idle, 1 channel join pending, 2 enroll pending, 3 open
    private	byte            status;
    /**
     * Caller value stored by session_enroll_request and passed unchanged to the conference on
     * enroll and on detach.
     */
    private	int		        enroll_flag;
    private byte[]	        ape_info;							//	buffer to save app info for enroll request
    /**
     * Always set together with ape_info: the number of bytes copied from the caller's buffer, or 0
     * when no info was given.
     */
    private	int		        ape_info_length;
    /**
     *	number of confirmed channel joins for the enroll request.
     *	when the enroll request is received, num_cj is set to 1 (one for the
     *	static channel); once enough joins are confirmed the enroll request
     *	is sent to the conference
     */
    private short           num_confirmed_cj;
    /**
     * Total joins expected for the current enrolment: 1 for the session channel plus one per
     * channel resource. With two channel resources it becomes 3, so the enroll request goes out
     * when the third counted confirm arrives.
     */
    private short           num_cj;
    /**
     * Overwritten field by field by session_enroll_request and handed to the sink with the
     * indications. get_session_key returns this same object, not a copy.
     */
    private GCC_Session_Key session_key = new GCC_Session_Key();

    /**
     * 处于 idle 的通道数目
     */
    private short           num_cj_in_idle=0;

    private boolean m_PKI_all_flag = false;

    /**
     * Starts idle with no sink and no SAP. attach_request must supply both before enrolment,
     * because session_enroll_request calls into mcs_user_sap without a null check.
     */
    public GCC_Ape(GCC_Conference conf) {
        DumpMsg("GCC_Ape::GCC_Ape");

        conference = conf;

        arm_ape_sink = null;
        flag_ex = false;

        mcs_user_sap = null;
        mcs_user_id = 0;
        enroll_flag = 0;

        ape_info = null;
        ape_info_length = 0;

        session_key.application_protocol_type = 0;
        session_key.session_id = 0;

        status = GCC_Ape_Idle;

        num_cj_in_idle = 0;

        set_obj_key("GCC_Ape");
    }

    public void close()
    {
        // Unlike detach, this neither reports the departure to the conference nor calls
        // release_reference, and it drops the conference link as well.
        synchronized(GCC_MCS_LOCK.lock)
        {
            // releases the ape without notifying the conference
            DumpMsg("close");
            if(mcs_user_sap != null)
            {
                mcs_user_sap.user_detach_request();		//	detach from mcs_user_sap,
                mcs_user_sap = null;
            }

            if(ape_info != null){
                ape_info = null;
            }

            conference = null;
            arm_ape_sink = null;
            set_status(GCC_Ape_Idle);
        }
    }

    public int attach_request(ARM_APE_Sink sink, MCS_User_SAP user_sap)
    {
        // Both arguments are checked before any field changes, so a -1 return leaves an earlier
        // attachment intact. Status is not touched; the APE stays idle until enrolment.
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("attach_request");

            if(sink == null)
            {
                DumpMsg("Invalid arm_ape_sink");
                return -1;
            }

            if(user_sap == null)
            {
                DumpMsg("Invalid user_sap");
                return -1;
            }

            arm_ape_sink = sink;
            if (sink instanceof ARM_APE_Sink_Ex)
            {
                flag_ex = true;
            }

            mcs_user_sap = user_sap;
            // The user id is read only here; get_ape_user_id serves this cached value afterwards.
            mcs_user_id = mcs_user_sap.get_user_id();

            DumpMsg("attach request");

            return 0;
        }
    }

    public int detach()
    {
        // Tears down in a fixed order. The sink is cleared and the SAP detached first, and status
        // drops to idle. Only then is the conference told, while ape_info and enroll_flag still
        // hold the enrolment data, because the buffer is dropped right after that call.
        // release_reference is the final step.
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("detach");

            DumpMsg("detach request. session type = "+
                    session_key.application_protocol_type+", sess_id="+session_key.session_id );

            arm_ape_sink = null;

            if(mcs_user_sap != null)
            {
                mcs_user_sap.user_detach_request();
                mcs_user_sap = null;
            }

            set_status(GCC_Ape_Idle);

            if (conference != null) {
                conference.ape_detach_request(this, ape_info, ape_info_length, enroll_flag);
            }

            if(ape_info != null)
            {
                ape_info = null;
            }

            release_reference();
        }
        return 0;

    }

    public int session_enroll_request(GCC_Session_Key session_key_val,
                                      short num_resource, GCC_Resource_Update_Record[] rsc_list,
                                      int flag, byte[] buff, int buff_offset, int length)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // The checks below on session id, resource count and info length only write a log
            // line. The state test is the first check that rejects a call.
            DumpMsg("session_enroll_request");
            DumpMsg("Watching, number of resource:"+num_resource);
            for(int i = 0; i < num_resource; i++)
            {
                if((rsc_list[i] != null) && (rsc_list[i].rsc != null))
                    DumpMsg("watching rsc_id[" + i + "]: " + rsc_list[i].rsc.rsc_key.rsc_id);
            }

            if(session_key_val == null)
            {
                DumpMsg("Invalid session key");
            }
            if(session_key_val.session_id <= 0)
            {
                DumpMsg("Invalid session id");
            }
            if(num_resource >= GCC_MAX_RESOURCE_NUM)
            {
                DumpMsg("Too many resource for this request");
            }

            if(length >= GCC_MAX_APE_INFO_LENGTH)
            {
                DumpMsg("Too long info");
            }

            // While a join or enroll confirm is pending, a second enrolment is refused with
            // GCC_ERROR_INVALID_STATE. This means the join counters are never reset while confirms
            // are still being counted.
            if ((status != GCC_Ape_Idle) && (status != GCC_Ape_Open))
            {
                DumpMsg("session enroll request failed : INVALID_STATE"+
                        " session type = "+session_key_val.application_protocol_type+
                        ", sess_id="+session_key_val.session_id +
                        ", enroll_flag="+flag);
                return GCC_ERROR_INVALID_STATE;
            }

            // The SAP gets the new session type and id, and the stored session key is replaced,
            // before any state-specific step runs. A later failure return leaves these changes in
            // place.
            mcs_user_sap.config(MCS_User_Config_Type_Set_Session_Type,
                    session_key_val.application_protocol_type);
            mcs_user_sap.config(MCS_User_Config_Type_Set_Session_Id,
                    session_key_val.session_id);
            session_key.application_protocol_type
                    = session_key_val.application_protocol_type;
            session_key.session_id = session_key_val.session_id;
            enroll_flag = flag;
            // Any earlier info is discarded first. A call with a null buff therefore enrolls with
            // no info and a length of 0.
            if(ape_info != null)
            {
                ape_info = null;
                ape_info_length = 0;
            }

            if(buff != null)
            {
                ape_info = new byte[length];
                // Null check
                if (ape_info == null)
                {
                    DumpMsg("Failed to allocate memory for ape_info");
                    return -1;
                }

                // Copies exactly length bytes starting at buff_offset; a range past the end of
                // buff makes arraycopy throw.
                System.arraycopy(buff, buff_offset, ape_info, 0, length);
                ape_info_length = length;
            }
            else
            {
                DumpMsg("WARNING, there isn't ape_info");
            }
            DumpMsg("session enroll request. session type = " +
                    session_key_val.application_protocol_type+
                    ", sess_id="+session_key_val.session_id+
                    ", num_of_resource="+num_resource+
                    ", enroll_flag="+flag +
                    ", ape_info_length=" + ape_info_length);

            // The state test above lets only Idle and Open reach this switch.
            switch (status)
            {
                case GCC_Ape_Idle:
                {
                    DumpMsg("GCC_Ape_Idle status");
                    // A channel resource carrying channel id 0 is resolved through the conference,
                    // and the id found is written back into the caller's record. One unresolvable
                    // resource fails the whole call with GCC_ERROR_INVALID_PARAMETER before any
                    // join is sent.
                    for(int i = 0; i< num_resource; i++)
                    {
                        //	set channel id
                        if((rsc_list[i] != null) && (rsc_list[i].rsc != null)
                                && rsc_list[i].rsc.rsc_key.rsc_type == GCC_RSC_CHANNEL_ID
                                && rsc_list[i].rsc.channel_id == 0)
                        {
                            GCC_Resource rsc = conference.get_session_resource(
                                    session_key_val, rsc_list[i].rsc.rsc_key);
                            if(rsc == null)
                            {
                                DumpMsg("session enroll request failed : INVALID_CHANNEL_RSC: " +
                                        rsc_list[i].rsc.rsc_key.rsc_id);
                                return GCC_ERROR_INVALID_PARAMETER;
                            }
                            rsc_list[i].rsc.channel_id = rsc.channel_id;
                        }
                    }

                    //	send out channel join request if there is any channel need
                    conference.get_up_connection().get_connection().setLockStatus(true);

                    // Counters restart for this enrolment. num_cj begins at 1 because the session
                    // channel is joined first, using the session id as its channel id.
                    num_confirmed_cj = 0;

                    //	add one for static channel
                    num_cj = 1;
                    if(mcs_user_sap != null)
                    {
                        DumpMsg("Begin channel_join_request 0, session id="+session_key_val.session_id);
                        mcs_user_sap.channel_join_request(session_key_val.session_id);
                    }
                    else
                    {
                        DumpMsg("Invalid value of mcs_user_sap");
                    }

                    // Each channel resource adds one join. For a list holding a channel, a
                    // parameter and a channel resource, num_cj goes from 1 to 3. This loop
                    // compares rsc_type exactly, whereas the Open branch masks it with
                    // GCC_RSC_TYPE_MASK first.
                    for(int i = 0; i < num_resource; i++)
                    {
                        if ((rsc_list[i] != null) && (rsc_list[i].rsc != null)
                                && rsc_list[i].rsc.rsc_key.rsc_type == GCC_RSC_CHANNEL_ID)
                        {
                            DumpMsg("Begin channel_join_request 1, channel id="+rsc_list[i].rsc.channel_id);
                            num_cj++;
                            mcs_user_sap.channel_join_request(rsc_list[i].rsc.channel_id);
                        }
                    }

                    // Status must change before pump_out. on_channel_join_confirm counts only in
                    // the wait-join state, so confirms delivered by pump_out would otherwise be
                    // ignored and the enroll request would never be sent.
                    set_status(GCC_Ape_Wait_Join_Channel_Confirm);
                    // confirms of channels already open here were queued by the joins above
                    mcs_user_sap.pump_out();
                    // Releases the lock status set on the up connection before the joins, so the
                    // whole burst of joins and the pump happen while it is set.
                    conference.get_up_connection().get_connection().setLockStatus(false);
                    break;
                }

                case GCC_Ape_Open:
                {
                    // An APE that is already open re-enrolls. Each channel resource is joined or
                    // left according to its action, and resources whose channel cannot be resolved
                    // are skipped rather than failing the call. The enroll request then goes to
                    // the conference at once, without waiting for join confirms.
                    DumpMsg("GCC_Ape_Open status");

                    for (int i = 0; i < num_resource; i++) {
                        if (rsc_list[i] == null || rsc_list[i].rsc == null) {
                            continue;
                        }
                        if ((rsc_list[i].rsc.rsc_key.rsc_type & GCC_RSC_TYPE_MASK)
                                == GCC_RSC_CHANNEL_ID) {
                            if (rsc_list[i].rsc.channel_id == 0) {
                                GCC_Resource rsc = conference.get_session_resource(
                                        session_key_val, rsc_list[i].rsc.rsc_key);
                                if (rsc == null) {
                                    DumpMsg("session enroll request error: INVALID_CHANNEL_RSC: "
                                            + rsc_list[i].rsc.rsc_key.rsc_id);
                                    continue;
                                }
                                rsc_list[i].rsc.channel_id = rsc.channel_id;
                            }

                            // Actions other than Add and Remove leave the channel membership as it
                            // is.
                            switch (rsc_list[i].action) {
                                case GCC_Resource_Action_Add:
                                    DumpMsg("Begin channel_join_request 2, channel id="
                                            + rsc_list[i].rsc.channel_id);
                                    mcs_user_sap.channel_join_request(
                                            rsc_list[i].rsc.channel_id);
                                    break;
                                case GCC_Resource_Action_Remove:
                                    mcs_user_sap.channel_leave_request(
                                            rsc_list[i].rsc.channel_id);
                                    break;
                            }
                        }

                    }
                    DumpMsg("Begin ape_enroll_request");
                    // The second argument is true here and false on the first-enrolment paths. The
                    // conference's return value becomes the caller's, and status stays Open.
                    return conference.ape_enroll_request(
                            this, true, ape_info,
                            ape_info_length, enroll_flag);
                }
            }

            // Reached only from the Idle branch. A return of 0 means the joins were issued; the
            // outcome arrives later through on_enroll_confirm.
            return 0;
        }
    }

    public int session_parameter_set_request(GCC_Session_Key session_key_val,
                                             short num_resource,
                                             GCC_Resource_Update_Record[] rsc_list)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Requires an open APE and forwards the whole list to the conference registry. The
            // size check on num_resource only warns. Every rsc_list entry up to num_resource must
            // be non-null, because its rsc field is read.
            DumpMsg("session_parameter_set_request");
            if(num_resource > GCC_MAX_RESOURCE_NUM)
            {
                DumpMsg("WARNING list too big");
            }
            if(status != GCC_Ape_Open)
            {
                DumpMsg("session_parameter_set_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }

            for(int i = 0; i < num_resource; i++)
            {
                GCC_Resource rsc = rsc_list[i].rsc;
                // A single parameter resource whose value is longer than 65535 bytes rejects the
                // whole list before anything is sent.
                if ((rsc != null) && (rsc.rsc_key.rsc_type == GCC_RSC_PARAMETER) && rsc.parameter.length > 65535)
                {
                    DumpMsg("session_parameter_set_request ERROR: parameter too long.");
                    return GCC_ERROR_INVALID_PARAMETER;
                }
            }

            return conference.registry_rsc_set_request(
                    this, session_key_val, num_resource, rsc_list);
        }
    }

    public int send_data_request(int channel_id, short priority, byte[] user_data, int length, int offset, boolean uniform)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {

            // Data is checked before state. Each early return resets the NBR record flag on the
            // SAP, just as the send path does after sending.
            if((user_data == null) || (length == 0) )
            {
                DumpMsg("ape send data ERROR: INVALID_USER_DATA.");
                if(mcs_user_sap != null)
                {mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);}
                return GCC_ERROR_INVALID_PARAMETERS;
            }

            // The log samples the bytes at 0, length-1 and length/2 of user_data itself, without
            // adding offset.
            DumpMsg("send data request: chan_id="+channel_id
                    +", priority="+priority
                    +", data_length="+length
                    +", uniform="+uniform
                    +", data="+user_data[0]+","+user_data[length-1]+","+user_data[length/2]);
            if(status != GCC_Ape_Open)
            {
                DumpMsg("ape send data ERROR: INVALID_STATE.");

                if(mcs_user_sap != null)
                {mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);}
                return GCC_ERROR_INVALID_STATE;
            }

            MCS_User_Data data = new MCS_User_Data();
            data.data = user_data;
            data.offset = offset;
            data.length = length;
            // A caller priority of 0 becomes 1 and 1 becomes 2; any other value, such as 2, passes
            // through unchanged.
            if(priority == 0)
            {
                priority = 1;
            }
            else if(priority == 1)
            {
                priority = 2;
            }

            int result = 0;
            // uniform chooses the SAP's uniform send. Both variants take the same channel,
            // priority and data.
            if(uniform)
            {
                result = mcs_user_sap.uniform_send_data_request(channel_id, priority, data);
            }
            else
            {
                result = mcs_user_sap.send_data_request(channel_id, priority, data);
            }

            // The encryption failure code is translated only for PKI conferences; in other
            // conferences the MCS code is returned as it is.
            if((conference.is_pki_conference()) && (result == MCS_ERROR_CANT_ENCRYPT_DATA))  //replace mcs_return value with apropriate value
            {
                result = GCC_RESULT_CANT_ENCRYPT_DATA;
            }

            // The flag is reset after every send attempt, whatever the result.
            mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);

            // Only the buffer-full code is mapped to a GCC value; any other MCS result reaches the
            // caller unchanged.
            if (result == MCS_ERROR_TRANSMIT_BUFFER_FULL) {
                result = GCC_ERROR_TRANSMIT_BUFFER_FULL;
            }

            return result;
        }
    }

    public int send_data_request_flv(int channel_id, short priority, byte[] user_data, int length, boolean uniform, int flv_param)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Variant of send_data_request that takes no offset and passes flv_param to the SAP's
            // flv sends. data.offset is never assigned, so it keeps MCS_User_Data's default.
            log.trace("GCC_Ape::send_data_request_flv");
            if((user_data == null) || (length == 0) )
            {
                DumpMsg("ape send data flv ERROR: INVALID_USER_DATA.");
                if(mcs_user_sap != null)
                {mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);}
                return GCC_ERROR_INVALID_PARAMETERS;
            }

            DumpMsg("send data request_flv: chan_id="+channel_id
                    +", priority="+priority
                    +", data_length="+length
                    +", uniform="+uniform
                    +", data="+user_data[0]+","+user_data[length-1]+","+user_data[length/2]);
            if(status != GCC_Ape_Open)
            {
                DumpMsg("ape send data flv ERROR: INVALID_STATE.");

                if(mcs_user_sap != null)
                {mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);}
                return GCC_ERROR_INVALID_STATE;
            }

            MCS_User_Data data = new MCS_User_Data();
            data.data = user_data;
            data.length = length;
            // Priority is clamped differently from send_data_request: 0 or below becomes 1, 1
            // becomes 2, 2 stays 2, and 3 or more becomes 3. So -5 maps to 1 and 7 maps to 3.
            if(priority <= 0)
            {
                priority = 1;
            }
            else if(priority == 1)
            {
                priority = 2;
            }
            else if(priority >= 3)
            {
                priority = 3;
            }

            int result = 0;
            if(uniform)
            {
                result = mcs_user_sap.uniform_send_data_request_flv(channel_id, priority, data, flv_param);
            }
            else
            {
                result = mcs_user_sap.send_data_request_flv(channel_id, priority, data, flv_param);
            }

            if((conference.is_pki_conference()) && (result == MCS_ERROR_CANT_ENCRYPT_DATA))  //replace mcs_return value with apropriate value
            {
                result = GCC_RESULT_CANT_ENCRYPT_DATA;
            }

            mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);

            if (result == MCS_ERROR_TRANSMIT_BUFFER_FULL) {
                result = GCC_ERROR_TRANSMIT_BUFFER_FULL;
            }

            return result;
        }
    }

    public int send_data_request_ex(int channel_id, short priority,
                                    byte[] user_data, int length, int offset,
                                    byte[] ex_data, int ex_length,
                                    boolean uniform)
    {
        // Same as the next overload with immediately set to false.
        return send_data_request_ex(channel_id, priority, user_data, length, offset,
                ex_data, ex_length, uniform, false);
    }

    public int send_data_request_ex(int channel_id, short priority,
                                    byte[] user_data, int length, int offset,
                                    byte[] ex_data, int ex_length,
                                    boolean uniform, boolean immediately)
    {
        // Same as the full overload with ex_offset set to 0.
        return send_data_request_ex(channel_id, priority, user_data, length, offset,
                ex_data, ex_length, 0, uniform, immediately);
    }

    public int send_data_request_ex(int channel_id, short priority,
                                    byte[] user_data, int length, int offset,
                                    byte[] ex_data, int ex_length,
                                    int ex_offset, boolean uniform, boolean immediately)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {

            // Full form of the extended send, where the user data and the extra data travel as two
            // separate MCS_User_Data blocks. Invalid user data is checked before state; ex_data
            // itself is not validated.
            if ((user_data == null) || (length == 0))
            {
                if (mcs_user_sap != null)
                {
                    mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
                }

                log.trace("ape send data ex ERROR: INVALID_USER_DATA.", 0);
                return GCC_ERROR_INVALID_PARAMETERS;
            }

            if (status == GCC_Ape_Open)
            {
                MCS_User_Data data = new MCS_User_Data();
                // A nonzero offset copies length bytes into a fresh array, so the SAP receives
                // offset 0. At offset 0 the caller's own array is handed over.
                if (offset != 0)
                {
                    byte[] buffer = new byte[length];
                    System.arraycopy(user_data, offset, buffer, 0, length);
                    data.data = buffer;
                    data.offset = 0;
                    data.length = length;
                }
                else
                {
                    data.data = user_data;
                    data.offset = offset;
                    data.length = length;
                }

                MCS_User_Data ex_data_mcs = new MCS_User_Data();
                // The extra data follows the same rule on ex_offset. With ex_offset 0, a null
                // ex_data is passed on as null.
                if (ex_offset != 0)
                {
                    byte[] buffer = new byte[ex_length];
                    System.arraycopy(ex_data, ex_offset, buffer, 0, ex_length);
                    ex_data_mcs.data = buffer;
                    ex_data_mcs.offset = 0;
                    ex_data_mcs.length = ex_length;
                }
                else
                {
                    ex_data_mcs.data = ex_data;
                    ex_data_mcs.offset = ex_offset;
                    ex_data_mcs.length = ex_length;
                }

                // Same mapping as send_data_request: 0 becomes 1, 1 becomes 2, and other values
                // pass unchanged.
                if (priority == 0)
                {
                    priority = 1;
                }
                else if (priority == 1)
                {
                    priority = 2;
                }

                // immediately is mcs's sendnow: true holds the data in a batch, false sends it
                // together with whatever the batch holds
                int result = 0;
                if (uniform)
                {
                    result = mcs_user_sap.uniform_send_data_request_ex(
                            channel_id, priority, data,
                            ex_data_mcs, immediately);
                }
                else
                {
                    result = mcs_user_sap.send_data_request_ex(
                            channel_id, priority, data,
                            ex_data_mcs, immediately);
                }
                // Result mapping matches send_data_request: the encryption code is translated only
                // in PKI conferences, then the buffer-full code is mapped.
                if ((conference.is_pki_conference()) &&
                        (result == MCS_ERROR_CANT_ENCRYPT_DATA))
                {
                    result = GCC_RESULT_CANT_ENCRYPT_DATA;
                }

                if (mcs_user_sap != null)
                {
                    mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
                }

                if (result == MCS_ERROR_TRANSMIT_BUFFER_FULL)
                {
                    result = GCC_ERROR_TRANSMIT_BUFFER_FULL;
                }
                return result;
            }

            // Reached only when status is not Open.
            if (mcs_user_sap != null)
            {
                mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            }
            log.trace("ape send data ex ERROR: INVALID_STATE.");
            return GCC_ERROR_INVALID_STATE;
        }
    }
   /*------------------------------- token  --------------------------------*/

    /**
     *	token grab request
     * @param token_id
     * @return
     */
    public int token_grab_request(short token_id)
    {
        // Works only while open and returns the MCS result directly. The confirm arrives later
        // through on_token_grab_confirm, which passes it to the sink.
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("token_grab_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("ape token grab ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.token_grab_request(token_id);
            }
        }
    }

    /**
     * token	inhibit request
     * @param token_id
     * @return
     */
    public int token_inhibit_request(short token_id)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // The matching confirm comes back through on_token_inhibit_confirm.
            DumpMsg("token_inhibit_request");
            if(status != GCC_Ape_Open){
                DumpMsg("token_inhibit_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.token_inhibit_request(token_id);
            }
        }
    }

    public int token_release_request(short token_id)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Its confirm, on_token_release_confirm, is logged but never passed to the sink.
            DumpMsg("token_release_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("token_release_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.token_release_request(token_id);
            }
        }
    }

    /**
     *	token test request
     * @param token_id
     * @return
     */
    public int token_test_request(short token_id)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // The answer reaches the sink through on_token_test_confirm.
            DumpMsg("token_test_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("token_test_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.token_test_request(token_id);
            }
        }
    }

    public int token_please_request(short token_id)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Requests of this kind from other users reach the sink through
            // on_token_please_indication.
            DumpMsg("token_please_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("token_please_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.token_please_request(token_id);
            }
        }
    }

    public int token_give_request(short token_id, int receiver_id)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // The giver's outcome comes back through on_token_give_confirm, and the receiver sees
            // on_token_give_indication.
            DumpMsg("token_give_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("token_give_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.token_give_request(token_id, receiver_id);
            }
        }
    }

    public int token_give_response(short token_id, int result)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Answers a give indication; result is passed to the SAP unchanged.
            DumpMsg("token_give_response");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("token_give_response ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.token_give_response(token_id, result);
            }
        }
    }

    public int handle_allocate_request(short number_of_handles)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Goes to the conference registry rather than to the SAP. The answer arrives through
            // on_handle_allocate_confirm.
            DumpMsg("handle_allocate_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("handle_allocate_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return conference.registry_allocate_handle_request(this, number_of_handles);
            }
        }
    }

/*------------------------------- cache  --------------------------------*/
    public int cache_set_request(int cache_handle, int group_id, byte[] user_data,
                                 int offset, int length)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // A positive offset copies length bytes into a fresh array so the SAP sees offset 0.
            // The NBR record flag is reset on both the state-failure path and the send path.
            DumpMsg("cache_set_request, len=" + length);
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_set_request ERROR: INVALID_STATE.");
                if(mcs_user_sap != null)
                {mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);}
                return GCC_ERROR_INVALID_STATE;
            }
            else{
                if (offset > 0) {
                    byte[] buffer = new byte[length];
                    System.arraycopy(user_data, offset, buffer, 0, length);
                    user_data = buffer;
                    offset = 0;
                }
                int result = mcs_user_sap.cache_set_request(
                        cache_handle, group_id, user_data, offset, length);

                mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
                return result;
            }
        }
    }

    public int cache_set_first_request(int cache_handle)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("cache_set_first_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_set_first_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.cache_set_first_request(cache_handle);
            }
        }
    }

    public int cache_clear_request(int cache_handle)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("cache_clear_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_clear_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.cache_clear_request(cache_handle);
            }
        }
    }

    public int cache_clear_all_request(int group_id)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("cache_clear_all_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_clear_all_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return  mcs_user_sap.cache_clear_all_request(group_id);
            }
        }
    }

    public int cache_retrive_request(int cache_handle)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // The retrieved data arrives later through on_cache_retrive_confirm.
            DumpMsg("cache_retrive_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_retrive_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.cache_retrive_request(cache_handle);
            }
        }
    }

    public int cache_retrive_first_request(int cache_handle)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("cache_retrive_first_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_retrive_first_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.cache_retrive_first_request(cache_handle);
            }
        }
    }

    public int cache_retrive_cancel_request(int cache_handle)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("cache_retrive_cancel_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_retrive_cancel_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.cache_retrive_cancel_request(cache_handle);
            }
        }
    }

    public int cache_retrive_cancel_all_request(int group_id)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("cache_retrive_cancel_all_request");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("cache_retrive_cancel_all_request ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }

            else
            {
                return mcs_user_sap.cache_retrive_cancel_all_request(group_id);
            }
        }
    }

    public int flow_control_set(int max_buffer_size)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // When the SAP later reports it can send, on_flow_control_send_ready passes that on to
            // the sink while the APE is open.
            DumpMsg("flow_control_set");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("flow_control_set ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.flow_control_set(max_buffer_size);
            }
        }
    }

    public int flow_control_flush(int channel_id, short priority)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg("flow_control_flush");
            if(status != GCC_Ape_Open)
            {
                DumpMsg("flow_control_flush ERROR: INVALID_STATE.");
                return GCC_ERROR_INVALID_STATE;
            }
            else
            {
                return mcs_user_sap.flow_control_flush(channel_id, priority);
            }
        }
    }


    public int get_ape_user_id() { return mcs_user_id; }



    public int config(int param, byte[] value, int length, int offset)
    {
        // Ignores every argument and returns 0, though it still takes the shared lock.
        synchronized(GCC_MCS_LOCK.lock)
        {
            return 0;
        }

    }


    public int get_node_id()
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            return conference.get_node_id();
        }
    }

    public GCC_Resource get_session_resource(GCC_Session_Key session_key_val,
                                             GCC_Resource_Key rsc_key)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Every failure yields null: a missing resource key, a missing conference, or any
            // exception thrown by the conference lookup. A null session key is only logged and is
            // still passed to the conference.
            DumpMsg("get_session_resource");
            if(session_key_val == null)
            {
                DumpMsg("Invalid session key");
            }

            if(rsc_key == null)
            {
                DumpMsg("Invalid resource key");
                return null;
            }

            if (null == conference) {
                log.trace("Error: instance of GCC_Conferenc has not exist, no GCC_Resource return.", 0);
                return null;
            }

            try {
                return conference.get_session_resource(session_key_val, rsc_key);
            } catch (Exception e) {
                log.trace("Exception occored : "+e.toString(), 0);
                return null;
            }
        }
    }

    public int config(int param)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Get_Buffer_Size returns the SAP's value directly. With no SAP it breaks out, as
            // PKI_All does, to the shared tail, which returns GCC_ERROR_INVALID_STATE when the SAP
            // is absent and otherwise sets Set_PKI_All. So PKI_All with a SAP attached returns the
            // SAP's answer, and Get_Buffer_Size without one returns GCC_ERROR_INVALID_STATE.
            // Unknown types return 0.
            switch(param)
            {
                case GCC_Ape_Config_Type_Get_Buffer_Size:
                {
                    if(mcs_user_sap != null)
                        return mcs_user_sap.config(MCS_User_Config_Type_Get_Buffer_Size);
                    else{
                        log.trace("mcs_user_sap_tmp == null", 0);
                    }
                }
                break;

                case GCC_APE_Config_Type_PKI_All:
                    break;

                case GCC_APE_Config_Type_PKI_Encrypt_This_Time:
                {
                    if(mcs_user_sap == null)
                    {
                        log.trace("mcs_user_sap == null", 0);
                        return GCC_ERROR_INVALID_STATE;
                    }
                    return mcs_user_sap.config(MCS_User_Config_Type_Set_PKI_Encrypt_This_Time);
                }

                case GCC_APE_Config_Type_PKI_Not_Encrypt_This_Time:
                {
                    if(mcs_user_sap == null)
                    {
                        log.trace("mcs_user_sap == null", 0);
                        return GCC_ERROR_INVALID_STATE;
                    }
                    return mcs_user_sap.config(MCS_User_Config_Type_Set_PKI_Not_Encrypt_This_Time);
                }

                case GCC_APE_Config_Type_PKI_None:
                {
                    if(mcs_user_sap == null)
                    {
                        log.trace("mcs_user_sap == null", 0);
                        return GCC_ERROR_INVALID_STATE;
                    }

                    return mcs_user_sap.config(MCS_User_Config_Type_Set_PKI_None);
                }

                default:
                    log.trace("ape config default config_type=" + param, 0);
                    return 0;
            }

            if(mcs_user_sap == null)
            {
                log.trace("mcs_user_sap == null", 0);
                return GCC_ERROR_INVALID_STATE;
            }
            return mcs_user_sap.config(MCS_User_Config_Type_Set_PKI_All);
        }
    }

    public int check_channel_confirmed_num()
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            // Uses the same threshold as on_channel_join_confirm but does not check status, and
            // acts only when num_cj_in_idle is nonzero; otherwise it returns at once. Example:
            // with num_cj 3, two confirms and one idle channel, 2+1 reaches 3, so the enroll
            // request is sent and num_cj_in_idle is cleared. Returns 0 in every case.
            DumpMsg("check_channel_confirmed_num, num_cj:" + num_cj +
                    ", num_confirmed_cj:" + num_confirmed_cj +
                    ", num_cj_in_idle:" + num_cj_in_idle);

            if(num_cj_in_idle == 0)
            {
                return 0;
            }

            if((num_confirmed_cj+num_cj_in_idle) >= num_cj){
                set_status(GCC_Ape_Wait_Enroll_Confirm);
                num_cj_in_idle = 0;
                DumpMsg("enroll request "+session_key.application_protocol_type+":"+session_key.session_id);
                conference.ape_enroll_request(this, false, ape_info, ape_info_length, enroll_flag);
            }
            return 0;
        }
    }

    @Override
    public int on_node_detach_indication(short reason, int user_id)
    {
        // Only logged; a node detach does not change the APE's state.
        DumpMsg("on_node_detach_indication");
        return 0;
    }

    public int on_channel_join_confirm(short result, int channel_id)
    {
        DumpMsg("on_channel_join_confirm, channel_id="+channel_id);
        // Confirms outside the wait-join state are ignored. The result argument is not inspected,
        // so every confirm in that state counts. Runs without the shared lock.
        if(status == GCC_Ape_Wait_Join_Channel_Confirm)
        {
            num_confirmed_cj++;

            DumpMsg("on_channel_join_confirm, num_cj:" + num_cj +
                    ", num_confirmed_cj:" + num_confirmed_cj +
                    ", num_cj_in_idle:" + num_cj_in_idle);

            // With num_cj 3, the third counted confirm reaches the threshold. Status moves to
            // wait-enroll before ape_enroll_request, so later confirms are not counted again. An
            // enroll confirm delivered during that call is still accepted.
            if((num_confirmed_cj+num_cj_in_idle) >= num_cj){
                set_status(GCC_Ape_Wait_Enroll_Confirm);
                num_cj_in_idle = 0;
                DumpMsg("enroll request "+session_key.application_protocol_type+":"+session_key.session_id);
                DumpMsg("enroll request watching, ape_info+length:" + ape_info_length);

                conference.ape_enroll_request(this, false, ape_info, ape_info_length, enroll_flag);
            }
        }

        return 0;
    }

    private int on_channel_leave_indication(short reason, int channel_id)
    {
        DumpMsg("on_channel_leave_indication");
        DumpMsg("on_channel_leave_indication: channel_id="+channel_id +",reason="+reason);
        return 0;
    }

    private int on_channel_convene_confirm(short result, int channel_id)
    {
        return 0;
    }
    private int on_channel_admit_indication(int user_id, int channel_id ,
                                            int[] user_id_list, short user_id_count)
    {
        return 0;
    }
    private int on_channel_expel_indication(short reason, int channel_id)
    {
        return 0;
    }
    private int on_transmit_buffer_available_indication(short priorty)
    {
        return 0;
    }
    public int on_send_data_indication(int user_id, int channel_id,
                                       short priority, boolean segmentation,
                                       byte[] user_data, int length)
    {
        // Null or empty data, or an APE that is not open, drops the data with a log line and
        // returns 0. The sink receives the bytes at offset 0 together with this APE's session key.
        if((user_data == null) || (length == 0) )
        {
            DumpMsg("Ape ignore on_send_data_indication: INVALID DATA.");
            return 0;
        }

        if(status != GCC_Ape_Open)
        {
            DumpMsg("Ape ignore on_send_data_indication: INVALID_STATE:"+status);
            return 0;
        }

        arm_ape_sink.on_data_indication(session_key, user_id, channel_id,
                segmentation, priority, user_data, 0, length);
        return 0;
    }

    public int on_send_data_indication_ex(int user_id, int channel_id, short priority,
                                          boolean segmentation, byte[] user_data, int length,
                                          byte[] ex_data, int ex_length)
    {
        // Drops silently in the same cases as on_send_data_indication. When the sink lacks the
        // extended interface, the data is dropped rather than sent through on_data_indication.
        if((user_data == null) || (length == 0) )
        {
            return 0;
        }

        if(status != GCC_Ape_Open)
        {
            return 0;
        }

        if (flag_ex == true && arm_ape_sink != null)
        {
            ((ARM_APE_Sink_Ex)arm_ape_sink).on_data_indication_ex(session_key, user_id, channel_id,
                    segmentation, priority, user_data, 0, length, ex_data, ex_length);
        }

        return 0;
    }

    public int on_token_give_confirm(short result, short token_id)
    {
        // Like the token callbacks that follow, this forwards only while open and always returns
        // 0. The sink receives the token id first and the result second, the reverse of the order
        // the MCS side passes them in.
        DumpMsg("on_token_give_confirm");
        if(status != GCC_Ape_Open){
            DumpMsg("Ape ignore on_token_give_confirm: INVALID_STATE.");
            return 0;
        }
        else
        {
            arm_ape_sink.on_token_give_confirm(token_id, result);
            return 0;
        }
    }
    public int on_token_give_indication(int sender_user_id, short token_id)
    {
        // The sink gets the token id first and the sender's user id second.
        DumpMsg("on_token_give_indication");
        if(status != GCC_Ape_Open)
        {
            DumpMsg("ignore on_token_give_indication: INVALID_STATE.");
            return 0;
        }
        else
        {
            arm_ape_sink.on_token_give_indication(token_id, sender_user_id);
            return 0;
        }
    }
    public int on_token_grab_confirm(short result, short token_id)
    {
        DumpMsg("on_token_grab_confirm");
        if(status != GCC_Ape_Open){
            DumpMsg("ignore on_token_grab_confirm: INVALID_STATE.");
            return 0;
        }
        else
        {
            arm_ape_sink.on_token_grab_confirm(token_id, result);
            return 0;
        }
    }
    public int on_token_inhibit_confirm(short result, short token_id)
    {
        DumpMsg("on_token_inhibit_confirm");
        if(status != GCC_Ape_Open)
        {
            DumpMsg("ignore on_token_inhibit_confirm: INVALID_STATE.");
            return 0;
        }
        else
        {
            arm_ape_sink.on_token_inhibit_confirm(token_id, result);
            return 0;
        }
    }
    public int on_token_please_indication(int sender_user_id, short token_id)
    {
        DumpMsg("on_token_please_indication");
        if(status != GCC_Ape_Open){
            DumpMsg("ignore on_token_please_indication: INVALID_STATE.");
            return 0;
        }
        else{
            arm_ape_sink.on_token_please_indication(token_id, sender_user_id);
            return 0;
        }
    }
    public int on_token_release_confirm(short result, short token_id)
    {
        // Even when the APE is open, the release confirm is only logged and not passed to the
        // sink.
        DumpMsg("on_token_release_confirm");
        if(status != GCC_Ape_Open){
            DumpMsg("ignore on_token_release_confirm: INVALID_STATE.");
            return 0;
        }
        else{
            return 0;
        }
    }
    public int on_token_test_confirm(short result, short token_id)
    {
        DumpMsg("on_token_test_confirm");
        if(status != GCC_Ape_Open)
        {
            DumpMsg("ignore on_token_test_confirm: INVALID_STATE.");
            return 0;
        }
        else{
            arm_ape_sink.on_token_test_confirm(token_id, result);
            return 0;
        }
    }

    public int on_cache_set_confirm(int session_id, short result)
    {
        // Forwarded only while open; the session id and result pass through unchanged.
        DumpMsg("on_cache_set_confirm");
        if(status != GCC_Ape_Open)
        {
            DumpMsg("ignore on_cache_set_confirm: INVALID_STATE.");
            return 0;
        }
        else
        {
            arm_ape_sink.on_cache_set_confirm(session_id, result);
            return 0;
        }
    }

    public int on_cache_retrive_confirm(int session_id, short result, byte[] cache_data, int length)
    {
        // The two log lines tell a successful retrieval carrying data apart from every other case.
        // The sink receives cache_data at offset 0 either way, as long as the APE is open.
        DumpMsg("on_cache_retrive_confirm, length=" + length);
        if (result == 0 && (cache_data != null) && (length > 0) ) {
            DumpMsg("on_cache_retrive_confirm, 1");
        }
        else {
            DumpMsg("on_cache_retrive_confirm, 2");
        }
        if(status != GCC_Ape_Open){
            DumpMsg("ignore on_cache_retrive_confirm: INVALID_STATE.");
            return 0;
        }
        else
        {
            arm_ape_sink.on_cache_retrive_confirm(session_id, result, cache_data, 0, length);
            return 0;
        }
    }

    public int on_flow_control_send_ready()
    {
        // Dropped without a log line when the APE is not open.
        DumpMsg("on_flow_control_send_ready");
        if(status != GCC_Ape_Open)
        {
            return 0;
        }
        else
        {
            arm_ape_sink.on_flow_control_send_ready();
            return 0;
        }
    }

    public void on_enroll_confirm(short result)
    {
        // Wait-enroll becomes Open whatever result holds, and the sink judges the outcome from
        // result. In the Open state, reached through re-enrolment, the confirm is reported without
        // a state change. In any other state it is ignored.
        if (status == GCC_Ape_Wait_Enroll_Confirm) {
            set_status(GCC_Ape_Open);

            if(arm_ape_sink != null)
            {
                arm_ape_sink.on_session_enroll_confirm(session_key, result);
            }
        }
        else if (arm_ape_sink != null && status == GCC_Ape_Open){
            arm_ape_sink.on_session_enroll_confirm(session_key, result);
        }
    }


    public boolean need_report_roster_update()
    {
        // True only when a sink is attached and the APE is open.
        return (arm_ape_sink != null) && (status == GCC_Ape_Open);
    }
    public int on_applicaiton_roster_report_indication(
            short number_of_total_entities,
            short number_of_entity_instances,
            short number_of_added_entities,
            short number_of_removed_entities,
            GCC_APE_Record[] ape_record_list)
    {
        DumpMsg("on_applicaiton_roster_report_indication");
        // Forwarded only while open, with this APE's session key added in front of the counts.
        if(status != GCC_Ape_Open){
            DumpMsg("ignore on_applicaiton_roster_report_indication: INVALID_STATE.");
            return 0;
        }
        else{
            DumpMsg("on_applicaiton_roster_report_indication: number_of_total_entities="+number_of_total_entities
                    +", number_of_entity_instances="+number_of_entity_instances
                    +", number_of_added_entities="+number_of_added_entities
                    +", number_of_removed_entities="+number_of_removed_entities);

            arm_ape_sink.on_applicaiton_roster_report_indication(session_key,
                    number_of_total_entities, number_of_entity_instances,
                    number_of_added_entities, number_of_removed_entities,
                    ape_record_list);
            return 0;
        }
    }
    public int on_session_parameter_change_indication(short number_of_resources,
                                                      GCC_Resource_Update_Record[] rsc_list)
    {
        DumpMsg("on_session_parameter_change_indication");
        if(status != GCC_Ape_Open){
            DumpMsg("Ape ignore on_session_parameter_change_indication: INVALID_STATE.");
            return 0;
        }
        else
        {
            // The session key is passed as its protocol type and session id separately, not as the
            // key object.
            arm_ape_sink.on_session_parameter_change_indication(session_key.application_protocol_type,
                    session_key.session_id, number_of_resources, rsc_list);
            return 0;
        }
    }
    public int on_handle_allocate_confirm(short first_handle, int number_of_handles,
                                          short result)
    {
        DumpMsg("on_handle_allocate_confirm");
        DumpMsg("on_handle_allocate_confirm: number_of_handles="+number_of_handles+", result="+result);
        // Both values are logged before the state test; the sink receives them unchanged while the
        // APE is open.
        if(status != GCC_Ape_Open){
            DumpMsg("Ape ignore on_handle_allocate_confirm: INVALID_STATE.");
            return 0;
        }
        else
        {
            arm_ape_sink.on_handle_allocate_confirm(first_handle, number_of_handles, result);
            return 0;
        }
    }

    public GCC_Session_Key get_session_key(){
        // The live field is returned, so a caller that changes it changes this APE's session key.
        return session_key;
    }

    public boolean is_same_session_key(GCC_Session_Key session_key_val)
    {
        if(session_key_val == null){
            DumpMsg("INvalid session key");
            return false;
        }

        // Both the protocol type and the session id must match; a null key gives false.
        return (session_key_val.application_protocol_type ==
                session_key.application_protocol_type)
                && (session_key_val.session_id == session_key.session_id);
    }

    private void set_status(byte new_status){
        // Setting the current value again neither changes anything nor logs.
        if(status != new_status){
            status = new_status;
            DumpMsg("changed status to "+new_status);
        }
    }

    /*
         * @function:
         *		configurator of mcs_user_sap
         * @input_parameters:
         *		$config_type:						type of configuration
         *		$value:								value of configuration
         * @return_value:
         *					int
         */
    public int config(int config_type, int value, int extra1, int extra2) {
        // Unlike the one-argument config, this takes no lock. value is passed to the SAP, extra1
        // and extra2 are not used, and each SAP-backed type returns GCC_ERROR_INVALID_STATE when
        // no SAP is attached. Unknown types are logged and return 0.
        switch (config_type) {
            case GCC_Ape_Config_Type_Get_Buffer_Size:
                if(mcs_user_sap != null)
                {
                    return mcs_user_sap.config(MCS_User_Config_Type_Get_Buffer_Size, value);
                }
                else{
                    return GCC_ERROR_INVALID_STATE;
                }
            case GCC_Ape_Config_Type_Set_NBR_Record_Flag:
                if(mcs_user_sap == null)
                {
                    return GCC_ERROR_INVALID_STATE;
                }
                return mcs_user_sap.config(MCS_User_Config_Type_Set_NBR_Record_Flag, value);
            case GCC_APE_Config_Type_Get_ASOverflow_Status:
                if(null == mcs_user_sap)
                {
                    return GCC_ERROR_INVALID_STATE;
                }
                return mcs_user_sap.config(MCS_User_Config_Type_Get_ASOverflow_Status, value);
            case GCC_APE_Config_Type_Need_AS_PDU_Ack_For_This_Senddata:
                if(null == mcs_user_sap)
                {
                    return GCC_ERROR_INVALID_STATE;
                }
                return mcs_user_sap.config(MCS_User_Config_Type_Need_AS_PDU_Ack_For_This_Senddata, value);
            default:
                log.trace("ape config3 default config="+config_type, 0);
                break ;
        }
        return 0;
    }

    public int namehandle_allocate_request(short number_of_names, NameHandle[] name_list)
    {
        // Runs without the shared lock. The conference registry handles the request, and the
        // answer comes back through on_namehandle_allocate_confirm.
        log.trace("namehandle_allocate_request number_of_handles="+number_of_names, 0);
        if(status != GCC_Ape_Open)
        {
            log.trace("namehandle_allocate_request ERROR: INVALID_STATE."+"number_of_handles="+number_of_names+"status="+status, 0);
            return GCC_ERROR_INVALID_STATE;
        }
        else
        {
            return conference.registry_allocate_namehandle_request(this, number_of_names, name_list);
        }
    }

    public int cache_action_request_ex(
            int user_id,
            int session_key,
            int scope,
            int scope_mask,
            byte is_ss_group,
            int cache_key,
            short cache_key_len,
            byte[] cache_contents,
            int offset,
            int cache_len)
    {
        // Runs without the shared lock. A state failure resets the NBR record flag, as the other
        // send paths do.
        if (status != GCC_Ape_Open) {
            log.trace("cache_action_request_ex ERROR: INVALID_STATE.", 0);
            if (mcs_user_sap != null) {
                mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            }
            return GCC_ERROR_INVALID_STATE;
        } else {
            // A positive offset copies cache_len bytes into a fresh array so the SAP sees offset
            // 0.
            if (offset > 0) {
                byte[] buffer = new byte[cache_len];
                System.arraycopy(
                        cache_contents, offset, buffer, 0, cache_len);

                cache_contents = buffer;
                offset = 0;
            }

            // cache_key_len is clamped to the range 1 to 3: 0 or below becomes 1, 5 becomes 3, and
            // 2 passes unchanged.
            if(cache_key_len <= 0) {
                cache_key_len = 1;
            }
            else if(cache_key_len > 3) {
                cache_key_len = 3;
            }

            int result = mcs_user_sap.cache_action_request_ex(
                    user_id, session_key, scope, scope_mask, is_ss_group, cache_key, cache_key_len,
                    cache_contents, offset, cache_len);

            mcs_user_sap.config(MCS_User_Config_Type_Reset_NBR_Record_Flag, 0);
            return result;
        }
    }

    public int cache_retrieve_request_ex(int rep_table_id, int session_key, byte scope_mask,short cache_key_len)
    {
        // Not locked, and unlike cache_action_request_ex it does not reset the NBR record flag on
        // failure.
        if (status != GCC_Ape_Open) {
            log.trace("cache_retrieve_request_ex ERROR: INVALID_STATE.", 0);
            return GCC_ERROR_INVALID_STATE;
        } else {
            return mcs_user_sap.cache_retrieve_request_ex(rep_table_id, session_key, scope_mask,cache_key_len);
        }
    }

    public int on_cache_set_confirm_ex(int instance_num, int pattern, byte scope_mask, int rep_table_id, short result)
    {
        // The sink must implement ARM_APE_Sink_Ex2: the cast is unconditional and otherwise throws
        // ClassCastException. A null sink skips the call.
        if(status != GCC_Ape_Open)
        {
            log.trace("ignore on_cache_set_confirm_ex: INVALID_STATE.", 0);
            return 0;
        }
        else
        {
            if (arm_ape_sink != null)
            {
                ((ARM_APE_Sink_Ex2)arm_ape_sink).on_cache_action_confirm_ex(instance_num, pattern, scope_mask, rep_table_id, result);
            }
            return 0;
        }
    }

    public int on_cache_retrieve_confirm_ex(int instance_num,
                                            int pattern,
                                            int session_key,
                                            int rep_table_id,
                                            byte scope_mask,
                                            short cach_result_num,
                                            short moretocome,
                                            byte[] cache_contents,
                                            int cache_len )
    {
        // Has the same ARM_APE_Sink_Ex2 requirement; the result count and moretocome pass through
        // unchanged.
        if(status != GCC_Ape_Open)
        {
            log.trace("ignore on_cache_retrieve_confirm_ex: INVALID_STATE.", 0);
            return 0;
        }
        else
        {
            if (arm_ape_sink != null)
            {
                ((ARM_APE_Sink_Ex2)arm_ape_sink).on_cache_retrieve_confirm_ex(instance_num,
                        pattern, session_key, rep_table_id, scope_mask, cach_result_num, moretocome,
                        cache_contents, cache_len );
            }

            return 0;
        }
    }
    int on_namehandle_allocate_confirm(
            short number_of_names,
            NameHandle[] object_handle_list,
            short result)
    {
        // Package-private, with the same ARM_APE_Sink_Ex2 requirement as the other extended
        // confirms.
        log.trace("on_namehandle_allocate_confirm number_of_handles="+number_of_names, 0);

        if(status != GCC_Ape_Open){
            log.trace("Ape ignore on_namehandle_allocate_confirm: INVALID_STATE.", 0);
            return 0;}
        else
        {
            if (arm_ape_sink != null)
            {
                ((ARM_APE_Sink_Ex2)arm_ape_sink).on_namehandle_allocate_confirm(number_of_names,object_handle_list,result);
            }
            return 0;
        }
    }




    /*----------------------------------------------------------------------*/

    private void DumpMsg(String str){
        // Tags each line with the runtime class name, so a subclass logs under its own name.
        log.trace("["+this.getClass().getName()+"]"+ " "+str, 1);
    }

    /* GCC_Ape::ape_handle_as_pdu_senddata_ack
     *
     * function:	forwards a send-data ack to the sink as misc message 23
     * para:		int channel_id, the id of sending data indication
     *			int resource_id, the resource id
     * return value:
     *				0				success
     *
     */
    public int ape_handle_as_pdu_senddata_ack(int channel_id, int resource_id)
    {
        // Packs channel_id and then resource_id as two ints into an 8-byte buffer, in
        // CByteStream's byte order. Any exception from the cast or the callback is caught and
        // logged, including the ClassCastException for a sink lacking ARM_APE_Sink_Ex_3. The
        // method returns 0 in every case.
        byte[] data = new byte[8];
        CByteStream bs = new CByteStream(data, 0);
        bs.writeInt(channel_id);
        bs.writeInt(resource_id);
        if(null != arm_ape_sink)
        {
            try{
                ((ARM_APE_Sink_Ex_3) arm_ape_sink).on_misc_msg_indication(
                        GCC_MISC_MSG_TYPE_AS_PDU_SENDDATA_ACK, data, 0, 8);
            }catch (Exception e)
            {
                log.trace("ERROR when call back for AS ACK2: "+e, 0);
            }
        }
        return 0;
    }
}
