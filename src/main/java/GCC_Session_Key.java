/**
 * Pairs an application protocol type with a session id; the no-argument form sets both to zero.
 */
public class GCC_Session_Key
{
    short application_protocol_type;
    int session_id;

    public GCC_Session_Key()
    {
        application_protocol_type = 0;
        session_id = 0;
    }
    
    public GCC_Session_Key(short protocol_type, int sess_id)
    {
        application_protocol_type = protocol_type;
        session_id = sess_id;
    }
}
