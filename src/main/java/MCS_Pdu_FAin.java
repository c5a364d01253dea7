/**
 * Encodes an initiator node, a short node count, that many node ids and four status bytes.
 */
public class MCS_Pdu_FAin extends MCS_Pdu implements ARMMacro{
	
	/* Attributes */
	short number_of_nodes; 
	int[] node_list;
	int initiator_node;
	byte status[];

	
	/* Operations */
	MCS_Pdu_FAin() {
		status = new byte[4];
		number_of_nodes = 0;
		node_list = null;
		initiator_node = 0;
	}


	boolean encode( CByteStream stream){
		stream.writeInt( initiator_node );
		stream.writeShort(number_of_nodes);
		// node_list must hold at least number_of_nodes entries.
		for( short i=0 ; i < number_of_nodes ; i++) {
			stream.writeInt( node_list[i] ) ;
		}
		for ( int i = 0; i < 4; i++) {
			stream.writeByte(status[i]);
		}
		return true;
	}


	boolean decode(CByteStream stream){
		initiator_node = stream.readInt();
		number_of_nodes = stream.readShort();
		// With a count of zero or less, node_list is kept and only the status bytes follow.
		if ( number_of_nodes > 0 ) {
			node_list = new int[number_of_nodes];
			if (node_list == null) {
				stream.skip( number_of_nodes * 4);
				return false;
			}
			for( int i=0 ; i < number_of_nodes ; i++ ) {
				node_list[i]= stream.readInt();
			}
		}
		for ( int i = 0 ; i < 4 ; i++ ) {
			status[i] = stream.readByte();
		}
		return true;
	}


	/**
	 * Adds 4 per node to a base of 32, so three nodes give 44.
	 */
	short calc_encode_buf_size() {
		return((short)(32 + (number_of_nodes * 4)));
	}

}
