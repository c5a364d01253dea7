/*
 * Pings every listed meeting server over HTTP and picks the one the client should use for a
 * conference, either to create the meeting or to join it. The constructor splits the server list
 * into primary-local, primary-remote and backup entries. ping() starts one ping thread per entry
 * and polls them, turning each reply into a GCC_Ping_Result. get_best_ping_result() then ranks the
 * usable results by status, round-trip times to the server and onward to a top zone, capacity and
 * server type. The winner is stored in a static map keyed by conference id, where the getter
 * methods read it until Destroy() clears the map.
 */
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class jmeetingping
{

    /**
     * Result codes are read from the <result> tag of a ping reply; PING_RESULT_ERROR also covers a
     * missing or non-numeric tag, because getInt falls back to it.
     */
    public static final int PING_RESULT_ERROR                   = -1;
    public static final int PING_RESULT_SUCCESSFUL              = 0;
    public static final int PING_RESULT_CONFERENCE_NOT_EXIST    = 1;
    public static final int PING_RESULT_CONFERENCE_ALREADY_EXIST= 2;
    public static final int PING_RESULT_CONFERENCE_NOT_AVAILABLE= 3;
    public static final int PING_RESULT_CONFERENCE_LOCKED       = 4;
    public static final int PING_RESULT_NO_SERVER_AVAILABLE     = 5; 
    public static final int PING_RESULT_TIME_OUT                = 6;
    public static final int PING_RESULT_UNKNOWN                 = 7;
    public static final int PING_RESULT_SERVER_NOT_READY        = 8;
    public static final int PING_RESULT_CONFERENCE_NOT_READY    = 9;
    public static final int PING_RESULT_CONFERENCE_CLOSED_NO_USERS   = 10;

    /**
     * Both primary kinds include bit 0x01 and the backup type does not, so "server_type &
     * SERVER_TYPE_PRIMARY" is nonzero exactly for 0x03 and 0x05 entries.
     */
    private static final int SERVER_TYPE_PRIMARY                = 0x01 ;
    private static final int SERVER_TYPE_PRIMARY_LOCAL          = 0x03 ;  
    private static final int SERVER_TYPE_PRIMARY_REMOTE         = 0x05 ;  
    private static final int SERVER_TYPE_BACKUP                 = 0x10 ;  
    /**
     * Used twice: as the per-thread timeout handed to each ping thread, and as the overall bound
     * on ping()'s polling loop.
     */
    private static final long TIMEOUT                           = 30*1000;//ms
    /**
     * Capacity margin in compare_ping_result: a top-CB or occupied server gets its bonus only
     * while the other server's available capacity is less than this much higher.
     */
    private static final int TOP_NODE_ROUND_ROBIN_LOAD          = 0x96;
    /**
     * Sentinel for an unknown or unreachable round-trip time; best_RTT_to_top_zone starts here and
     * is only lowered by a real, non-negative measurement.
     */
    private static final int MAX_RTT                            = 999999;

    private String        m_serverAddress = null;
    private String        m_confName      = null;
    private int           m_confId        = 0;
    private String        m_meetingKey    = null;
    private int           m_siteId        = 0;
    private int           m_userId        = 0;
    private int           m_estNum        = 0;    
	private byte          m_secure        = 0;
    private boolean       m_createPing      = false;

    /**
     * Ping_Item entries built by prepareMZM; ping() replaces each answered entry with null so the
     * size stays fixed and answers are counted against it.
     */
    private Vector        m_mzmList       = new Vector();
    
    /**
     * Each non-error GCC_Ping_Result gathered by ping(); get_best_ping_result ranks this list and
     * set_best_RTT_to_top_zone scans it for onward paths.
     */
    private Vector        m_result_list   = new Vector();

    public byte[] m_bSPAParam = null;
    public String m_strSPAParam = null;
    public String m_strSPAAddr = null;
    public String m_strSPAIP = null;
    public String m_strSPALocationID = null;
    /**
     * Set while get_best_ping_result sees an EMX result, and reset at the end of that method, so
     * it only lives during one ranking pass.
     */
    boolean       m_bSPAFlag           = false;

    public static  int         CHECKTYPE_FOR_MMP    = 1;
    public static  int         CHECKTYPE_FOR_CB     = 2;
    
    /**
     * Shared across all instances; written only by the getter methods below, so they hold whatever
     * the last getter call stored.
     */
    public static String g_strGatewayAddr = null;
    public static String g_strTopCBAddr   = null;
    public static String g_strLocationID  = null;
        
    // conference id -> GCC_Ping_Result
    // use put/get, be careful multi-thread
    private static Hashtable conf_result_map = new Hashtable();
    /**
     * Site-level ping flags from the provider: bit 2 clear adds "&gdm=1" to the ping URL, and any
     * nonzero value makes compare_RTT ignore the select logic.
     */
    private int m_site_ping_flag = 0;
    /**
     * Site-level select logic string; when present it overrides the SelectLogic that each server
     * reported in its reply.
     */
    private String m_site_select_logic = null;
    
    private static void set_MMP_location_id(int confid, String MMP_location_id)
    {
        log.trace("set_MMP_location_id confid=" + confid + " MMP_location_id=" + MMP_location_id, 0);
        try
        {
            String name=".gdm_" + confid;
            String path=MySystem.GetProductHome();
            if (path != null)
            {
                if (! path.endsWith("/"))
                {
                    path += "/";
                }
            }
            else
            {
                path = "/tmp/";
            }
            path += name;
            log.trace("set_MMP_location_id path=" + path, 0);
            FileOutputStream fos = new FileOutputStream(path);
            String info="" + MMP_location_id;
            fos.write(CByteStream.toBytes(info));
            fos.close();
        }
        catch(Exception e)
        {
            log.trace("set_MMP_location_id error, e=" + e, 0);
        }
    }
    
    /**
     * Keyed by conference id, so a later result for the same conference replaces the earlier one.
     */
    private static void add_result(GCC_Ping_Result ping_result)
    {
        log.trace("add_result, result=" + ping_result.toString(), 0);
        conf_result_map.put(new Integer(ping_result.m_conference_id), ping_result);
    }
    private static void remove_result(GCC_Ping_Result ping_result)
    {
        log.trace("remove_result, conf_id=" + ping_result.m_conference_id, 0);
        conf_result_map.remove(new Integer(ping_result.m_conference_id));
    }
    /**
     * Returns null when ping() has not stored a result for this conference, or after Destroy()
     * cleared the map.
     */
    public static GCC_Ping_Result get_result(int conf_id)
    {
        log.trace("get_result, conf_id=" + conf_id, 0);
        return (GCC_Ping_Result)conf_result_map.get(new Integer(conf_id));
    }
    
    /**
     * Class constructor
     */
    jmeetingping(String    mzmServerList, String confName, int    conf_id,  String meeting_key,
        int site_id, int    user_id, int est_num, byte	secureValue, boolean createPing)
    {
        DumpMsg("mzmServerList="  + mzmServerList);
        DumpMsg("confName="       + confName);
        DumpMsg("conf_id="        + conf_id);
        DumpMsg("meeting_key="    + meeting_key);
        DumpMsg("site_id="        + site_id);
        DumpMsg("user_id="        + user_id);
        DumpMsg("est_num="        + est_num);
        DumpMsg("secureValue="    + secureValue);
        DumpMsg("createPing="     + createPing);
        // new String(...) throws NullPointerException on null, so both mzmServerList and confName
        // must be non-null.
        m_serverAddress = new String(mzmServerList);
        m_confName      = new String(confName);
        m_confId        = conf_id;
        m_meetingKey    = meeting_key;
        m_siteId        = site_id;
        m_userId        = user_id;
        m_estNum        = est_num;
		m_secure        = secureValue;
        m_createPing      = createPing;
        
        // The server list is fixed at construction; SetSPAParam, if used, must come before ping()
        // because it only changes the URLs that ping() builds.
        prepareMZM();
    }
    public void SetSPAParam(String strSPAParam )
    {
        if(null == strSPAParam)
        {
            return;
        }
        m_strSPAParam = strSPAParam;
        
        log.trace( "<spa>jmeetingping.jmeetingping(), the SPA Parameter is " + m_strSPAParam, 0 );            
        
        // <sslgw_addr></sslgw_addr> 
        // <location_id></location_id> 
        String strBeginTag = "<sslgw_addr>";
        String strEndTag = "</sslgw_addr>";
        String strLocationIDBeginTag = "<location_id>";
        String strLocationIDEndTag = "</location_id>";

        // 1. get the ssl gw addr
        int beginPos = m_strSPAParam.indexOf(strBeginTag, 0);
        // The location id is only looked for when a complete sslgw_addr pair was found, so a
        // string with only a location_id yields neither value.
        if (-1 < beginPos)
        {
            int endPos = m_strSPAParam.indexOf(strEndTag, 0);
            
            if(-1 <endPos)
            {
                int beginIndex = beginPos + strBeginTag.length();
                m_strSPAAddr = m_strSPAParam.substring(beginIndex, endPos);

                // 2. get the location id 
                int locationIDBeginPos = m_strSPAParam.indexOf(strLocationIDBeginTag, 0);
                int locationIDEndPos = m_strSPAParam.indexOf(strLocationIDEndTag, 0);

                // Positions must be above 0, so a location_id tag at the very start of the string
                // is ignored, and the end tag must follow the begin tag.
                if(locationIDBeginPos > 0 
                    && locationIDEndPos  > 0 && locationIDEndPos > locationIDBeginPos )
                {                
                    m_strSPALocationID = m_strSPAParam.substring(
                        locationIDBeginPos + strLocationIDBeginTag.length() , 
                        locationIDEndPos );                
                }
                
            }
        }

        log.trace( "<spa>jmeetingping.jmeetingping(), the ssl gw addr is " + m_strSPAAddr, 0 ); 
        log.trace( "<spa>jmeetingping.jmeetingping(), the SPA location id is " + m_strSPALocationID, 0 ); 
    }

    String content_str = null;

    /**
     * Blocks for up to TIMEOUT ms and returns the chosen result's code,
     * PING_RESULT_NO_SERVER_AVAILABLE, or PING_RESULT_ERROR when nothing usable arrived. On
     * success the result is also stored for the getters. An empty server list returns
     * PING_RESULT_ERROR at once, since the loop condition is false from the start.
     */
    public int ping()
    {
        // Site parameters must be loaded before the URLs are built, because getPingURL reads
        // m_site_ping_flag for the gdm parameter.
        GCC_Provider_Impl.GCC_CONF_PARAM conf_param = GCC_Provider_Impl.get_ping_paras(m_confId);
        if (null != conf_param)
        {
            m_site_ping_flag = conf_param.ping_flags;
            m_site_select_logic = conf_param.ping_select_logic;
        }

        // Each ping thread is kept on its item so the polling loop below can read its reply and
        // RTT.
        for (int i = 0; i < m_mzmList.size(); ++i)
        {
            Ping_Item item = (Ping_Item)m_mzmList.elementAt(i);
            if (item != null)
            {
                String strPingURL = getPingURL( item.getServerIP(), item.getServerType());
                String strLoggingURL = getLoggingURL(item.getServerIP());
                String strDest = "http://" + item.getServerIP() + ":80";
                String strLocationID = null;
                // A location id is only passed when an SPA parameter string was set and it
                // contained a location_id.
                if ( m_strSPAParam != null && m_strSPALocationID != null )
                {
                    strLocationID = m_strSPALocationID;
                }
                JPingThread PingThread = new JPingThread(
                    item.getServerIP(), strDest, strLocationID, strPingURL, strLoggingURL, TIMEOUT, MAX_RTT);
				PingThread.Start();
                item.setPingThread(PingThread);
            }
        }
        long CurrentTime = SystemUtil.GetTickCount();
        int AnsweredServers = 0;
        // The loop ends once every entry has answered, even if no result was usable.
        while(SystemUtil.GetTickCount() - CurrentTime < TIMEOUT && AnsweredServers < m_mzmList.size())
        {
            for (int i = 0; i < m_mzmList.size(); ++i)
            {
                Ping_Item item = (Ping_Item)m_mzmList.elementAt(i);
                if (item != null)
                {
                    JPingThread pThread = item.getPingThread();
                    if (pThread != null)
                    {
						String strContent = pThread.getContent();
						if (strContent != null)
						{
                            // Nulling the slot stops this reply from being counted or parsed again
                            // on the next poll pass.
                            m_mzmList.set(i, null);
							++AnsweredServers;
                        	GCC_Ping_Result ping_result = new GCC_Ping_Result(m_confId, item.getServerType(), item.getServerIP(), pThread.getRTT(), strContent);
                            // The site logic replaces the parsed per-server logic so that every
                            // result is ranked with the same comparer.
                            if (null != m_site_select_logic)
                            {
                                ping_result.set_select_logic(m_site_select_logic);
                            }
                            // An error reply still counts as answered, so the loop can end, but it
                            // never enters the ranking list.
                            if (ping_result.m_result != PING_RESULT_ERROR)
                            {
                                m_result_list.addElement(ping_result);
                                DumpMsg("cb_address:"+ping_result.m_cb_address);
                                DumpMsg("gateway_address:"+ping_result.m_gateway_address);
                                DumpMsg("top_cb_address:"+ping_result.m_top_cb_address);
                                DumpMsg("mzm_address:"+item.getServerIP());
                                DumpMsg("result:"+ping_result.m_result);
                            }
                        }
                    }
                }
            }
            // When every entry has answered, the best result is returned regardless of its status;
            // if none is usable, get_best_ping_result gives null and the loop ends on its
            // condition.
            if (AnsweredServers == m_mzmList.size())
            {
                GCC_Ping_Result best_result = get_best_ping_result();
                if (best_result != null)
                {
                    log.trace("Ping, Get result " + best_result.toString(), 0);

                    if (!best_result.m_is_top_zone && m_createPing && 0 != (best_result.m_server_type & SERVER_TYPE_PRIMARY) && best_result.m_result != PING_RESULT_CONFERENCE_ALREADY_EXIST
                        && best_result.m_best_result_to_top_zone == null)
                    {
                        log.trace("Ping,can't find an available top zone", 0);
                        return PING_RESULT_NO_SERVER_AVAILABLE;
                    }
                    
                    add_result(best_result);
                    return best_result.m_result;
                }
            }
            // After 5 s an early answer is accepted only if CanReturn approves its status.
            // Otherwise the extra 500 ms sleep slows polling to about once every 550 ms until
            // everything answers or TIMEOUT passes.
            if (SystemUtil.GetTickCount() - CurrentTime > 5000)//wait for 5s
            {
                GCC_Ping_Result best_result = get_best_ping_result();
                if (best_result != null && CanReturn(best_result))
                {
                    log.trace("Ping, Get result " + best_result.toString(), 0);
                    
                    if (!best_result.m_is_top_zone && m_createPing && 0 != (best_result.m_server_type & SERVER_TYPE_PRIMARY) 
                        && best_result.m_result != PING_RESULT_CONFERENCE_ALREADY_EXIST
                        && best_result.m_best_result_to_top_zone == null)
                    {
                        log.trace("Ping,can't find an available top zone", 0);
                        return PING_RESULT_NO_SERVER_AVAILABLE;
                    }
                    add_result(best_result);
                    return best_result.m_result;
                }
                else
                {
                    try {Thread.sleep(500);} catch (InterruptedException e) {}
                }
            }
            try {Thread.sleep(50);} catch (InterruptedException e) {}
        }
        // Reached on timeout, or once all entries answered without a usable best result.
        return PING_RESULT_ERROR;
    }
    /**
     * Clears the static map for every conference, not only this instance's. Each stored result's
     * top-zone link is cut first, so no result keeps another result reachable through it.
     */
    public void Destroy()
    {
        if (null != conf_result_map)
        {
            Enumeration it = conf_result_map.keys();
            jmeetingping.GCC_Ping_Result v = null;
            Object key = null;
            while (it.hasMoreElements())
            {
                key = it.nextElement();
                v = (jmeetingping.GCC_Ping_Result)conf_result_map.get(key);
                if (null != v )
                {
                    v.m_best_result_to_top_zone = null;
                }
                
            }
            conf_result_map.clear();
        }
        
    }
    String getPingURL(String strIpAddr, int server_type)
    {
        String strIPBegin = null;
        String strIPEnd = null;
        String strBaseURL = null;

		if( m_strSPAAddr == null )
		{
            if (m_secure == 1)
            {
                strIPBegin = new String ("https://");
                strIPEnd   = new String(":443");
            }
            else
            {
                strIPBegin = new String ("http://");
                strIPEnd   = new String(":80");
            }

			StringBuffer sbPingURL = new StringBuffer();
			sbPingURL.append(strIPBegin);
			sbPingURL.append(strIpAddr);
			sbPingURL.append(strIPEnd);
			strBaseURL = sbPingURL.toString();
		}
		else
		{	
			strBaseURL = m_strSPAAddr;
		}
        StringBuffer sbPingURL = new StringBuffer();

        sbPingURL.append(strBaseURL);
        // Only primary entries are asked to create; backups are always asked to join, even for a
        // new meeting.
        if (m_createPing && 0 != (server_type & SERVER_TYPE_PRIMARY))
        {
            sbPingURL.append("/__ping__?action=create_meeting");
        }
        else
        {
            sbPingURL.append("/__ping__?action=join_meeting");
        }

        // For example, a site flag of 3 has bit 2 set, so no gdm parameter; a flag of 0 or 1 adds
        // it.
        if (2 != (2 & m_site_ping_flag) )
        {
            sbPingURL.append("&gdm=1");
        }
        sbPingURL.append("&site_id=");
        sbPingURL.append(m_siteId);
        sbPingURL.append("&user_id=");
        sbPingURL.append(m_userId);
        sbPingURL.append("&meeting_id=");
        sbPingURL.append(m_confId);
        sbPingURL.append("&meeting_name=");
        // The one-argument encode uses the platform default charset.
        sbPingURL.append(URLEncoder.encode(m_confName));
        sbPingURL.append("&meeting_key=");
        sbPingURL.append(m_meetingKey);
        sbPingURL.append("&est_num=");
        sbPingURL.append(m_estNum);
        sbPingURL.append("&");
        
        return sbPingURL.toString();
    }
    /**
     * Same base rules as getPingURL, but it targets the logging action and carries no est_num or
     * gdm parameters.
     */
    private String getLoggingURL(String strIpAddr)
    {
		String strIPBegin = null;
        String strIPEnd = null;
        String strBaseURL = null;

		if( m_strSPAAddr == null )
		{
            if (m_secure == 1)
            {
                strIPBegin = new String ("https://");
                strIPEnd   = new String(":443");
            }
            else
            {
                strIPBegin = new String ("http://");
                strIPEnd   = new String(":80");
            }

			StringBuffer sbPingURL = new StringBuffer();
			sbPingURL.append(strIPBegin);
			sbPingURL.append(strIpAddr);
			sbPingURL.append(strIPEnd);
			strBaseURL = sbPingURL.toString();
		}
		else
		{	
			strBaseURL = m_strSPAAddr;
		}

    
    
        StringBuffer sbLoggingURL = new StringBuffer();
        sbLoggingURL.append(strBaseURL);
		sbLoggingURL.append("/__logging__?action=ping_round_time");
        sbLoggingURL.append("&site_id=");
        sbLoggingURL.append(m_siteId);
        sbLoggingURL.append("&user_id=");
        sbLoggingURL.append(m_userId);
        sbLoggingURL.append("&meeting_id=");
        sbLoggingURL.append(m_confId);
        sbLoggingURL.append("&meeting_name=");
        sbLoggingURL.append(URLEncoder.encode(m_confName));
        sbLoggingURL.append("&meeting_key=");
        sbLoggingURL.append(m_meetingKey);
        sbLoggingURL.append("&");
        return sbLoggingURL.toString();

    }
    /**
     * Returns the text between the first <para> and the first </para>. For example,
     * "<result>0</result>" with para "result" gives "0". It returns null when either tag is
     * missing or when the value is empty, as in "<result></result>", where the end offset 8 equals
     * the begin offset plus the tag length.
     */
    private String parseContent(String content, String para)
    {
        String beginRef=null;
        String endRef=null;

        if(content==null)
            return null;

        if(para==null)
            return null;

        beginRef=new String("<"+para+">");
        if(beginRef==null)
        {
            DumpMsg("ERROR, Failed to build index string");
            return null;    
        }
        endRef=new String("</"+para+">");
        if(endRef==null)
        {
            DumpMsg("ERROR, Failed to build index string");
            return null;
        }
        int offset_b;
        int offset_e;
        offset_b=content.indexOf(beginRef);
        offset_e=content.indexOf(endRef);
        if(offset_b==-1||offset_e==-1)
        {
            DumpMsg("Couldn't locate the string position");
            return null;
        }
        if(offset_e<=offset_b+beginRef.length())
        {
            DumpMsg("There isn't any content about this para");
            return null;
        }
        return content.substring(offset_b+beginRef.length(),offset_e);
    }

    private String getIPAddr(String watch)
    {
        if(watch==null)
            return null;

        DumpMsg("para watch:"+watch);

        int offset_b;
        int offset_e;
        offset_b=watch.indexOf("//");
        offset_e=watch.indexOf(":",offset_b);

        if(offset_b==-1||offset_e==-1)
        {
            DumpMsg("Couldn't locate the string postion");
            return null;
        }
        if(offset_e<=offset_b+2)
        {
            DumpMsg("There is a wrong position about this para");
            return null;
        }
        return watch.substring(offset_b+2,offset_e);
    }

    private String getProtocol(String watch)
    {
        if(watch==null)
            return null;

        int offset_b;
        offset_b=watch.indexOf("//");

        if(offset_b==-1)
        {
            DumpMsg("Couldn't locate the string postion");
            return null;
        }
        return watch.substring(0,offset_b-1);
    }

    private String getPort(String watch)
    {
        if(watch==null)
            return null;

        int offset_b;
        int offset_e;
        offset_b=watch.indexOf("//");
        offset_e=watch.indexOf(":",offset_b);

        if(offset_b==-1||offset_e==-1)
        {
            DumpMsg("Couldn't locate the string postion");
            return null;
        }
        if(offset_e<=offset_b+2)
        {
            DumpMsg("There is a wrong position about this para");
            return null;
        }
        return watch.substring(offset_e+1,watch.length());
    }
    /**
     * Both a null input and any parse failure give default_value, so callers pick the meaning of a
     * missing tag through the default.
     */
    public static int getInt(String watch, int default_value)
    {
        if(watch==null)
            return default_value;
        int result=default_value;
        try
        {
            result=Integer.parseInt(watch);
        }
        catch (Exception e)
        {
            log.trace("Ping getInt exception para=" + watch + " default_value=" + default_value + " : " + e, 0);
            result=default_value;
        }
        return result;
    }
    /**
     * A list is written before its marker. For example, "a;b[L]c[R]" has [L] at 3 and [R] at 7, so
     * the local part is "a;b". When [R] comes first, the local part is the text between [R] and
     * [L]. With no [L], the text after [R] is taken. With no markers at all, the result is null.
     * Either upper- or lower-case markers are accepted.
     */
    private static String getLocalString(String ins)
    {
        String result=null;
        int offset_l=-1;
        int offset_r=-1;
        offset_l=ins.indexOf("[L]");
        if(offset_l==-1)
            offset_l=ins.indexOf("[l]");
        offset_r=ins.indexOf("[R]");
        if(offset_r==-1)
            offset_r=ins.indexOf("[r]");
        if(offset_l!=-1)
        {
            if(offset_l<offset_r||offset_r==-1)
            {
                result=ins.substring(0,offset_l);
            }
            else
            {
                result=ins.substring(offset_r+3,offset_l);
            }
        }
        else
        {
            if(offset_r!=-1)
            {
                result=ins.substring(offset_r+3,ins.length());
            }
            else
                result=null;
        }
        return result;
    }
    /**
     * The mirror of getLocalString, except that a string with no markers is returned whole.
     * Unmarked lists therefore become remote entries, and "a;b[L]c[R]" yields "c".
     */
    private static String getRemoteString(String ins)
    {
        String result=null;
        int offset_l=-1;
        int offset_r=-1;
        offset_l=ins.indexOf("[L]");
        if(offset_l==-1)
            offset_l=ins.indexOf("[l]");
        offset_r=ins.indexOf("[R]");
        if(offset_r==-1)
            offset_r=ins.indexOf("[r]");
        if(offset_r!=-1)
        {
            if(offset_r<offset_l||offset_l==-1)
            {
                result=ins.substring(0,offset_r);
            }
            else
            {
                result=ins.substring(offset_l+3,offset_r);
            }
        }
        else
        {
            if(offset_l!=-1)
            {
                result=ins.substring(offset_l+3,ins.length());
            }
            else
                result=ins;
        }
        return result;
    }

    /**
     * Splits on ";". StringTokenizer skips empty tokens, so "x;;y" adds two items and a blank
     * string adds none.
     */
    private void addToList(String strAddrList, int type)
    {
        if (strAddrList == null)
        {
            return;
        }
        if (strAddrList.trim().equals(""))
           return;

        StringTokenizer myToken = new StringTokenizer(strAddrList.trim(),";");
        while (myToken.hasMoreTokens())
        {
            Ping_Item item = new Ping_Item(myToken.nextToken().toString(), type);
            m_mzmList.addElement(item);
        }
    }

    /**
     * The part before the first "|" is the primary list and the rest is the backup list. For
     * example, "p1[L]p2[R]|b1" gives p1 as primary-local, p2 as primary-remote and b1 as backup.
     */
    private boolean prepareMZM()
    {
        if (m_serverAddress == null)
        {
            DumpMsg("prepareMZM, invalid value of m_serverAddress");
            return false;
        }
        String strlocalAddr = null;
        String strRemoteAddr = null;
        String strbackupAddr = null;
    
    
        String strPrimaryAddr ;
        int offset;
                
        offset = m_serverAddress.indexOf("|");
        
        if(offset == -1 )              
            strPrimaryAddr = m_serverAddress;
        else
        {
            strPrimaryAddr = m_serverAddress.substring(0,offset );          
            strbackupAddr = m_serverAddress.substring(offset+1);          
        }          

        if (strPrimaryAddr != null)
        {
            strlocalAddr = getLocalString(strPrimaryAddr);
            strRemoteAddr = getRemoteString(strPrimaryAddr);
            addToList(strlocalAddr, SERVER_TYPE_PRIMARY_LOCAL);
            addToList(strRemoteAddr, SERVER_TYPE_PRIMARY_REMOTE);
        }
        if (strbackupAddr != null)
        {
            strlocalAddr = getLocalString(strbackupAddr);
            strRemoteAddr = getRemoteString(strbackupAddr);
            // Local and remote backup servers get the same type, so the ranking's local and remote
            // bonuses never apply to backups.
            addToList(strlocalAddr, SERVER_TYPE_BACKUP);
            addToList(strRemoteAddr, SERVER_TYPE_BACKUP);
        }
        return true;
    }
    /**
     * Maps a result's status to a rank where smaller is better, with separate tables for creating
     * on a primary and for joining. For example, SUCCESSFUL ranks 40 when creating but 10 when
     * joining, and ALREADY_EXIST ranks 10 when creating. A null result or an unlisted code in join
     * mode ranks 100; an unlisted code in create mode ranks 90.
     */
    int ping_result_2_privilege(GCC_Ping_Result ping_result)
    {
        if (ping_result == null) return 100;
        int privilege_of_ping_result = 100;//UnknownError

        if (m_createPing && 0 != (ping_result.m_server_type & SERVER_TYPE_PRIMARY)) //a new meeting,try to create a meeting on this server
        {
            if (ping_result.m_result == PING_RESULT_SUCCESSFUL)//Successful)
            {
                privilege_of_ping_result = 40;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_LOCKED)//Locked
            {
                privilege_of_ping_result = 20;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_NOT_AVAILABLE)//Not Available
            {
                privilege_of_ping_result = 30;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_ALREADY_EXIST)//Already Exist
            {
                privilege_of_ping_result = 10;
            }
            else if (ping_result.m_result == PING_RESULT_TIME_OUT)//Time Out
            {
                privilege_of_ping_result = 70;
            }
            else if (ping_result.m_result == PING_RESULT_UNKNOWN)//Unknown Error
            {
                privilege_of_ping_result = 70;
            }
            else if (ping_result.m_result == PING_RESULT_NO_SERVER_AVAILABLE)//No Server Available
            {
                privilege_of_ping_result = 50;
            }
            else if (ping_result.m_result == PING_RESULT_SERVER_NOT_READY)//Server Not Ready
            {
                privilege_of_ping_result = 50;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_NOT_EXIST)//Conference Not Exist
            {
                privilege_of_ping_result = 90; 
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_NOT_READY)//Conference Not Ready
            {
                privilege_of_ping_result = 20;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_CLOSED_NO_USERS)//Closed no users
            {
                privilege_of_ping_result = 30;
            }
            else
            {
                privilege_of_ping_result = 90;
            }
        }
        else//try to join a meeting
        {
            // Join-mode table, used for every backup and for all entries when m_createPing is
            // false.
            if (ping_result.m_result == PING_RESULT_SUCCESSFUL)//Successful)
            {
                privilege_of_ping_result = 10;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_LOCKED)//Locked
            {
                privilege_of_ping_result = 20;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_NOT_AVAILABLE)//Not Available
            {
                privilege_of_ping_result = 30;
            }
            else if (ping_result.m_result == PING_RESULT_TIME_OUT)//Time Out
            {
                privilege_of_ping_result = 80;
            }
            else if (ping_result.m_result == PING_RESULT_UNKNOWN)//Unknown error
            {
                privilege_of_ping_result = 80;
            }
            else if (ping_result.m_result == PING_RESULT_NO_SERVER_AVAILABLE)//No Server Available
            {
                privilege_of_ping_result = 60;
            }
            else if (ping_result.m_result == PING_RESULT_SERVER_NOT_READY)//Server Not Ready
            {
                privilege_of_ping_result = 60;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_NOT_EXIST)//Conference Not Exist
            {
                privilege_of_ping_result = 60;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_NOT_READY)//Conference Not Ready
            {
                privilege_of_ping_result = 20;
            }
            else if (ping_result.m_result == PING_RESULT_CONFERENCE_CLOSED_NO_USERS)//Closed no users
            {
                privilege_of_ping_result = 50;
            }
        }
        return privilege_of_ping_result;
    }
    /**
     * Sets m_best_RTT_to_top_zone, and in create mode m_best_result_to_top_zone, from this
     * result's per-zone RTT table and the other results gathered so far. It runs again on every
     * ranking pass, so values can improve as more replies arrive.
     */
    void set_best_RTT_to_top_zone(GCC_Ping_Result ping_result)
    {
        if (ping_result == null) 
        {
            log.trace("set_best_RTT_to_top_zone, ping_result == null", 0);
            return;
        }
        
        // Reset first so a link from an earlier pass cannot survive when no candidate qualifies
        // now; in join mode the link always stays null.
        ping_result.m_best_result_to_top_zone = null;
        if (m_createPing && 0 != (ping_result.m_server_type & SERVER_TYPE_PRIMARY)
            && ping_result.m_result != PING_RESULT_CONFERENCE_ALREADY_EXIST)
        {
            if(ping_result.m_is_top_zone)
            {
                ping_result.m_best_RTT_to_top_zone = 0;
            }
            else
            {
                ping_result.m_best_RTT_to_top_zone = MAX_RTT;
                int rtt = 0;
                for (int i = 0; i < m_result_list.size(); ++i)
                {        
                    GCC_Ping_Result temp_result = (GCC_Ping_Result) m_result_list.elementAt(i);
                    if (temp_result != null && ping_result != temp_result)
                    {
                        log.trace("ping_result2 m_cb_address:" + temp_result.m_cb_address + ",m_gateway_address:" + temp_result.m_gateway_address, 0);
                        // A candidate counts if it is itself not a top zone or reported a CB or
                        // gateway address. Its zone id is looked up in this result's RTT table,
                        // and missing zones give -1 and are skipped. For example, RTTs of 40 and
                        // 25 to two candidates leave 25 and link the second.
                        if (
                            !temp_result.m_is_top_zone || (null != temp_result.m_cb_address && !temp_result.m_cb_address.equals("")) ||
                            (null != temp_result.m_gateway_address && !temp_result.m_gateway_address.equals("")))
                        {
                            rtt = ping_result.get_RTT_to_top_zone(temp_result.m_zone_info.zone_id());
                            if (rtt >= 0 && rtt < ping_result.m_best_RTT_to_top_zone)
                            {
                                ping_result.m_best_RTT_to_top_zone = rtt;
                                ping_result.m_best_result_to_top_zone = temp_result;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Join mode: 0 when the server's own zone is its top zone. Otherwise it takes the
            // table RTT to the first listed result whose zone matches the top zone, or keeps
            // MAX_RTT if none matches or the zone is missing from the table.
            ping_result.m_best_RTT_to_top_zone = MAX_RTT;
            int best_RTT_to_top_zone = MAX_RTT;
            int rtt = 0;
            if (ping_result.m_top_zone_info.zone_id().equals(ping_result.m_zone_info.zone_id()))
                ping_result.m_best_RTT_to_top_zone = 0;
            else
            {
                for (int i = 0; i < m_result_list.size(); ++i)
                {        
                    GCC_Ping_Result temp_result = (GCC_Ping_Result) m_result_list.elementAt(i);
                    if (temp_result != null)
                    {
                        if (ping_result.m_top_zone_info.zone_id().equals(temp_result.m_zone_info.zone_id()))
                        {
                            rtt = ping_result.get_RTT_to_top_zone(temp_result.m_zone_info.zone_id());
                            if (rtt >= 0 && rtt < best_RTT_to_top_zone)
                            {
                                ping_result.m_best_RTT_to_top_zone = rtt;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns 1 when the first result is better, -1 when the second is, and 0 for a tie. The
     * comparer is chosen by element 0 of the first result's select logic, and the following
     * elements are its parameters.
     */
    private int compare_RTT(GCC_Ping_Result ping_result1, GCC_Ping_Result ping_result2) 
    {
        int logic = ping_result1.m_select_logic[0];

        // Any nonzero site flag, for example 2, forces the fixed 50/20/35 limits and ignores the
        // select logic entirely.
        if (0 != m_site_ping_flag)  // not gdm enabled
        {
            return compare_RTT_old(ping_result1, ping_result2, 50, 20, 35);
        }
        log.trace("compare_RTT, GDM enabled", 0);
        if(1 == logic)
        {
            log.trace("compare_RTT, use logic 1", 0);
            return compare_RTT_old(ping_result1, ping_result2, ping_result1.m_select_logic[1], ping_result1.m_select_logic[2], ping_result1.m_select_logic[3]);
        }
        else if(2 == logic)
        {
            log.trace("compare_RTT, use logic 2", 0);
            return compare_RTT_Jian1(ping_result1, ping_result2, ping_result1.m_select_logic[1], ping_result1.m_select_logic[2], ping_result1.m_select_logic[3], ping_result1.m_select_logic[4]);
        }
        else if(3 == logic)
        {
            log.trace("compare_RTT, use logic 3", 0);
            return compare_RTT_Jian2(ping_result1, ping_result2, ping_result1.m_select_logic[1], ping_result1.m_select_logic[2]);
        }
        else if(4 == logic)
        {
            log.trace("compare_RTT, use logic 4", 0);
            return compare_RTT_Yoland(ping_result1, ping_result2, ping_result1.m_select_logic[1], ping_result1.m_select_logic[2], ping_result1.m_select_logic[3]);
        }
        log.trace("compare_RTT, GDM disabled", 0);
        return compare_RTT_old(ping_result1, ping_result2, 50, 20, 35);
    }
    /**
     * Totals are direct RTT plus best RTT to a top zone. Two totals both under RTT_ERR_LIMIT tie.
     * Otherwise a total gap of at least RTT_DIFF_LIMIT_TOTAL percent of the larger total decides.
     * Failing that, when either direct RTT exceeds the limit, a direct gap of at least
     * RTT_DIFF_LIMIT_C2SUB percent decides.
     */
    private int compare_RTT_old(GCC_Ping_Result ping_result1, GCC_Ping_Result ping_result2, int RTT_ERR_LIMIT, int RTT_DIFF_LIMIT_C2SUB, int RTT_DIFF_LIMIT_TOTAL) 
    {
        log.trace("compare_RTT_old RTT_ERR_LIMIT=" + RTT_ERR_LIMIT + ", RTT_DIFF_LIMIT_C2SUB=" + RTT_DIFF_LIMIT_C2SUB + ", RTT_DIFF_LIMIT_TOTAL=" + RTT_DIFF_LIMIT_TOTAL, 0);
        
        if (ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone < RTT_ERR_LIMIT && 
            ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone < RTT_ERR_LIMIT)
        {
            log.trace("compare_RTT_old 0 local", 0);
            return 0;
        }
        int rate = 0;
        // For example, totals 100 and 200 give (200-100)*100/200 = 50, which is at least the
        // default 35, so the first result wins with 1.
        if (ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone > ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone)
        {
            rate = (ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone - (ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone))*100/(ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone);
            if (rate >= RTT_DIFF_LIMIT_TOTAL)
            {
                log.trace("compare_RTT_old 1 rate >= RTT_DIFF_LIMIT, rate=" + rate, 0);
                return 1;
            }
        }
        else
        {
            rate = (ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone - (ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone))*100/(ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone);
            if (rate >= RTT_DIFF_LIMIT_TOTAL)
            {
                log.trace("compare_RTT_old -1 rate >= RTT_DIFF_LIMIT, rate=" + rate, 0);
                return -1;
            }
        }
        rate = 0;
        // The second stage compares direct RTTs only. For example, 60 and 100 give
        // (100-60)*100/100 = 40; at or above the C2SUB limit of 20 the lower RTT wins, and below
        // it the results tie.
        if (ping_result1.m_RTT > RTT_ERR_LIMIT || ping_result2.m_RTT > RTT_ERR_LIMIT)
        {
            if (0 != ping_result2.m_RTT && 0 != ping_result1.m_RTT)
            {
                if (ping_result1.m_RTT >= ping_result2.m_RTT)
                    rate = (ping_result1.m_RTT - ping_result2.m_RTT)*100/ping_result1.m_RTT;
                else
                    rate = (ping_result2.m_RTT - ping_result1.m_RTT)*100/ping_result2.m_RTT;
                if (rate < RTT_DIFF_LIMIT_C2SUB)
                {
                    log.trace("compare_RTT_old 0 rate < RTT_DIFF_LIMIT, rate=" + rate, 0);
                    return 0;
                }
                if (ping_result1.m_RTT > ping_result2.m_RTT)
                {
                    log.trace("compare_RTT_old -1 ping_result1.m_RTT > ping_result2.m_RTT, rate=" + rate, 0);
                    return -1;
                }
                else if (ping_result1.m_RTT < ping_result2.m_RTT)
                {
                    log.trace("compare_RTT_old 1 ping_result1.m_RTT < ping_result2.m_RTT, rate=" + rate, 0);
                    return 1;
                }
                
            }
        }
        log.trace("compare_RTT_old 0", 0);
        return 0;
    }
    /**
     * Select logic 2. Direct RTTs are raised to at least MIN_RTT. A result better on both total
     * and direct RTT wins outright. When the totals and the direct RTTs disagree, a score weighs
     * the total ratio against the direct RTT gap scaled by RATE; below COMP_RESULT_S the
     * better-total side wins, and above COMP_RESULT_L the better-direct side wins.
     */
    private int compare_RTT_Jian1(GCC_Ping_Result ping_result1, GCC_Ping_Result ping_result2, int MIN_RTT, int COMP_RESULT_L, int COMP_RESULT_S, int RATE)
    {
        log.trace("compare_RTT_Jian1 MIN_RTT=" + MIN_RTT + ", COMP_RESULT_L=" + COMP_RESULT_L + ", COMP_RESULT_S=" + COMP_RESULT_S + ", RATE=" + RATE, 0);
        double temp1 = 0;
        double temp2 = 0;
        temp1 = ping_result1.m_RTT;
        temp2 = ping_result2.m_RTT;
        int RTT1 = ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone;
        int RTT2 = ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone;
        if(temp1 < MIN_RTT)
        	temp1 = MIN_RTT;
        if(temp2 < MIN_RTT)
        	temp2 = MIN_RTT;
        if(RTT1 < RTT2 && temp1 < temp2)
            return 1;
        else if(RTT2 < RTT1 && temp2 < temp1)
            return -1;
        if(RTT2 < RTT1)
	{
		// For example, totals 200 and 100, direct 40 and 60, RATE 100:
		// 100*100/200*((60-40)/100/40+1) = 50*1.005 = 50.25, so with COMP_RESULT_S 60 the second
		// result wins with -1.
		temp1 = 100*(double)RTT2/(double)RTT1*((temp2-temp1)/(double)RATE/temp1 + (double)1);
            	if(temp1 < COMP_RESULT_S)
			return -1;
            	else if(temp1 > COMP_RESULT_L)
            	return 1;
	}
        else if(RTT1 < RTT2)
	{
	    temp1 = 100*(double)RTT1/(double)RTT2*((temp1-temp2)/(double)RATE/temp2 + (double)1);
            if(temp1 < COMP_RESULT_S)
		return 1;
            else if(temp1 > COMP_RESULT_L)
		return -1;
	}
        log.trace("compare_RTT_Jian1 0", 0);
        return 0;
    }
    /**
     * Select logic 3. Outright wins are decided as in logic 2. When they conflict, the total gap
     * times 100 is weighed against the direct gap times COMP_RESULT_S and COMP_RESULT_L; there is
     * no RTT floor and no RATE.
     */
    private int compare_RTT_Jian2(GCC_Ping_Result ping_result1, GCC_Ping_Result ping_result2, int COMP_RESULT_L, int COMP_RESULT_S)
    {
        log.trace("compare_RTT_Jian2 COMP_RESULT_L=" + COMP_RESULT_L + ", COMP_RESULT_S=" + COMP_RESULT_S, 0);
        double temp1 = 0;
        double temp2 = 0;
        temp1 = ping_result1.m_RTT;
        temp2 = ping_result2.m_RTT;
        int RTT1 = ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone;
        int RTT2 = ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone;
        if(RTT1 < RTT2 && temp1 < temp2)
            return 1;
        else if(RTT2 < RTT1 && temp2 < temp1)
            return -1;
        if(RTT2 < RTT1)
	{
            	// For example, totals 300 and 200 (10000 after scaling) and direct 50 and 100 (gap
            	// 50). With COMP_RESULT_S 100 the first test fails, since 10000 is not below 5000.
            	// With COMP_RESULT_L 150, 10000 exceeds 7500, so the second result wins with -1.
            	if((double)(RTT1-RTT2)*100 < (temp2-temp1)*COMP_RESULT_S)
			return 1;
            	else if((double)(RTT1-RTT2)*100 > (temp2-temp1)*COMP_RESULT_L)
            		return -1;
	}
        else if(RTT1 < RTT2)
	{
            	if((double)(RTT2-RTT1)*100 < (temp1-temp2)*COMP_RESULT_S)
			return -1;
            	else if((double)(RTT2-RTT1)*100 > (temp1-temp2)*COMP_RESULT_L)
			return 1;
	}
        log.trace("compare_RTT_Jian2 0", 0);
        return 0;
    }
    /**
     * Select logic 4 uses a weighted sum of the direct and total RTT gaps that must pass DIFF_MIN
     * either way. For example, RTT 50 vs 80 and totals 150 vs 120 with rates 2 and 1 give 2*30 +
     * 1*(-30) = 30, so with DIFF_MIN 20 the first result wins with 1.
     */
    private int compare_RTT_Yoland(GCC_Ping_Result ping_result1, GCC_Ping_Result ping_result2, int RTT_RATE, int TOTAL_RATE, int DIFF_MIN)
    {
        log.trace("compare_RTT_Yoland RTT_RATE=" + RTT_RATE + ", TOTAL_RATE=" + TOTAL_RATE + ", DIFF_MIN=" + DIFF_MIN, 0);
        int RTT1 = 0;
        int RTT2 = 0;
        int tRTT1 = 0;
        int tRTT2 = 0;
        int TOTAL_MIN = 0;
        int result = 0;
        RTT1 = ping_result1.m_RTT;
        RTT2 = ping_result2.m_RTT;
        tRTT1 = ping_result1.m_RTT + ping_result1.m_best_RTT_to_top_zone;
        tRTT2 = ping_result2.m_RTT + ping_result2.m_best_RTT_to_top_zone;
        TOTAL_MIN = RTT_RATE*(RTT2 - RTT1) + TOTAL_RATE*(tRTT2 - tRTT1);
        if(TOTAL_MIN < -DIFF_MIN)
            result = -1;
        else if(TOTAL_MIN > DIFF_MIN)
            result = 1;
        log.trace("compare_RTT_Yoland " + result, 0);
        return result;
    }

    /**
     * Same sign convention as compare_RTT. Only the CB check gates on status rank first, but the
     * status rank still seeds the adjusted tally below for both check types. The order is: EMX
     * preference, then RTT, then adjusted rank, then top zone when creating, then larger available
     * capacity.
     */
    private int compare_ping_result(GCC_Ping_Result ping_result1, GCC_Ping_Result ping_result2, int checktype)
    {
        int priority1 = ping_result_2_privilege(ping_result1);
        int priority2 = ping_result_2_privilege(ping_result2);
        int ret;
        
        // do check only when checktype equals CHECKTYPE_FOR_CB
        if (checktype == CHECKTYPE_FOR_CB)
        {
            log.trace("compare_ping_result priority1=" + priority1 + " priority2=" + priority2, 0);
            if (priority1 > priority2) //The smaller value, the higher priority
                return -1;
            else if (priority1 < priority2) 
                return 1;
        }
        
        // An EMX result beats a non-EMX one unless its RTT is over 50 and more than five times the
        // other's. For example, 60 against 10 loses, while 60 against 15 wins.
        if (ping_result1.m_is_emx_zone && !ping_result2.m_is_emx_zone) // an EMX server
        {
            if (ping_result1.m_RTT > 50 && ping_result1.m_RTT > ping_result2.m_RTT*5)
            {
                return -1;
            }
            return 1;
        }
        if (!ping_result1.m_is_emx_zone && ping_result2.m_is_emx_zone) // an EMX server
        {
            if (ping_result2.m_RTT > 50 && ping_result2.m_RTT > ping_result1.m_RTT*5)
            {
                return 1;
            }
            return -1;
        }
        
        ret = compare_RTT(ping_result1, ping_result2);
        log.trace("compare_ping_result ret=" + ret, 0);
        if (ret != 0)
        {
            return ret;
        }
        // Bonuses lower a rank, which makes the result better. For example, base 10 with top CB
        // (-2) and primary local (-5) gives 3, which beats base 10 as primary remote (-4), giving
        // 6.
        if (ping_result1.m_is_top_cb && ping_result2.m_cb_availcap - ping_result1.m_cb_availcap < TOP_NODE_ROUND_ROBIN_LOAD)
        {
            priority1 -= 2;
        }
        if (ping_result2.m_is_top_cb && ping_result1.m_cb_availcap - ping_result2.m_cb_availcap < TOP_NODE_ROUND_ROBIN_LOAD)
        {
            priority2 -= 2;
        }
        if (ping_result1.m_attendee_count > 0 && ping_result2.m_cb_availcap - ping_result1.m_cb_availcap < TOP_NODE_ROUND_ROBIN_LOAD)
        {
            --priority1;
        }
        if (ping_result2.m_attendee_count > 0 && ping_result1.m_cb_availcap - ping_result2.m_cb_availcap < TOP_NODE_ROUND_ROBIN_LOAD)
        {
            --priority2;
        }
        // EMX results get the local bonus whatever their server type, and backups get neither
        // bonus.
        if (ping_result1.m_server_type == SERVER_TYPE_PRIMARY_LOCAL || ping_result1.m_is_emx_zone)
        {
            priority1 -= 5;
        }
        else if (ping_result1.m_server_type == SERVER_TYPE_PRIMARY_REMOTE)
        {
            priority1 -= 4;
        }
        if (ping_result2.m_server_type == SERVER_TYPE_PRIMARY_LOCAL || ping_result2.m_is_emx_zone)
        {
            priority2 -= 5;
        }
        else if (ping_result2.m_server_type == SERVER_TYPE_PRIMARY_REMOTE)
        {
            priority2 -= 4;
        }
        
        priority1 -= ping_result1.m_additional_priority;
        priority2 -= ping_result2.m_additional_priority;
        
        log.trace("compare_ping_result 2 priority1=" + priority1 + " priority2=" + priority2, 0);
        // Smaller adjusted rank wins; additional_priority comes straight from the server's reply
        // and is subtracted as-is.
        if(priority1 > priority2)//The less the value, the higher priority is
            return -1;
        else if (priority1 < priority2)
            return 1;
        // Top-zone preference applies only when creating, and only once ranks tie.
        if (m_createPing && ping_result1.m_is_top_zone && !ping_result2.m_is_top_zone)
        {
            log.trace("ping_result1.m_is_top_zone=" + ping_result1.m_is_top_zone, 0);
            return 1;
        }
        if (m_createPing && !ping_result1.m_is_top_zone && ping_result2.m_is_top_zone)
        {
            log.trace("ping_result2.m_is_top_zone=" + ping_result2.m_is_top_zone, 0);
            return -1;
        }
        
        // The last tie-breaker is more available capacity. Equal capacity returns 0, which keeps
        // the earlier result in the ranking scan.
        if(ping_result1.m_cb_availcap > ping_result2.m_cb_availcap)
            return 1;
        else if (ping_result1.m_cb_availcap < ping_result2.m_cb_availcap)
            return -1;
        return 0;
    }
    /**
     * Scans the results in arrival order and keeps two winners: one by the CB check and one by the
     * MMP check. The MMP winner's location id is copied into the CB winner when any result was
     * EMX, which changes that stored result. It returns null for an empty list, or when the
     * create-mode winner has no top-zone link.
     */
    GCC_Ping_Result get_best_ping_result()
    {
        if (m_result_list.size() == 0)
        {    
            return null;
        }
        
        GCC_Ping_Result result0 = (GCC_Ping_Result) m_result_list.elementAt(0);
        GCC_Ping_Result best_result2mmp =result0;
        //If there exists an emx server before finishing parsing the result of ping
        if(result0.m_is_emx_zone)
        {
                // Setting the flag here and in the loop makes the location-id copy depend on any
                // result being EMX, not only the winner.
                m_bSPAFlag = true;
        }

        // 1. to find the best server for connecting
        set_best_RTT_to_top_zone(result0);
        log.trace("result0=" + result0.toString(), 0);
        GCC_Ping_Result ping_result = null;    
        GCC_Ping_Result best_result = result0;

        for (int i = 1; i < m_result_list.size(); ++i)
        {
            ping_result = (GCC_Ping_Result) m_result_list.elementAt(i);

            // if there exists an emx servere before 
            if(ping_result.m_is_emx_zone)
            {
                m_bSPAFlag = true;
            }

            set_best_RTT_to_top_zone(ping_result);
            log.trace("result" + i + "=" + ping_result.toString(), 0);
            // Replaces the current best only when the newcomer is strictly better, so ties keep
            // the earlier result.
            if (compare_ping_result(best_result, ping_result, CHECKTYPE_FOR_CB) < 0)
            {
                best_result = ping_result;
                log.trace("------select result" + i, 0);
            }

            //find the mmp location id to connect to mcu
            if(compare_ping_result(best_result2mmp, ping_result, CHECKTYPE_FOR_MMP) < 0)
            {
                // The MMP check skips the status gate, so its winner can differ from best_result
                // when statuses differ.
                best_result2mmp = ping_result;
            }            
        }

        // set the location id
        if(m_bSPAFlag)
        {
            // When no EMX result was seen, best_result keeps its own MMP location id.
            log.trace("<***>is spa flag, the id is " + best_result2mmp.m_MMP_location_id, 0);
            best_result.m_MMP_location_id = best_result2mmp.m_MMP_location_id;
        }

        // Cleared for the next call, because ping() can rank the list many times while waiting.
        m_bSPAFlag = false;
        
        // A non-top-zone primary picked for creation needs a linked top-zone result; without one
        // there is no usable answer.
        if (!best_result.m_is_top_zone && m_createPing && 0 != (best_result.m_server_type & SERVER_TYPE_PRIMARY) && best_result.m_result != PING_RESULT_CONFERENCE_ALREADY_EXIST
                       && best_result.m_best_result_to_top_zone == null)
        {
            log.trace("get_best_ping_result PING_RESULT_NO_SERVER_AVAILABLE", 0);
            return null;
        }
        
        return best_result;
    }
    /**
     * Decides whether ping() may stop early after 5 s. SUCCESSFUL always qualifies; the
     * not-available, not-ready, closed and already-exist statuses qualify only when creating on a
     * primary.
     */
    private boolean CanReturn(GCC_Ping_Result ping_result)
    {
        if (ping_result == null) return false;
        boolean bReturn = false;
        if (ping_result.m_result == PING_RESULT_SUCCESSFUL)//Successful)
        {
            bReturn = true;
        }
        else if (ping_result.m_result == PING_RESULT_CONFERENCE_NOT_AVAILABLE||
                 ping_result.m_result == PING_RESULT_CONFERENCE_NOT_READY||
                 ping_result.m_result == PING_RESULT_CONFERENCE_CLOSED_NO_USERS||
                 ping_result.m_result == PING_RESULT_CONFERENCE_ALREADY_EXIST)//Not Available
        {
            if (m_createPing && 0 != (ping_result.m_server_type & SERVER_TYPE_PRIMARY))
            {
                bReturn = true;
            }
        }
        
        if(bReturn)
            log.trace("jmeetingping CanReturn, ping_result=" + ping_result.m_result, 0);
        
        return bReturn;
    }
    
    /**
     * Returns "" when no result is stored for this conference, and otherwise the stored CB host,
     * which may itself be null if its tag was missing.
     */
    public String getCBAddr()
    {
        String strAddr="";
        GCC_Ping_Result ping_result = get_result(m_confId);
        if (ping_result!=null)
        {
            strAddr=ping_result.m_cb_address;
        }
        return strAddr;
    }

    /**
     * Unlike the no-argument form, this looks up any conference and leaves g_strLocationID
     * unchanged.
     */
    public String getMMPLocationID(int confid)
    {
        String strID="";
        GCC_Ping_Result ping_result = get_result(confid);
        if(ping_result!=null)
        {
            log.trace("<***>getMMPLocationID() the id is " + ping_result.m_MMP_location_id, 0);
            strID = ping_result.m_MMP_location_id;
        }
        return strID;
    }

    /**
     * Also stores the id in g_strLocationID; with no stored result both the return value and the
     * global are left as they were, and "" is returned.
     */
    public String getMMPLocationID()
    {
        String strID="";
        GCC_Ping_Result ping_result = get_result(m_confId);
        if(ping_result!=null)
        {
            log.trace("<***>getMMPLocationID() the id is " + ping_result.m_MMP_location_id, 0);
            g_strLocationID = ping_result.m_MMP_location_id;
            log.trace("<spa> jmeetingping.g_strLocationID is " + g_strLocationID, 0);
            strID = ping_result.m_MMP_location_id;
        }
        return strID;
    }
    
    /**
     * Also stores the top CB host in g_strTopCBAddr, or "" when no result exists.
     */
    public String getTopCBAddr()
    {
        String strAddr="";
        GCC_Ping_Result ping_result = get_result(m_confId);
        if (ping_result!=null)
        {
            g_strTopCBAddr = ping_result.m_top_cb_address;
            log.trace("<spa> jmeetingping.g_strTopCBAddr is  " + g_strTopCBAddr, 0);
            strAddr=ping_result.m_top_cb_address;
            return strAddr;
        }
        g_strTopCBAddr = "";
        log.trace("<spa> jmeetingping.g_strTopCBAddr is empty", 0);
        return strAddr;
    }
    
    public String getCGAddr()
    {
        String strAddr="";
        GCC_Ping_Result ping_result = get_result(m_confId);
        if (ping_result!=null)
        {
            g_strGatewayAddr = ping_result.m_GWProtocol+"://"+ping_result.m_gateway_address+":"+ping_result.m_GWPort;
            log.trace("<spa> jmeetingping.g_strGatewayAddr is " + g_strGatewayAddr, 0);

            strAddr=ping_result.m_gateway_address;
            return strAddr;

        }
        g_strGatewayAddr = "";
        log.trace("<spa> jmeetingping.g_strGatewayAddr is empty", 0);
        return strAddr;
    }
    
    /**
     * True only when this instance was built for creation and the stored winner is a primary
     * server.
     */
    public boolean getCreate()
    {
        GCC_Ping_Result ping_result = get_result(m_confId);
        if (ping_result!=null)
            return  m_createPing && 0 != (ping_result.m_server_type & SERVER_TYPE_PRIMARY);
        return false;
    }

    /**
     * Inner (non-static) class: its constructor calls the enclosing instance's parsers, so it must
     * be created from a jmeetingping. It holds one server's parsed reply plus the RTT and top-zone
     * link computed during ranking.
     */
    public class GCC_Ping_Result 
    {
        public GCC_Ping_Result (int conf_id, int server_type, String mzm_address, int RTT, String content)
        {
            m_conference_id = conf_id;
            m_server_type = server_type;
            m_MZM_address = mzm_address;
            m_RTT = RTT;
            // Each field is taken from a tag in the reply body; missing tags give null addresses
            // or the getInt defaults.
            String t_result = parseContent(content, "result");
            m_result = getInt(t_result, PING_RESULT_ERROR);
            DumpMsg("t_result:"+m_result);
            m_top_cb_address = getIPAddr(parseContent(content, "top_address"));
            m_gateway_address = getIPAddr(parseContent(content, "gateway_address"));
            m_GWProtocol = getProtocol(parseContent(content,"gateway_address"));
            m_GWPort = getPort(parseContent(content,"gateway_address"));
            m_cb_address = getIPAddr(parseContent(content, "cb_address"));
            m_cb_availcap = getInt(parseContent(content, "svr_avail_cap"), 0);
            m_attendee_count = getInt(parseContent(content, "mtg_attendee_count"), 0);
            // A missing is_top_zone tag defaults to 1, so servers that do not report it count as
            // top zones.
            int t_is_top_zone = getInt(parseContent(content, "is_top_zone"), 1);
            m_is_top_zone = t_is_top_zone != 0;
            t_is_top_zone = getInt(parseContent(content, "is_EMX"), 0);
            m_is_emx_zone = t_is_top_zone != 0;
            m_additional_priority = getInt(parseContent(content, "additional_priority"), 0);
            m_MMP_location_id = parseContent(content, "MMP_location_id");
            String zone_info = parseContent(content, "zone_info");
            // Null tags leave every slot as "".
            m_zone_info.set(zone_info);
            String top_zone_info = parseContent(content, "top_zone_info");
            m_top_zone_info.set(top_zone_info);
            
            // Fills this result's zone-id-to-RTT table, which set_best_RTT_to_top_zone uses for
            // lookups.
            String RTT_to_top_zones = parseContent(content, "RTT_to_top_zones");
            set_RTT_to_top_zone(RTT_to_top_zones);
            // May be overwritten in ping() by the site-level logic string.
            String select_logic = parseContent(content, "SelectLogic");
            set_select_logic(select_logic);
            m_ping_flag = 0;
            parseContent(content, "MeetingGlobalDistributed");
            
            // A server is the top CB only when it reports a non-empty CB host equal to its top
            // host.
            if (m_cb_address == null || m_top_cb_address == null || m_cb_address.length() <= 0 || !m_cb_address.equals(m_top_cb_address))
            {
                m_is_top_cb = false;
            }
            else
            {
                m_is_top_cb = true;
            }
        }
        /**
         * Holds up to three ":"-separated fields in the order domain id, zone id and location id,
         * each defaulting to "".
         */
        class ZoneInfo
        {
            ZoneInfo()
            {
                for (int i = 0; i < infos.length; ++i)
                {
                    infos[i] = "";
                }
            };
            /**
             * For example, "d1:z2:l3" fills all three slots, "d1:z2" leaves the location as "",
             * and fields after the third are ignored.
             */
            public void set(String zone_info)
            {
                log.trace("ZoneInfo::set zone_info=" + zone_info, 0);
                if (zone_info == null) return;
                int start = 0;
                int colon = 0;
                int i = 0;
                while (start >= 0 && colon >= 0 && i < infos.length)
                {
                    colon = zone_info.indexOf(":", start);
                    if (colon != -1)
                    {
                        infos[i] = zone_info.substring(start, colon);
                        start = colon + 1;
                        ++ i;
                    }
                    else // the last one
                    {
                        if (start <= zone_info.length())
                        {
                            infos[i] = zone_info.substring(start);
                        }
                        break;
                    }
                }
            }
            public String domain_id()
            {
                return infos[0];
            };
            public String zone_id()
            {
                return infos[1];
            };
            public String location_id()
            {
                return infos[2];
            };
            public String toString()
            {
                return "domain_id:" + domain_id() + " zone_id:" + zone_id() + " location_id:" + location_id();
            };
            private String infos[] = new String[3];
        };
        /**
         * Parses "zone:rtt" pairs separated by ";". For example, "z1:30;z2:45" stores z1 with 30
         * and z2 with 45. Pairs with an empty key or a negative or non-numeric RTT are skipped,
         * and parsing stops at the first pair without a ":".
         */
        void set_RTT_to_top_zone(String RTT_to_top_zones)
        {
            int start = 0;
            int colon = 0;
            int semicolon = 0;
            String key = "";
            String value = "";
            int rtt = MAX_RTT;
            if (RTT_to_top_zones != null)
            {
                while (start >= 0 && colon >= 0)
                {
                    colon = RTT_to_top_zones.indexOf(":", start);
                    // A colon at index 0 of the whole string means an empty first key, which ends
                    // the parse with nothing stored.
                    if (colon > 0)
                    {
                        key = RTT_to_top_zones.substring(start, colon);
                        start = colon + 1;
                        semicolon = RTT_to_top_zones.indexOf(";", start);
                        if (semicolon > 0)
                        {
                            value = RTT_to_top_zones.substring(start, semicolon);
                            start = semicolon + 1;
                            rtt = getInt(value, -1);
                            if (!"".equals(key) && rtt >= 0)
                                m_RTT_to_top_zone.put(key, new Integer(rtt));
                        }
                        else
                        {
                            if (start <= RTT_to_top_zones.length())
                            {
                                value = RTT_to_top_zones.substring(start);
                                rtt = getInt(value, -1);
                                if (!"".equals(key) && rtt >= 0)
                                    m_RTT_to_top_zone.put(key, new Integer(rtt));
                            }
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
        /**
         * -1 means this zone is absent from the table; callers treat any negative value as
         * unknown.
         */
        int get_RTT_to_top_zone(String zone_id)
        {
            Integer rtt = (Integer) m_RTT_to_top_zone.get(zone_id);
            if (rtt != null)
            {
                return rtt.intValue();
            }
            return -1;
        }
        void set_ping_flag(int flag)
        {
            m_ping_flag = flag;
        }
        /**
         * For example, "2:30:120:80:100" gives logic 2 with MIN_RTT 30, COMP_RESULT_L 120,
         * COMP_RESULT_S 80 and RATE 100, and the remaining slots become 0. Null or blank input
         * leaves all zeros, so logic 0 falls back to the fixed comparer.
         */
        void set_select_logic(String select_logic)
        {
            int i = 0;
            for (i = 0; i < m_select_logic.length; ++ i)
            {
                m_select_logic[i] = 0;
            }
            if(select_logic == null)
            {
                return;
            }
            
            i = 0;
            String strNumber = select_logic.trim();
            if(strNumber.length() > 0)
            {
                StringTokenizer myToken = new  StringTokenizer(strNumber, ":");
                while (myToken.hasMoreTokens())
                {
                    String strCurNumber = myToken.nextToken().toString();
                    // Non-numeric tokens become 0, and at most ten values are kept.
                    m_select_logic[i++] = getInt(strCurNumber, 0);
                    if(i >= m_select_logic.length)
                        break;
                }
            }
        }
        public String toString()
        {
            String ret = "";
            ret += "conference_id=" + m_conference_id + " result="    + m_result +
                " cb_address="      + m_cb_address + " gateway_address=" + m_gateway_address + " top_cb_address=" + m_top_cb_address +
                " cb_availcap="    + m_cb_availcap + " attendee_count="    + m_attendee_count + " server_type=" + m_server_type + " is_top_cb=" + m_is_top_cb +
                " is_top_zone=" + m_is_top_zone + " is_emx_zone=" + m_is_emx_zone + " additional_priority=" + m_additional_priority + " RTT=" + m_RTT;
            
            // The order of the appended zone entries follows the Hashtable's iteration and is not
            // fixed.
            for (Iterator it = m_RTT_to_top_zone.keySet().iterator();it.hasNext();) 
            {
                String zone_id = (String) it.next();
                if (zone_id != null)
                {
                    Integer rtt = (Integer) m_RTT_to_top_zone.get(zone_id);
                    if (null != rtt)
                    {
                        ret += " zone_id:" + zone_id + "rtt=" + rtt;
                    }
                }
            }
            ret += " best_RTT_to_top_zone=" + m_best_RTT_to_top_zone + " zone_info=" + m_zone_info.toString() + " top_zone_info=" + m_top_zone_info.toString() +
                " MMP_location_id=" + m_MMP_location_id + " MZM_address=" + m_MZM_address;
            // The linked result's own link is cut while it prints, so printing goes one level
            // deep, and then put back.
            if (m_best_result_to_top_zone != null)
            {
                GCC_Ping_Result link = m_best_result_to_top_zone.m_best_result_to_top_zone;
                m_best_result_to_top_zone.m_best_result_to_top_zone = null;
                ret += " ---best_result_to_top_zone:" + m_best_result_to_top_zone.toString();
                m_best_result_to_top_zone.m_best_result_to_top_zone = link;
            }
            return ret;
        };
        
        /**
         * Defaults apply when a tag is missing; m_RTT and m_server_type are always overwritten by
         * the constructor.
         */
        int m_conference_id = 0;
        int m_result = PING_RESULT_ERROR;
        String m_cb_address = "";
        String m_gateway_address = "";
        String m_top_cb_address = "";
        String m_GWProtocol = "";
        String m_GWPort = "";
        int m_cb_availcap = 0;
        int m_attendee_count = 0;
        int m_server_type = SERVER_TYPE_PRIMARY_REMOTE;
        boolean m_is_top_cb = false;
        boolean m_is_top_zone = true;
        boolean m_is_emx_zone = false;
        int m_additional_priority = 0;
        Hashtable m_RTT_to_top_zone = new Hashtable();
        int m_RTT = MAX_RTT;
        /**
         * Computed during ranking, not parsed; it is 0 until set_best_RTT_to_top_zone runs.
         */
        int m_best_RTT_to_top_zone = 0;
        ZoneInfo m_zone_info = new ZoneInfo();
        ZoneInfo m_top_zone_info = new ZoneInfo();
        String m_MMP_location_id = "";
        String m_MZM_address = "";
        /**
         * The other result that gives this one its shortest path to a top zone; set only in create
         * mode.
         */
        GCC_Ping_Result m_best_result_to_top_zone = null;
        /**
         * Element 0 selects the comparer and elements 1 to 4 are its parameters.
         */
        int m_select_logic[] = new int[10];
        int m_ping_flag;
    }
	/**
	 * Prefixes each message with the runtime class name.
	 */
	private void DumpMsg(String msg) 
	{
        log.trace( "[" + getClass().getName() + "] " + msg, 0 );
	}
}
