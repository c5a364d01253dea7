/*
 * Holds one conference session, identified by an application protocol type and a session id,
 * together with its registered APEs, its resources and one APE sub-roster per MCU node id.
 * Incoming roster PDUs go through handle_aruin, which updates the sender's sub-roster and reports
 * the change to interested APEs. Resource PDUs go through handle_rrsin, which first notifies every
 * APE and then applies add, remove, replace or append actions to resource_list. Node detach
 * removes a whole sub-roster or one node's records. number_of_total_apes is kept as the sum of the
 * sub-roster totals. APEs and sub-rosters are reference counted: the lists take a reference when
 * an entry is added, and the reference is released when it is removed.
 */
import java.util.Vector;

public class GCC_Session
 extends T120_Timer_Object implements ARMMacro
{
    GCC_Conference conference;
    short application_protocol_type;
    int session_id;
    Vector ape_list = new Vector();//for App-List
    Vector resource_list = new Vector();
    /**
     * Sum of every sub-roster's number_of_total_apes; handle_aruin and on_node_detach_indication
     * keep it in step when a sub-roster's total changes or the sub-roster goes away.
     */
    short number_of_total_apes;
    /**
     * At most one GCC_Ape_Sub_Roster per MCU node id, because create_sub_roster is only called
     * after get_sub_roster finds none.
     */
    Vector ape_sub_roster_list = new Vector(); // Roster of APE
    boolean local_create_flag;
    
    GCC_Session(GCC_Conference c, GCC_Session_Key key)
    {
        conference = c;
        application_protocol_type = key.application_protocol_type;
        session_id = key.session_id;
        number_of_total_apes = 0;
        local_create_flag = false;
    }

    // aruin
    void handle_aruin(GCC_Pdu_ARUin aruin)
    {
        // The three list sizes are summed first so the report array is sized exactly; if all three
        // lists are empty the array stays null, the loops below never index it, and APEs still get
        // a report with zero counts.
        short num_of_apes_to_report = 0;
        short num_of_added_apes = 0;
        short num_of_removed_apes = 0;
        GCC_APE_Record[] ape_records_to_report = null;
        GCC_Ape_Sub_Roster sub_roster;
    
        
        num_of_apes_to_report += aruin.added_ape_rec_list.size();
        num_of_apes_to_report += aruin.removed_ape_rec_list.size();
        num_of_apes_to_report += aruin.modified_ape_rec_list.size();
    
        if (num_of_apes_to_report > 0)
        {
            ape_records_to_report = new GCC_APE_Record[num_of_apes_to_report];
        }
    
        // A sub-roster is created the first time a given MCU node reports.
        sub_roster = get_sub_roster(aruin.mcu_node_id);
        if (null == sub_roster)
        {
            sub_roster = create_sub_roster(aruin.mcu_node_id);
        }
    
        // The old sub-roster total is swapped for the reported one, e.g. session total 10, old
        // sub-roster total 4, reported 6 gives 10 - 4 + 6 = 12.
        number_of_total_apes -= sub_roster.number_of_total_apes;
        sub_roster.number_of_total_apes = aruin.num_of_total_local_apes;
        number_of_total_apes += sub_roster.number_of_total_apes;
    
        // Reused as the write index into ape_records_to_report; after the three loops it again
        // equals the number of records filled.
        num_of_apes_to_report = 0;
    
        // Add APEs into sub_roster.
        for (int j = 0; j < aruin.added_ape_rec_list.size(); j++)
        {
            GCC_APE_Record ape_record = (GCC_APE_Record) aruin.added_ape_rec_list.elementAt(j);
            sub_roster.add_ape_record(ape_record);
            ape_records_to_report[num_of_apes_to_report++] = ape_record;
            num_of_added_apes++;
            DumpMsg("aruin:" + application_protocol_type + ": ADD " + ape_record.ape_user_id + ":" + ape_record.node_type);
        }
        aruin.added_ape_rec_list.removeAllElements();
    
        // Remove APEs from sub_roster.
        for (int j = 0; j < aruin.removed_ape_rec_list.size(); j++)
        {
            GCC_APE_Record ape_record = (GCC_APE_Record) aruin.removed_ape_rec_list.elementAt(j);
    
            // A removed record is reported as received and then dropped from the sub-roster by its
            // APE user id.
            ape_records_to_report[num_of_apes_to_report++] = ape_record;
    
            num_of_removed_apes++;
    
            sub_roster.remove_ape_record_by_ape_id(ape_record.ape_user_id);
    
            DumpMsg("aruin:" + application_protocol_type + ":  REMOVE " + ape_record.ape_user_id + ":" + ape_record.node_type);
        }
    
        // Modify APEs in sub_roster.
        for (int j = 0; j < aruin.modified_ape_rec_list.size(); j++)
        {
            GCC_APE_Record ape_record = (GCC_APE_Record) aruin.modified_ape_rec_list.elementAt(j);
    
            ape_records_to_report[num_of_apes_to_report++] = ape_record;
    
            // Here we use a simple remove, then add approach.
            sub_roster.remove_ape_record_by_ape_id(ape_record.ape_user_id);
            sub_roster.add_ape_record(ape_record);
        }
        aruin.modified_ape_rec_list.removeAllElements();
    
        // Only APEs whose need_report_roster_update returns true are told, and all of them receive
        // the same array and counts.
        for (int j = 0; j < ape_list.size(); j++)
        {
            GCC_Ape ape = (GCC_Ape) ape_list.elementAt(j);
            if (ape != null && ape.need_report_roster_update())
            {
                ape.on_applicaiton_roster_report_indication(
                    number_of_total_apes,
		            num_of_apes_to_report,
		            num_of_added_apes,
		            num_of_removed_apes,
		            ape_records_to_report);
            }
        }
    }

    // rrsin
    void handle_rrsin(GCC_Pdu_RRSrq resource_srq)
    {
        // The count is clamped to the array: a null list or a negative count gives 0, and a count
        // of 5 with 3 entries gives 3, so the loops below never index past the end.
        int num_of_resource = resource_srq.num_of_resource;
        if (resource_srq.srur_list == null || num_of_resource < 0)
        {
            num_of_resource = 0;
        }
        else if (num_of_resource > resource_srq.srur_list.length)
        {
            num_of_resource = resource_srq.srur_list.length;
        }

        // APEs are told about the change before resource_list is updated, and they get the clamped
        // count with the PDU's own array.
        for (int j = 0; j < ape_list.size(); j++)
        {
            GCC_Ape ape = (GCC_Ape) ape_list.elementAt(j);
            if (ape != null)
            {
                ape.on_session_parameter_change_indication((short) num_of_resource, resource_srq.srur_list);
            }
        }
    
        // Handle data in resource request
        for (int i = 0; i < num_of_resource; i++)
        {
            // Entries that are null or carry no resource are skipped without a log message.
            if (resource_srq.srur_list[i] == null || resource_srq.srur_list[i].rsc == null)
            {
                continue;
            }
            // Action 0 adds, 1 removes the first resource with the same key, 2 replaces it
            // (remove, then add, so the new one ends up last in the list), and 3 appends parameter
            // bytes to an existing entry.
            switch (resource_srq.srur_list[i].action)
            {
                case 0:
                    add_resource(resource_srq.srur_list[i].rsc);
                    break;
                case 1:
                    remove_resource(resource_srq.srur_list[i].rsc.rsc_key);
                    break;
                case 2:
                    remove_resource(resource_srq.srur_list[i].rsc.rsc_key);
                    add_resource(resource_srq.srur_list[i].rsc);
                    break;
                case 3:
                    append_resource(resource_srq.srur_list[i].rsc);
                    break;
                default:
                    DumpMsg("GCC_Session::handle_rrsin: resource action type unknown");
            }
        }
        // Free memory in resource request
        if (resource_srq.num_of_resource > 0 && resource_srq.srur_list != null)
        {
            for (int i = 0; i < num_of_resource; i++)
            {
                if (resource_srq.srur_list[i] != null)
                {
                    resource_srq.srur_list[i].rsc = null;
                }
                resource_srq.srur_list[i] = null;
            }
            resource_srq.srur_list = null;
            resource_srq.num_of_resource = 0;
        }
    }

    /**
     * A node's sub-roster key keeps the bits above the low 24 and sets the low bits to 1, e.g.
     * 0x05000123 maps to 0x05000001.
     */
    void on_node_detach_indication(short reason, int node_id)
    {
        GCC_Ape_Sub_Roster sub_roster;
    
        if (ARMUtil.IS_MCS_MCU_NODE(node_id))
        {
            // When an MCU detaches, its whole sub-roster is taken out of the list, its total is
            // subtracted, APEs are notified, and the list's reference is released.
            sub_roster = remove_sub_roster((node_id & ~0xffffff) | 1);
            if (null != sub_roster)
            {
                number_of_total_apes -= sub_roster.number_of_total_apes;
                // Notify on_applicaiton_roster_report_indication event.
                sub_roster.notify_ape_roster_remove_report(number_of_total_apes, ape_list);
                sub_roster.release_reference();
                sub_roster = null;
            }
        }
        else if (ARMUtil.IS_MCS_TERMINAL_NODE(node_id))
        {
            sub_roster = get_sub_roster((node_id & ~0xffffff) | 1);
            if (null != sub_roster)
            {
                // When a terminal detaches, only its records inside its MCU's sub-roster are
                // removed; that call returns the new session total.
                number_of_total_apes = sub_roster.remove_ape_record_by_node_id_and_notify(node_id, number_of_total_apes, ape_list);
            }
        }
    }

    short get_num_of_total_ape_records()
    {
        return number_of_total_apes;
    }

    /**
     * True only when both the protocol type and the session id match.
     */
    boolean is_same_session_key(short app_id, int sess_id)
    {
        if (app_id == application_protocol_type && sess_id == session_id)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sends the current contents of every sub-roster to one APE, using the session-wide total; an
     * APE that is null or does not want roster reports gets nothing.
     */
    void notify_ape_roster_update_report(GCC_Ape ape_to_report)
    {
        if (null == ape_to_report || !ape_to_report.need_report_roster_update())
        {
            return;
        }
    
        for (int i = 0; i < ape_sub_roster_list.size(); i++)
        {
            ((GCC_Ape_Sub_Roster) (ape_sub_roster_list.elementAt(i))).notify_ape_roster_update_report(number_of_total_apes, ape_to_report);
        }
    }

    /**
     * Replays every stored resource to one APE, one at a time, each as a one-element update with
     * action 0, which is the add action in handle_rrsin.
     */
    void notify_ape_session_resources(GCC_Ape ape)
    {
        if (ape == null)
            return;
    
        for (int i = 0; i < resource_list.size(); i++)
        {
            GCC_Resource_Update_Record[] update_records = new GCC_Resource_Update_Record[1]; //array，只有一个元素
            update_records[0] = new GCC_Resource_Update_Record();
            update_records[0].rsc = (GCC_Resource) resource_list.elementAt(i);
            update_records[0].action = 0;
            if (update_records!=null && update_records[0].rsc != null)
                ape.on_session_parameter_change_indication((short) 1, update_records);
            update_records[0] = null;
            update_records = null;
        }
    }

    /**
     * Appends without checking for an existing resource with the same key, so duplicate keys can
     * exist; remove_resource then removes only the first of them.
     */
    void add_resource(GCC_Resource resource_to_add)
    {
        DumpMsg("add_resource, type=" + resource_to_add.rsc_key.rsc_type + ", id=" + resource_to_add.rsc_key.rsc_id);
        resource_list.addElement(resource_to_add);
    }

    void remove_resource(GCC_Resource_Key rsc_key)
    {
        GCC_Resource temp_rsc;
    
        for (int i = 0; i < resource_list.size(); i++)
        {
            temp_rsc = (GCC_Resource) resource_list.elementAt(i);
            // The double negation means a match needs both an equal rsc_id and an equal rsc_type.
            if (temp_rsc != null && !(!temp_rsc.rsc_key.rsc_id.equals(rsc_key.rsc_id)
                      || temp_rsc.rsc_key.rsc_type != rsc_key.rsc_type))
            {
                // Only the first match is removed; if nothing matches, the list is left unchanged.
                resource_list.removeElementAt(i);
                return;
            }
        }
        return;

    }

    /**
     * Only a resource already in the list can be extended, and only when its type is
     * GCC_RSC_PARAMETER; a matched entry of another type, or no match at all, leaves the list as
     * it is.
     */
    void append_resource(GCC_Resource resource_to_append)
    {
        GCC_Resource temp_res;
        if (resource_to_append.rsc_key==null)
        {
         DumpMsg("Invalid key value");
        }
        for (int i = 0; i < resource_list.size(); i++)
        {
            temp_res = (GCC_Resource) resource_list.elementAt(i);
            if (temp_res != null && !(temp_res.rsc_key.rsc_id.equals(resource_to_append.rsc_key.rsc_id) == false
                                      || temp_res.rsc_key.rsc_type != resource_to_append.rsc_key.rsc_type))
            {
                if (resource_to_append.rsc_key.rsc_type == GCC_RSC_PARAMETER)
                {
                    // The bytes are joined into a new array, e.g. an existing length of 4 plus an
                    // appended 3 gives 7 bytes, with the old bytes at 0..3 and the new ones at
                    // 4..6.
                    byte[] data = new byte[temp_res.parameter.length + resource_to_append.parameter.length];
                    System.arraycopy(temp_res.parameter.data, 0, data, 0, temp_res.parameter.length);
                    System.arraycopy(resource_to_append.parameter.data, 0, data, temp_res.parameter.length, resource_to_append.parameter.length);
                    temp_res.parameter.length += resource_to_append.parameter.length;
                    temp_res.parameter.data = data;
                }
                return;
            }
        }

    }

    /**
     * Linear search that returns the first resource whose id and type both match; a null key is
     * logged and gives null, as does no match.
     */
    public GCC_Resource get_resource(GCC_Resource_Key key)
    {
        GCC_Resource temp_res;
        if (key==null)
        {
         DumpMsg("Invalid value of key sessionId=" + session_id);
         return null;
        }

        for (int i = 0; i < resource_list.size(); i++)
        {
            temp_res = (GCC_Resource) resource_list.elementAt(i);
            if (temp_res != null && (temp_res.rsc_key.rsc_id.equals(key.rsc_id) != false
                                     && temp_res.rsc_key.rsc_type == key.rsc_type))
            {
                return temp_res;
            }
        }
        return null;
    }

    // init/cleanup Ape
    public void add_ape(GCC_Ape ape)
    {
        // Takes the list's reference before remove_ape drops any earlier entry for the same APE,
        // so the APE is listed once and its count does not reach zero between the two steps.
        if (ape == null)
        {
         DumpMsg("add_ape Invalid ape handle");
         return;
        }
        ape.add_reference();
        remove_ape(ape);
        ape_list.addElement(ape);
    }

    public void remove_ape(GCC_Ape ape)
    {
        GCC_Ape temp_ape;
        if (ape == null)
        {
         DumpMsg("remove_ape Invalid ape handle");
         return;
        }
        // Matches by identity and releases the reference the list held; only the first occurrence
        // is removed.
        for (int i = 0; i < ape_list.size(); i++)
        {
            temp_ape = (GCC_Ape) ape_list.elementAt(i);
            if (temp_ape == ape)
            {
                ape_list.removeElementAt(i);
                temp_ape.release_reference();
                return;
            }
        }
    }

    /**
     * Linear lookup by MCU node id; returns null when the node has no sub-roster yet.
     */
    GCC_Ape_Sub_Roster get_sub_roster(int mcu_node_id)
    {
        GCC_Ape_Sub_Roster temp_roster;
    
        for (int i = 0; i < ape_sub_roster_list.size(); i++)
        {
            temp_roster = (GCC_Ape_Sub_Roster) ape_sub_roster_list.elementAt(i);
            if (temp_roster.mcu_node_id == mcu_node_id)
            {
                return temp_roster;
            }
        }
        return null;
    }

    /**
     * The new sub-roster starts with a reference owned by ape_sub_roster_list.
     */
    GCC_Ape_Sub_Roster create_sub_roster(int mcu_node_id)
    {
        GCC_Ape_Sub_Roster sub_roster = new GCC_Ape_Sub_Roster();
        sub_roster.mcu_node_id = mcu_node_id;
        sub_roster.add_reference();
        ape_sub_roster_list.addElement(sub_roster);
        return sub_roster;

    }

    /**
     * Removes the entry from the list but does not release it; the caller takes over that
     * reference and must release it, as on_node_detach_indication does.
     */
    GCC_Ape_Sub_Roster remove_sub_roster(int mcu_node_id)
    {
        GCC_Ape_Sub_Roster temp_roster;
    
        for (int i = 0; i < ape_sub_roster_list.size(); i++)
        {
            temp_roster = (GCC_Ape_Sub_Roster) ape_sub_roster_list.elementAt(i);
            if (temp_roster.mcu_node_id == mcu_node_id)
            {
                ape_sub_roster_list.removeElementAt(i);
                return temp_roster;
            }
        }
        return null;
    }

    void set_local_create_flag(boolean flag)
    {
        local_create_flag = flag;
    }

    boolean is_local_created()
    {
        return local_create_flag;
    }

    /**
     * Prefixes the runtime class name and logs at trace level 1.
     */
    private void DumpMsg(String s)
    {
        log.trace("[" + getClass().getName() + "] " + s, 1);
    }
}
