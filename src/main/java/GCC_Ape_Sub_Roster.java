/*
 * Keeps one MCU's APE records in a Vector and reports them to GCC_Ape listeners through
 * on_applicaiton_roster_report_indication. Records are added or removed singly, or removed in bulk
 * by the node their user ID masks to. In the bulk case, listeners are told before the records
 * leave the list. Each report passes a freshly built array of record references.
 */
import java.util.Vector;

public class GCC_Ape_Sub_Roster extends T120_Object implements ARMMacro {
	int mcu_node_id;
	short number_of_total_apes;
	Vector ape_map;// list of GCC_APE_Record
	
	GCC_Ape_Sub_Roster()
	{
		ape_map = new Vector();
	}

	/**
	 * This builds an array of every current record, which is null when the list is empty. It sends
	 * the array to the one given APE, with the record count in the second and third count
	 * positions.
	 */
	void notify_ape_roster_update_report(short total_apes, GCC_Ape ape)
	{
		GCC_APE_Record [] ape_list = null;
		if( ape_map.size() > 0 )
			ape_list = new GCC_APE_Record[ape_map.size()];
		
			
			short index = 0;
			GCC_APE_Record temp_ape_record = null;
			 for ( int i = 0 ; i < ape_map.size() ; i ++) {
				 temp_ape_record = (GCC_APE_Record)ape_map.elementAt(i);
				 if ( null != ape_list )
					 ape_list[index ++]=temp_ape_record;
			 } 
		ape.on_applicaiton_roster_report_indication(total_apes,index,index, (short)0, ape_list);
		 
	}
	/**
	 * A null or empty listener list does nothing. Otherwise every listener receives the full
	 * current record array, with its count in the second and fourth positions.
	 */
	void notify_ape_roster_remove_report(short total_apes, Vector ape_list)
	{
		if (null == ape_list || ape_list.size()==0)
			return;

			
		GCC_APE_Record [] all_ape_list = null;
				 
		if( ape_map.size() > 0 )
				all_ape_list = new GCC_APE_Record[ape_map.size()];
				
		short index = 0;
		GCC_APE_Record temp_ape_record = null;
		for ( int i = 0 ; i < ape_map.size() ; i ++) {
				temp_ape_record = (GCC_APE_Record)ape_map.elementAt(i);
				if ( null != all_ape_list )
					all_ape_list[index ++]=temp_ape_record;
		} 
			
		GCC_Ape ape = null;
		for (int i =0;i<ape_list.size();i++){
					ape = (GCC_Ape)ape_list.elementAt(i);
					ape.on_applicaiton_roster_report_indication(total_apes, index, (short)0, index, all_ape_list);
				
		}
				
				
			
		
	}
	/**
	 * Collects every record whose ape_user_id masked with 0xFFFFF000 equals node_id, e.g.
	 * 0x01002007 matches 0x01002000. It notifies all listeners, removes the records and returns
	 * the session's total lowered by their number.
	 */
	short remove_ape_record_by_node_id_and_notify(int node_id, short total_apes, Vector ape_list)
	{
		// collect the records belonging to node_id, notify, then remove them
		GCC_APE_Record [] remove_ape_list = null;
		int anode_id = -1;
		short index = 0;
		if( ape_map.size() > 0 )
			remove_ape_list = new GCC_APE_Record[ape_map.size()];
		
		
			GCC_APE_Record temp_ape_record = null;
			
			 for ( int i = 0 ; i < ape_map.size() ; i ++) {
				 temp_ape_record = (GCC_APE_Record)ape_map.elementAt(i);
				 anode_id =  temp_ape_record.ape_user_id &MASK_TERMINAL_NODE_ID;
				 if ( anode_id == node_id ) {
					if ( null != remove_ape_list )	
						remove_ape_list[index ++]=temp_ape_record;
					
					// The sub-roster's own number_of_total_apes drops together with the caller's
					// total.
					total_apes --;
					number_of_total_apes --;
				 }
			 } 
		
		
		for (int i =0;i<ape_list.size();i++){
			GCC_Ape ape = (GCC_Ape)ape_list.elementAt(i);
			ape.on_applicaiton_roster_report_indication(total_apes, index, (short)0, index, remove_ape_list);
			
		}
		
		
		// Records leave ape_map only after every listener has been notified. Removing them outside
		// the scan keeps the scan's indices valid.
		for (int i =0;i<index;i++) {
			temp_ape_record = remove_ape_list[i]; 
			ape_map.removeElement(temp_ape_record);
		}
		return total_apes;
	}
	void add_ape_record(GCC_APE_Record ape_record)
	{
		      ape_map.addElement(ape_record);
	}
	void remove_ape_record(GCC_APE_Record ape_record)
	{
		   ape_map.removeElement(ape_record);
	}
	/**
	 * Only the first record with a matching user ID is removed, and no report is sent.
	 */
	void remove_ape_record_by_ape_id(int ape_id)
	{
	//no need to notify 
		
		GCC_APE_Record ape_record = null;
		
		for (int i =0;i<ape_map.size();i++){
			ape_record = (GCC_APE_Record)ape_map.elementAt(i);
			if ( ape_record.ape_user_id == ape_id) {
				ape_map.removeElementAt(i);
				break;
			}
		}
	}
	
}
