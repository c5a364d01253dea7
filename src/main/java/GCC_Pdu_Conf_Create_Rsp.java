/**
 * Carries the outcome of a conference creation: a short result, conference_id, sup_node_id and
 * top_node_id, a resource list, and then a length-prefixed user data block written from index 0.
 * Decode reads in the same order and sets num_of_resource and user_data_length from the arrays it
 * reads, or 0 when they are null. The size is 52 plus the list's encoded size plus
 * user_data_length.
 */
public class GCC_Pdu_Conf_Create_Rsp extends GCC_Pdu
		implements ARMMacro {
	short result = 0;
	int conference_id = 0;
	int sup_node_id = 0;
	int top_node_id = 0;
	short num_of_resource = 0;
	GCC_Resource[] resource_list = null;

	byte[] user_data = null;
	int user_data_length = 0;

	GCC_Pdu_Conf_Create_Rsp() {
	}

	boolean encode(CByteStream bs) {
		bs.writeShort(result);
		bs.writeInt(conference_id);
		bs.writeInt(sup_node_id);
		bs.writeInt(top_node_id);
		encode_sr_list(bs, num_of_resource, resource_list);
		bs.writeInt(user_data_length);
		bs.writeBytes(user_data, 0, user_data_length);
		return (true);
	}

	boolean decode(CByteStream bs) {
		result = bs.readShort();
		conference_id = bs.readInt();
		sup_node_id = bs.readInt();
		top_node_id = bs.readInt();

		resource_list = decode_sr_list(bs);
		num_of_resource = (short) ( (null != resource_list) ?
			resource_list.length : 0);
		user_data = bs.readBytes();
		if (null == user_data) {
			user_data_length = 0;
		}
		else {
			user_data_length = user_data.length;
		}
		return true;
	}

	short calc_encode_buf_size() {
		return ( (short) (52 + calc_sr_list_encode_size(num_of_resource,
			resource_list)
					  + user_data_length));
	}
}
