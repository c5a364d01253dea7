/**
 * Carries an int GID, an action byte, a flag byte and an int pending_id, encoded and decoded in
 * that order. The size estimate is a fixed 10 instead of being derived from the fields.
 */
public class GCC_Pdu_LICrq extends GCC_Pdu {

	GCC_Pdu_LICrq() {
		super();
	}

	boolean encode(CByteStream bs) {
		bs.writeInt(GID);
		bs.writeByte(action);
		bs.writeByte(flag);
		bs.writeInt(pending_id);

		return (true);
	}

	boolean decode(CByteStream bs) {
		GID = bs.readInt();
		action = bs.readByte();
		flag = bs.readByte();
		pending_id = bs.readInt();
		return (true);
	}

	short calc_encode_buf_size() {
		return (10);
	}

	int GID = 0;
	byte action = 0;
	byte flag = 0;
	int pending_id = 0;
}
