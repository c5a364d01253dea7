/**
 * Extends the parent layout by appending the maximum meeting duration, maximum attendee count and
 * alert time after the parent's fields. super.encode and super.decode must run first so both ends
 * agree on the order.
 */
public class GCC_Pdu_Lic2 extends GCC_Pdu_Lic
{
    /**
     * Defaults to 40 * 3600 = 144000.
     */
    public int  max_mtg_duration = 40 * 3600;
    public int alert_time;
    public int max_attendee_num = 9999;

    public GCC_Pdu_Lic2()
    {
        alert_time = 5;
    }

    public boolean encode(CByteStream bs)
    {
        super.encode(bs);
        bs.writeInt(max_mtg_duration);
        bs.writeInt(max_attendee_num);
        bs.writeInt(alert_time);
        return true;
    }


    public boolean decode(CByteStream bs)
    {
        super.decode(bs);
        max_mtg_duration = bs.readInt();
        max_attendee_num = bs.readInt();
        alert_time = bs.readInt();
        return true;
    }

    public short calc_encode_buf_size()
    {
        return 32;
    }
};
