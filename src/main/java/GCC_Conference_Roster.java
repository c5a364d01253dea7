/*
 * Maintains the conference-wide node roster as a Vector of per-MCU sub-rosters plus a running node
 * total. handle_cruin merges a roster update into its MCU's sub-roster and reports terminal-node
 * changes to the node controller sink. on_node_detach_indication drops a whole sub-roster when an
 * MCU leaves, or one record when a terminal leaves, and reports that change as well. The total
 * changes by subtracting a sub-roster's old count and adding its new one.
 */
import java.util.Vector;

public class GCC_Conference_Roster extends T120_Timer_Object implements ARMMacro {

	GCC_Conference conference;
	short number_of_total_nodes;
	Vector sub_roster_list;
	
	GCC_Conference_Roster(GCC_Conference conference)
	{
        DumpMsg("GCC_Conference_Roster::GCC_Conference_Roster");
		sub_roster_list = new Vector();
		this.conference = conference;
		number_of_total_nodes = 0;
    }

    void handle_cruin(GCC_Pdu_CRUin cruin, GCC_Node_Controller_SAP_Sink sink)
    {
        DumpMsg("handle_cruin");
        GCC_Node_Record[] node_list;
        
        short total_node_record_number = 0;
        short added_node_record_number = 0;
        short removed_node_record_number = 0;
        node_list = null;
        
        // An array is built only when a sink exists, the conference enrolled for visible roster
        // reports and the update holds records. Otherwise the whole update is ignored, including
        // the sub-roster merge.
        if( sink != null && (conference.get_enroll_flag() & GCC_ENROLL_RECEIVE_VISIBLE_ROSTER_REPORT) != 0 )
        {
            total_node_record_number += (short)cruin.added_node_rec_list.size();
            total_node_record_number += (short)cruin.removed_node_rec_list.size();
            total_node_record_number += (short)cruin.modified_node_rec_list.size();
            if( total_node_record_number > 0 )
                node_list = new GCC_Node_Record[total_node_record_number];
        }
        if( node_list == null ){
            DumpMsg("Invalid node_list");
            return;
        }
		GCC_Confernece_Sub_Roster sub_roster = get_sub_roster(cruin.mcu_node_id);
        if( sub_roster == null )
            sub_roster = create_sub_roster(cruin.mcu_node_id);
        
        // The old sub-roster count leaves the total here, and the update's count is added back
        // after the merge; for example, total 10, old 3 and new 5 gives 12.
        number_of_total_nodes -= sub_roster.number_of_total_nodes;
        
        total_node_record_number = 0;
        GCC_Node_Record temp_node_record = null;
        
        for( int i = 0; i < cruin.added_node_rec_list.size(); i ++)
        {
            temp_node_record = (GCC_Node_Record)cruin.added_node_rec_list.elementAt(i); 
            // Only terminal records enter the report array and the added count, but every record
            // is merged into the sub-roster.
            if( (temp_node_record.node_type & MASK_MCS_NODE_TYPE) == MCS_TERMINAL)
            {
                added_node_record_number ++;
                if( node_list != null )
                    node_list[total_node_record_number++]=temp_node_record;
            }
            
            sub_roster.add_node(temp_node_record);
        }
        
        cruin.added_node_rec_list.removeAllElements();
        
        for( int i = 0; i<cruin.removed_node_rec_list.size(); i++)
        {            
            temp_node_record = (GCC_Node_Record)cruin.removed_node_rec_list.elementAt(i);
            if( (temp_node_record.node_type & MASK_MCS_NODE_TYPE) == MCS_TERMINAL )
            {
                removed_node_record_number ++;
                if( node_list != null )
                    node_list[total_node_record_number++]=temp_node_record;
            }
            sub_roster.remove_node(temp_node_record.node_id);
        }
        
        // A modified record replaces the stored one by removing its node ID and adding it back. It
        // is reported but counted as neither added nor removed.
        for( int i = 0; i < cruin.modified_node_rec_list.size() ; i ++)
        {
            temp_node_record = (GCC_Node_Record)cruin.modified_node_rec_list.elementAt(i);
            
            if( (temp_node_record.node_type & MASK_MCS_NODE_TYPE) == MCS_TERMINAL )
            {
                if( node_list !=null )
                    node_list[total_node_record_number++]=temp_node_record;
            }
            sub_roster.remove_node(temp_node_record.node_id);
            sub_roster.add_node(temp_node_record);
        }
        cruin.modified_node_rec_list.removeAllElements();
                
        sub_roster.number_of_total_nodes = cruin.num_of_total_local_nodes;
        number_of_total_nodes += sub_roster.number_of_total_nodes;
        // The array can be longer than its filled part when non-terminal records were skipped, so
        // total_node_record_number tells the sink how many slots are used.
        if( sink != null && (number_of_total_nodes > 0 ||total_node_record_number > 0)  )
        {
            sink.on_conference_roster_report_indication(conference.get_conference_id(),  number_of_total_nodes, total_node_record_number, added_node_record_number, removed_node_record_number, node_list);

        }

    }
	void on_node_detach_indication(short inc_id, int node_id)
	{
		int mcu_node_id;
		GCC_Confernece_Sub_Roster sub_roster;
		// A sub-roster is keyed by the node's top byte with the low bit set, so node 0x05000000
		// maps to 0x05000001.
		if( ARMUtil.IS_MCS_MCU_NODE(node_id)) {
			mcu_node_id = node_id&0xFF000000|0x000001;
			sub_roster = remove_sub_roster(mcu_node_id);
			// The MCU's count leaves the total before the sink is told, and then the roster
			// releases its reference on the sub-roster.
			if( sub_roster != null ) {
				number_of_total_nodes -= sub_roster.number_of_total_nodes;	
				GCC_Node_Controller_SAP_Sink sink = conference.get_nc_sink();			
				if( sink != null )						
					sub_roster.notify_roster_remove_indicaiton(sink, conference.get_conference_id(), number_of_total_nodes);
				sub_roster.release_reference();
			}
		}
		else if (ARMUtil.IS_MCS_TERMINAL_NODE(node_id)) {
			mcu_node_id = node_id&0xFF000000|0x000001;
			sub_roster = get_sub_roster(mcu_node_id);
			if( sub_roster != null ) {
				// A terminal record is looked up and later removed under node_id|1, so 0x05002000
				// is found as 0x05002001 in sub-roster 0x05000001.
				GCC_Node_Record temp_node_record = sub_roster.get_node(node_id|1);
				GCC_Node_Record [] node_list = new GCC_Node_Record[1];
				 
				if(temp_node_record!= null && node_list!= null) {
					// The total drops by one, and the sink gets a one-record report counted as one
					// removal before the record leaves the sub-roster.
					number_of_total_nodes --;
					GCC_Node_Controller_SAP_Sink sink = conference.get_nc_sink();
					if( sink != null) {
						node_list[0]=temp_node_record;
						sink.on_conference_roster_report_indication(conference.get_conference_id(), number_of_total_nodes, (short)1,(short)0,(short)1,node_list);
					}
					sub_roster.remove_node(node_id|1);
				}
					
			}
		}
		
		
	
	}

	GCC_Confernece_Sub_Roster get_sub_roster(int mcu_node_id)
	{
		 GCC_Confernece_Sub_Roster sub_roster = null;
		 for ( int i = 0 ; i < sub_roster_list.size() ; i ++) {
			 sub_roster = (GCC_Confernece_Sub_Roster)sub_roster_list.elementAt(i);
			 if ( sub_roster.mcu_node_id == mcu_node_id)
			     return sub_roster;
	 } 
	 return null;
		
	}
	/**
	 * This does not check for an existing sub-roster with the same ID, so callers look one up
	 * first, as handle_cruin does.
	 */
	GCC_Confernece_Sub_Roster create_sub_roster(int mcu_node_id)
	{
		GCC_Confernece_Sub_Roster sub_roster = new GCC_Confernece_Sub_Roster();
		sub_roster.add_reference();
		sub_roster.mcu_node_id = mcu_node_id;
		sub_roster_list.addElement(sub_roster);
		
		return sub_roster;
				
		
	}
	/**
	 * The first match is unlinked and returned without releasing its reference;
	 * on_node_detach_indication releases it.
	 */
	GCC_Confernece_Sub_Roster remove_sub_roster(int mcu_node_id)
	{
		GCC_Confernece_Sub_Roster sub_roster = null;
		for ( int i = 0 ; i < sub_roster_list.size() ; i ++) {
			 sub_roster = (GCC_Confernece_Sub_Roster)sub_roster_list.elementAt(i);
			 if ( sub_roster.mcu_node_id == mcu_node_id) {
				 sub_roster_list.removeElementAt(i);
			     return sub_roster;
			 }
		} 
		 return null;
		
	}
	
	short get_num_of_total_nodes( )
	{
		return number_of_total_nodes;
	}
	
    private void DumpMsg(String msg)
    {
        String logStr = "["+this.getClass().getName()+"] "+msg;
        log.trace(logStr, 1);
    }
	

}
