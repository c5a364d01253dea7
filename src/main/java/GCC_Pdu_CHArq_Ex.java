/**
 * Adds a GCC_Resource list ahead of the two inherited node IDs. Decode fills resource_list with
 * decode_sr_list and sets num_of_resource from its length, or 0 when it is null. The size is the
 * inherited 32 plus calc_sr_list_encode_size of the list.
 */
class GCC_Pdu_CHArq_Ex extends GCC_Pdu_CHArq {

    short num_of_resource = 0;
    GCC_Resource[] resource_list = null;

    public GCC_Pdu_CHArq_Ex() {
        super();
    }

    // The resource list precedes the base CHArq fields on the wire.
    boolean encode(CByteStream bs) {
        encode_sr_list(bs, num_of_resource, resource_list);
        return (super.encode(bs));
    }

    boolean decode(CByteStream bs) {
        resource_list = decode_sr_list(bs);
        num_of_resource = (short) ((null != resource_list) ? resource_list.length : 0);
        return (super.decode(bs));
    }

    short calc_encode_buf_size() {
        return (short) (super.calc_encode_buf_size() + (calc_sr_list_encode_size(num_of_resource, resource_list)));
    }
}
