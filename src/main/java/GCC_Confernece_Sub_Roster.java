/*
 * Keeps a Vector of node records for a conference sub-roster, with add, remove by record or by id,
 * and lookup by id, each done by a linear scan. notify_roster_remove_indicaiton reads that list
 * and hands only the terminal-type records to a sink's roster report. The number_of_total_nodes
 * counter changes only in remove_node(int), never in add_node or remove_node(record).
 */
import java.util.Vector;

public class GCC_Confernece_Sub_Roster extends T120_Object implements ARMMacro {

	int	mcu_node_id;
	short number_of_total_nodes;
	Vector node_map = new Vector();

	public GCC_Confernece_Sub_Roster() {
	}
	
	//notify_roster_remove_indicaiton
	void notify_roster_remove_indicaiton(GCC_Node_Controller_SAP_Sink sink, int conference_id, short conference_total_nodes){
		// An empty roster sends no report at all.
		if (node_map.size() == 0)
			return ;
		
		// Sized to the whole map, so any slot past node_cnt stays null when some nodes are not
		// terminals.
		GCC_Node_Record[] node_list = new GCC_Node_Record[node_map.size()];
		GCC_Node_Record node;
		short node_cnt = 0;
		
		for (int i=0;i<node_map.size();i++) {
			node = (GCC_Node_Record)node_map.elementAt(i);
			
			if ( (node.node_type & MASK_MCS_NODE_TYPE) == MCS_TERMINAL )
			{
				node_list[node_cnt++] = node;
			}
		}
		sink.on_conference_roster_report_indication(conference_id, conference_total_nodes, node_cnt, (short)0, node_cnt, node_list);	
	}
	
	//====================================================================
	//add_node
	//====================================================================
	void add_node(GCC_Node_Record node_rec)
	{
		node_map.addElement(node_rec);
	}

	//====================================================================
	//remove_node
	//====================================================================
	void remove_node(GCC_Node_Record node_rec)
	{
		node_map.removeElement(node_rec);
	}

	//====================================================================
	//remove_node
	//====================================================================
	void remove_node(int node_id)
	{
		// Each matching record is removed and decrements number_of_total_nodes; an id that is not
		// present changes nothing.
		for (int i=0; i<node_map.size(); i++)
		{
			if (((GCC_Node_Record)node_map.elementAt(i)).node_id == node_id) {
				node_map.removeElementAt(i);
				number_of_total_nodes--;	// 2차 클라이언트 대수를 감소시켜준다.
			}
		}
	}

	//====================================================================
	//get_node
	//====================================================================
	GCC_Node_Record get_node(int node_id)
	{
		GCC_Node_Record node_rec;
		for (int i=0; i<node_map.size(); i++)
		{
			node_rec = (GCC_Node_Record)node_map.elementAt(i);
			if (node_rec.node_id == node_id)
				return node_rec;
		}
		return null;
	}
}
