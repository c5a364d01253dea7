/**
 * Builds and parses a conference join request: conference name, key, ID and password, site and
 * user IDs, user name and top_address. Then comes length-prefixed user data taken from
 * user_data_offset, and last the resource list; the creation request puts these two blocks in the
 * opposite order. Decode follows the same field order and sets user_data_length and
 * num_of_resource from the arrays it reads, or 0 when they are null. The size is 464 plus
 * user_data_length plus the list's encoded size.
 */
public class GCC_Pdu_Conf_Join_Req extends GCC_Pdu
		implements ARMMacro {
	String conference_name = new String("");
	String conference_key = new String("");
	int conference_id = 0;
	String conference_password = new String("");

	String top_address = new String("");

	int site_id = 0;
	int user_id = 0;
	String user_name = new String("");

	short num_of_resource;
	GCC_Resource[] resource_list;
	byte[] user_data = null;
	int user_data_offset = 0;
	int user_data_length = 0;

	public GCC_Pdu_Conf_Join_Req() {
	}

	boolean encode(CByteStream bs) {
		bs.writeStringZUTF8(conference_name);
		bs.writeStringZUTF8(conference_key);
		bs.writeInt(conference_id);
		bs.writeStringZUTF8(conference_password);
		bs.writeInt(site_id);
		bs.writeInt(user_id);
		bs.writeStringZUTF8(user_name);
		bs.writeStringZUTF8(top_address);
		bs.writeInt(user_data_length);
		bs.writeBytes(user_data, user_data_offset, user_data_length);
		encode_sr_list(bs, num_of_resource, resource_list);
		return (true);
	}

	boolean decode(CByteStream bs) {

		conference_name = bs.readString();
		conference_key = bs.readString();
		conference_id = bs.readInt();
		conference_password = bs.readString();
		site_id = bs.readInt();
		user_id = bs.readInt();

		user_name = bs.readString();
		top_address = bs.readString();
		user_data = bs.readBytes();

		if (null == user_data) {
			user_data_length = 0;
		}
		else {
			user_data_length = user_data.length;
		}

		resource_list = decode_sr_list(bs);
		num_of_resource = (short) ( (null != resource_list) ?
			resource_list.length : 0);

		return true;
	}

	short calc_encode_buf_size() {
		return ( (short) (464 + user_data_length + calc_sr_list_encode_size(
			num_of_resource, resource_list)));
	}
}
