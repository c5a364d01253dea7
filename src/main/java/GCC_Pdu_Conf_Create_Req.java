/**
 * Builds and parses a conference creation request in this order: conference name, key, ID,
 * password and lock flag; then site ID, user ID, user name and password; then a resource list and
 * a length-prefixed user data block. Strings use writeStringZUTF8 and readStringZUTF8. User data
 * is written as user_data_length bytes from user_data_offset, so it may be a slice of a larger
 * array. Decode sets user_data_length and num_of_resource from the arrays it reads, or 0 when they
 * are null. The size is 434 plus the list's encoded size plus user_data_length: 534 for no
 * resources and 100 bytes.
 */
public class GCC_Pdu_Conf_Create_Req extends GCC_Pdu
		implements ARMMacro {

	String conference_name = new String("");

	String conference_key = new String("");

	int conference_id;
	String conference_password;
	boolean conference_is_locked;

	int site_id;

	int user_id;
	String user_name;

	String user_password;

	short num_of_resource;
	GCC_Resource[] resource_list;

	byte[] user_data;
	int user_data_offset;
	int user_data_length;

	GCC_Pdu_Conf_Create_Req() {

		conference_id = 0;
		conference_password = new String("");
		conference_is_locked = false;

		site_id = 0;
		user_id = 0;
		user_name = new String("");
		user_password = new String("");

		num_of_resource = 0;
		resource_list = null;

		user_data = null;
		user_data_offset = 0;
		user_data_length = 0;
	}

	boolean encode(CByteStream bs) {
		bs.writeStringZUTF8(conference_name);
		bs.writeStringZUTF8(conference_key);
		bs.writeInt(conference_id);
		bs.writeStringZUTF8(conference_password);
		bs.writeBooleanZ(conference_is_locked);
		bs.writeInt(site_id);
		bs.writeInt(user_id);
		bs.writeStringZUTF8(user_name);
		bs.writeStringZUTF8(user_password);
		encode_sr_list(bs, num_of_resource, resource_list);

		bs.writeInt(user_data_length);
		bs.writeBytes(user_data, user_data_offset, user_data_length);
		return (true);
	}

	boolean decode(CByteStream bs) {

		conference_name = bs.readStringZUTF8();
		conference_key = bs.readStringZUTF8();
		conference_id = bs.readInt();
		conference_password = bs.readStringZUTF8();
		conference_is_locked = bs.readBooleanZ();
		site_id = bs.readInt();
		user_id = bs.readInt();
		user_name = bs.readStringZUTF8();

		user_password = bs.readStringZUTF8();
		resource_list = decode_sr_list(bs);
		num_of_resource = (short) ((null != resource_list) ?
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
		return ( (short) (434 + calc_sr_list_encode_size(num_of_resource,
			resource_list)
					  + user_data_length));
	}
}
