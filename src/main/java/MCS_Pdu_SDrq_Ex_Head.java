/**
 * Holds the header fields that encode_multi_cs copies into a packed PDU. All fields default to
 * zero or false except segmentation, whose 0xC0 has the top bit set, so encode_head writes the
 * whole lengths and check_sum.
 */
class  MCS_Pdu_SDrq_Ex_Head implements ARMMacro
{
    byte record_option;
    short session_type;
    int session_id;
    boolean uniform;
    int initiator;
    int channel_id;
    short priority;
    byte segmentation;

    MCS_Pdu_SDrq_Ex_Head()
    {
        record_option = 0;
        session_type = (short)0;
        session_id = 0;
        uniform = false;
        initiator = 0;
        channel_id = 0;
        priority = 0;
        segmentation = ((byte)0xC0);
    }
}
