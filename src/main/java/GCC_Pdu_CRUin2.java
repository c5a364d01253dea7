/**
 * Adds one int GID per node record after all the inherited data, as three runs for the added,
 * removed and modified lists in that order. Encode writes element i of each array for every index
 * of the matching list and skips a run whose array is null, so a non-null array must be at least
 * as long as its list. Decode sizes each array to its list after the inherited decode and fills
 * it. The size adds 4 per record: 2 added, 1 removed and 0 modified give the inherited value plus
 * 12.
 */
public class GCC_Pdu_CRUin2 extends GCC_Pdu_CRUin {

	public GCC_Pdu_CRUin2()
	{
		add_GIDs = null;
		remove_GIDs = null;
		modi_GIDs = null;
	}

	void on_mcs_pdu_destroy()	{
		add_GIDs = null;
		remove_GIDs = null;
		modi_GIDs = null;
	}

	boolean encode(CByteStream bs) {
		int i;

		super.encode(bs);

		for(i=0; i<added_node_rec_list.size() && add_GIDs != null; i++) {
			bs.writeInt(add_GIDs[i]);
		}
		for(i=0; i<removed_node_rec_list.size() && remove_GIDs != null;i++) {
			bs.writeInt(remove_GIDs[i]);
		}
		for(i=0; i<modified_node_rec_list.size() && modi_GIDs != null;i++) {
			bs.writeInt(modi_GIDs[i]);
		}
		return true;
	}

	boolean decode(CByteStream bs) {
		int i;

		super.decode(bs);

		add_GIDs = new int[added_node_rec_list.size()];
		for(i=0; i<added_node_rec_list.size() && add_GIDs != null; i++) {
			add_GIDs[i] = bs.readInt();
		}

		remove_GIDs = new int[removed_node_rec_list.size()];
		for(i=0; i<removed_node_rec_list.size() && remove_GIDs != null;i++) {
			remove_GIDs[i] = bs.readInt();
		}
		modi_GIDs = new int[modified_node_rec_list.size()];
		for(i=0; i<modified_node_rec_list.size() && modi_GIDs != null;i++) {
			modi_GIDs[i] = bs.readInt();
		}
		return true;
	}

	short calc_encode_buf_size() {

		return( (short)(super.calc_encode_buf_size()
			+ 4*added_node_rec_list.size()
			+ 4*removed_node_rec_list.size()
			+ 4*modified_node_rec_list.size())
			);
	}

	int		add_GIDs[];
	int		remove_GIDs[];
	int		modi_GIDs[];
}
