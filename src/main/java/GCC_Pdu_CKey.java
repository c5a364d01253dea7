/**
 * Carries a from and a to node ID, a success byte and, only when success is 0, a length-prefixed
 * message. Encode writes message_length and then the message bytes. Decode reads the bytes with
 * readBytes and sets message_length from the array, or 0 when it is null. When success is nonzero
 * the message fields are neither written nor read. on_mcs_pdu_destroy drops the message. The size
 * is 32 plus message_length, so a 10-byte message gives 42.
 */
public class GCC_Pdu_CKey extends GCC_Pdu {

  int from_node_id;
  int to_node_id;
  byte success;
  int message_length;
  byte[] message;

  public GCC_Pdu_CKey() {
    message_length = 0;
    message = null;
  }

  void on_mcs_pdu_destroy() {
    if ((null != message) && (message_length > 0)) {
      message = null;
      message_length = 0;
    }
  }

  boolean encode(CByteStream bs) {
    bs.writeInt(from_node_id);
    bs.writeInt(to_node_id);
    bs.writeByte(success);
    // the message is only carried when success is 0
    if (0 == success) {
      bs.writeInt(message_length);
      if (message_length > 0) {
        bs.writeBytes(message, 0, message_length);
      }
    }
    return (true);
  }

  boolean decode(CByteStream bs) {
    from_node_id = bs.readInt();
    to_node_id = bs.readInt();
    success = bs.readByte();
    if (0 == success) {
      message = bs.readBytes();
      message_length = (null == message) ? 0 : message.length;
    }
    return true;
  }

  short calc_encode_buf_size() {
    return (short) (32 + message_length);
  }
}
