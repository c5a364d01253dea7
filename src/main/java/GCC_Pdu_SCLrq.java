/**
 * Writes protocol type, session id, node id and reason, in that order, with a fixed size estimate
 * of 32. The wire order differs from the order in which the fields are declared, and decode reads
 * in the wire order.
 */
class GCC_Pdu_SCLrq extends GCC_Pdu
{
	int initiator_node_id;
	short application_protocol_type;
	int session_id;
	short reason;

	boolean encode(CByteStream bs)
           {
             bs.writeShort(application_protocol_type);
	     bs.writeInt(session_id);
	     bs.writeInt(initiator_node_id);
             bs.writeShort(reason);
             return true;
           }

	boolean decode(CByteStream bs)
           {
             application_protocol_type = bs.readShort();
             session_id = bs.readInt();
             initiator_node_id = bs.readInt();
             reason = bs.readShort();
             return true;
           }

	short calc_encode_buf_size ()
           {
             return 32;
           }
};
