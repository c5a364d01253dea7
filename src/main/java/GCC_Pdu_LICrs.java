/**
 * Answers with the action byte, the int pending_id and a short result, in that order in both
 * directions. The size estimate is a fixed 7.
 */
public class GCC_Pdu_LICrs extends GCC_Pdu {

	GCC_Pdu_LICrs() {
		super();
	}

	boolean encode(CByteStream bs) {
		bs.writeByte(action);
		bs.writeInt(pending_id);
		bs.writeShort(result);
		return (true);
	}

	boolean decode(CByteStream bs) {
		action = bs.readByte();
		pending_id = bs.readInt();
		result = bs.readShort();
		return (true);
	}

	short calc_encode_buf_size() {
		return (7);
	}

	byte action = 0;
	int pending_id = 0;
	short result = 0;
}
