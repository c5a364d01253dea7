/**
 * Pairs a name with an int handle; encode and decode move the name as a ZUTF8 string and then the
 * int, in that order. calc_encode_buf_size counts 2 bytes, plus the name's CByteStream.toBytes
 * length, plus 4, so a 3-byte name gives 9 and a null name gives 6.
 */
public class GCC_NamedHandle extends NameHandle {

	GCC_NamedHandle() {
		handle_name = "";
		handle_value = 0;
	};
	
	GCC_NamedHandle(String handle_name, int handle_value) {
		this.handle_name = handle_name;
		this.handle_value =handle_value;
	};

	GCC_NamedHandle(GCC_NamedHandle h) {
		this.handle_name = h.handle_name;
		this.handle_value = h.handle_value;
	}

	String get_name() {
		return handle_name;
	}

	int get_handle() {
		return handle_value;
	}

	void set(String handle_name, int handle_value) {
		this.handle_name = handle_name;
		this.handle_value = handle_value;
	}

	void decode(CByteStream strm) {
		this.handle_name = strm.readStringZUTF8();
		this.handle_value = strm.readInt();
	}
	
	void encode(CByteStream strm) {
		strm.writeStringZUTF8(handle_name);
		strm.writeInt(handle_value);
	}

	public short calc_encode_buf_size() {
		if (this.handle_name != null)
			return (short) (2 + CByteStream.toBytes(this.handle_name).length + 4);
		else
			return 6;
	}
	
}
