/*
 * Runs a node's transport provider, its domains and connections, and a heartbeat timer. A node
 * controller sink must register first: registration creates the CTpProvider, starts the timer,
 * stores the sink and sets is_initiated. domain_create, domain_query, domain_destroy,
 * user_attach_request and both provider requests refuse to run until then. Domains and connections
 * live in two Vectors; each gets add_reference when inserted and close plus release_reference when
 * removed. The notify_* methods forward connection events to the sink, and cleanup tears
 * everything down in a fixed order: domains, connections, provider, then timer.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class MCS_Provider_Impl extends T120_Timer_Object
      implements IATTpProviderSink, ARMMacro, TPMacro {
    /**
     * Created by register_node_controller_application; null before registration and after cleanup,
     * and OnTimer and cleanup test for that.
     */
    CTpProvider tp_provider = null;
    /**
     * A non-null sink marks the node controller as registered, so a second registration is refused
     * until cleanup or destroy clears it.
     */
    MCS_Controller_SAP_Sink controller_sap_sink = null;
    /**
     * MCS_Domain entries, each holding the one reference taken by add_domain until it is removed.
     */
    Vector domain_list = new Vector();
    /**
     * MCS_Connection entries, each holding the one reference taken by add_connection until
     * cleanup_connection or cleanup drops it.
     */
    Vector connection_list = new Vector();
    /**
     * True only after a successful registration; cleanup sets it back to false.
     */
    boolean is_initiated;
    int node_type;
    /**
     * The transport connection most recently created by provider_connect_request; each call
     * overwrites it, and the idle-listener methods act only on this one.
     */
    TP_Connection tp_conn = null;
    /**
     * The timer kind getTimer builds; config can change it only while no timer exists.
     */
    byte m_bTimerType = MCS_TIMERTYPE_THREAD;
    ITimer m_Timer = null;
    /**
     * Public flag set to true before a timer is created and to false in cleanup before the timer
     * is stopped.
     */
    public boolean threadAlive;

    /**
     * Static, so it is shared by every instance; only the calling-address branch of
     * provider_connect_request assigns it, using the parsed host.
     */
    public static String sourceAddress = null;

    MCS_Provider_Impl() {
        DumpMsg("MCS_Provider_Impl");
        m_bTimerType = MCS_TIMERTYPE_THREAD;
        is_initiated = false;
        tp_provider = null;
        controller_sap_sink = null;
        threadAlive = true;
    }

    /**
     * Always returns 0. Because it nulls the sink and clears is_initiated,
     * register_node_controller_application can succeed again afterwards.
     */
    int cleanup() {
        DumpMsg("cleanup");
        // Each loop takes index 0 and removes it before closing it, so the list ends empty; null
        // entries are dropped without a close.
        while (!domain_list.isEmpty())
       {
           MCS_Domain domain = (MCS_Domain) domain_list.elementAt(0);
           domain_list.removeElementAt(0);
           if (domain != null)
           {
               domain.close();
               domain.release_reference();
           }
       }
       while (!connection_list.isEmpty())
       {
           MCS_Connection connection = (MCS_Connection)
                   connection_list.elementAt(0);
           connection_list.removeElementAt(0);
           if (connection != null)
           {
               connection.close();
               connection.release_reference();
           }
       }
       if (tp_provider != null)
       {
           // The provider gets two heartbeats and is then terminated with 0 before the field is
           // dropped.
           tp_provider.heartbeat();
           tp_provider.heartbeat();
           tp_provider.terminate(0);
           tp_provider = null;
       }
       if (m_Timer != null)
       {
           // let the timer thread see threadAlive=false before stopping it
           threadAlive = false;
           try {
               // This blocks the caller for about two seconds; an interrupt cuts the wait short
               // and is ignored, and stop runs only if the timer is still alive.
               Thread.sleep(2000);
           } catch (InterruptedException e) {
           }
           if (m_Timer.isAlive()) {
               m_Timer.stop();
           }
           m_Timer = null;
       }
       controller_sap_sink = null;
       is_initiated = false;
       DumpMsg("cleanup done!. this=" + this);
       return 0;

    }

    /**
     * Sends a heartbeat only while a provider exists, so calls before registration or after
     * cleanup do nothing.
     */
    void OnTimer() {
        if (tp_provider != null)
        {
            tp_provider.heartbeat();
        }
    }

    /**
     * Clears the sink, then runs the full cleanup, then drops this object's own reference, so the
     * object should not be used after this call.
     */
    int destroy() {
        DumpMsg("destroy");
        controller_sap_sink = null;
        cleanup();
        release_reference();
        return 0;
    }

    /**
     * Returns MCS_ERROR_ALREADY_REGISTERED, MCS_ERROR_NO_TRANSPORT_STACKS, 14 when no timer can be
     * built, or 0. The sink and is_initiated are set last, so a failed attempt leaves the node
     * unregistered and the call can be retried.
     */
    public int register_node_controller_application(int node_type_t,
                                             MCS_Controller_SAP_Sink p_sink) {
        DumpMsg("register_node_controller_application");
        if (controller_sap_sink != null)
        {
            DumpMsg("register node controller failed: ALREADY_REGISTERED");
            return MCS_ERROR_ALREADY_REGISTERED;
        }
        tp_provider = ATCreateTpProvider();
        if (tp_provider == null)
        {
            DumpMsg("register node controller failed: NO_TRANSPORT_STACKS");
            return MCS_ERROR_NO_TRANSPORT_STACKS;
        }

        // A timer that already exists is kept and not replaced.
        if (m_Timer == null)
        {
            threadAlive = true;
            m_Timer = getTimer(m_bTimerType);
            if (null == m_Timer)
            {
                log.trace("ERROR: Timer create failed, SDK lose heartbeat!", 0);
                return 14;
            }
            m_Timer.start();
        }

        controller_sap_sink = p_sink;
        is_initiated = true;
        node_type = node_type_t;
        DumpMsg("node controller is registered. node_type=" + node_type_t);
        return 0;
    }

    /**
     * Delegates to the latest transport connection; before any connect request has created one,
     * the listener is silently not added.
     */
    void AddTpIdleListener(TpIdleListener listener, int lTimeSec) {
        if (tp_conn != null)
        {
            tp_conn.AddIdleListener(listener, lTimeSec);
        }
    }

    void RemoveTpIdleListener(TpIdleListener listener) {
        if (tp_conn != null)
        {
            tp_conn.RemoveIdleListener(listener);
        }
    }

    /**
     * Returns the new connection or null. calling_domain must name an existing domain that has no
     * upward connection. The steps are: build the transport address, create tp_conn, attach it,
     * set options, list the connection, run its own connect request, and only then link it to the
     * domain.
     */
    MCS_Connection provider_connect_request(int node_type_t, int calling_domain,
   int called_domain, int capabilities,
   String calling_addr, String called_addr, String address_type,
   MCS_User_Data p_user_data, byte[] option_buffer)
    {
        log.trace(
                "MCS_Provider_Impl::::provide connect request : nodt_type=" +
                node_type_t + ", calling_domain=" + calling_domain +
                ", called_domain=" + called_domain + ", called_addr=" +
                called_addr + ", calling_addr=" + calling_addr, 0);
        if (!is_initiated)
        {
            log.trace(
                    "MCS_Provider_Impl:::provide connect request failed: NOT_INITIALIZED",
                    0);
            return null;
        }

        // Rebuilds the heartbeat timer if none exists, with the same failure handling as
        // registration except that it returns null.
        if (m_Timer == null)
        {
            threadAlive = true;
            m_Timer = getTimer(m_bTimerType);
            if (null == m_Timer)
            {
                log.trace(
                "ERROR: Timer create failed, SDK lose heartbeat! MCS_Connection creation abort!", 0);
                return null;
            }
            m_Timer.start();
        }

        MCS_Domain domain = get_domain(calling_domain);
        if (domain == null)
        {
            log.trace(
                    "MCS_Provider_Impl:::provide connect request failed: NO_SUCH_DOMAIN",
                    0);
            return null;
        }
        // A domain holds at most one upward connection, so a second connect request for the same
        // calling domain is refused.
        if (domain.get_upward_connection() != null)
        {
            log.trace(
                    "MCS_Provider_Impl:::provide connect request failed: DOMAIN_NOT_HIERARCHICAL",
                    0);
            return null;
        }
        // The connection is created before the address is checked; on the early null returns below
        // it is never added to connection_list.
        MCS_Connection connection = new MCS_Connection(this, calling_addr,
  called_addr);

        jTpAddress tp_addr = null;
        int result = 0;

        if (calling_addr != null && calling_addr.length() > 0) {
            tp_addr = Transport_Address_2_IATTpAddress(calling_addr);
            if (tp_addr == null) {
                log.trace(
                        "MCS_Provider_Impl:::provide connect request failed: incorrect format of calling_addr",
                        0);
                return null;
            }
            tp_addr.m_nHttpPort = 0;
            tp_addr.m_nTcpPort = 0;
            if (address_type != null && address_type.length() > 0) {
                tp_addr.m_nType = 2;
            } else {
                tp_addr.m_nType = 0;
            }
            log.trace(
                    "MCS_Provider_Impl:::case 1, passed in local ip=" +
                    tp_addr.m_strAddress, 0);
            sourceAddress = tp_addr.m_strAddress;
            tp_conn = tp_provider.create_connection(tp_addr);
            // A null tp_conn is only logged here; the shared check below rejects it.
            if (tp_conn == null) {
		log.trace("ERROR, Failed to create tp_conn", 0 ); 
	    }
        } else {
            // no calling address given: use the local host address
            tp_addr = new jTpAddress();
            tp_addr.m_bSecure = 0;
            // If the local host cannot be resolved, the exception is ignored and m_strAddress
            // keeps the value jTpAddress starts with.
            try {
                tp_addr.m_strAddress = InetAddress.getLocalHost().
                                       getHostAddress();
            } catch (UnknownHostException ex) {
            }
            tp_addr.m_nHttpPort = 0;
            tp_addr.m_nTcpPort = 0;
            if (address_type != null && address_type.length() > 0) {
                tp_addr.m_nType = 2;
            } else {
                tp_addr.m_nType = 0;
            }
            DumpMsg("case 2, local ip=" + tp_addr.m_strAddress);
            tp_conn = tp_provider.create_connection(tp_addr);
        }
        // result is never changed from 0 above, so in practice only a null tp_conn fails here.
        if (result != 0 || tp_conn == null) {
            DumpMsg("connect request failed at tp_provider::CreateConnection : " +
	result);
            return null;
        }
        // Options are set after the transport connection is attached, and the option buffer is
        // sent only when one is given.
        connection.attach_tp_connection(tp_conn);

        //set option
        if (option_buffer != null)
        tp_conn.set_option(157, option_buffer, option_buffer.length);
        tp_conn.set_option(111, calling_domain, 4);
        tp_conn.set_option(112, called_domain, 4);
        tp_conn.set_option(123, capabilities, 4);

        //cache it
        add_connection(connection);
        if (connection.provider_connect_request(calling_domain, called_domain,
                                                address_type, p_user_data) !=
            0)
        {
            cleanup_connection(connection);
            return null;
        }
        // The domain link and the creating flag are set only after the request succeeds, so a
        // failed request leaves the domain free for another attempt.
        connection.set_domain(domain);
        domain.set_upward_connection(connection);
        domain.set_creating_upward_connection(true);
        return connection;
    }

    /**
     * Returns MCS_ERROR_NOT_INITIALIZED, MCS_ERROR_NO_SUCH_CONNECTION, or 0, and also 0 without
     * doing anything when the connection is already closing or closed. The connection is unlinked
     * from its domain before the request is sent; it stays in connection_list, which only the
     * notify_* callbacks clear.
     */
    int provider_disconnect_request(MCS_Connection p_connection,
                                    int disconnect_reason) {
        log.trace("MCS_Provider_Impl:::provider_disconnect_request", 0);
        if (!is_initiated)
        {
            log.trace(
                    "MCS_Provider_Impl:::provide disconnect request failed: NOT_INITIALIZED",
                    0);
            return MCS_ERROR_NOT_INITIALIZED;
        }
        if (p_connection == null)
        {
            log.trace(
                    "MCS_Provider_Impl:::provide disconnect request failed: NO_SUCH_CONNECTION",
                    0);
            return MCS_ERROR_NO_SUCH_CONNECTION;
        }
        if (p_connection.is_closing() || p_connection.is_closed())
        {
            return 0;
        }
        MCS_Domain domain = p_connection.get_domain();
        if (domain != null)
        {
            domain.cleanup_upward_connection();
        }
        p_connection.set_domain(null);
        p_connection.provider_disconnect_request(disconnect_reason);
        return 0;
    }

    /**
     * A selector already in use is rejected, so add_domain never receives a duplicate selector
     * from this path.
     */
    int domain_create(int domain_selector, String p_domain_name) {
        DumpMsg("domain_create");
        DumpMsg("domain create request: =" + domain_selector);

        if (!is_initiated)
        {
            DumpMsg("domain create request failed: NOT_INITIALIZED");
            return MCS_ERROR_NOT_INITIALIZED;
        }
        if (get_domain(domain_selector) != null)
        {
            DumpMsg("domain create request failed: DOMAIN_ALREADY_EXISTS");
            return MCS_ERROR_DOMAIN_ALREADY_EXISTS;
        }
        MCS_Domain domain = new MCS_Domain(this, domain_selector,
                                           p_domain_name);
        add_domain(domain);
        return 0;
    }

    int domain_query(int domain_selector) {
        DumpMsg("domain_query");
        // A zero selector is only logged; the lookup still runs with it.
        if (domain_selector == 0)
        {
            DumpMsg("WARNING, invalid domain_selector");
        }
        DumpMsg("domain query request: =" + domain_selector);
        if (!is_initiated)
        {
            DumpMsg("domain query request failed: NOT_INITIALIZED");
            return MCS_ERROR_NOT_INITIALIZED;
        }
        MCS_Domain domain = get_domain(domain_selector);
        if (domain == null)
        {
            DumpMsg("domain query request failed: NO_SUCH_DOMAIN");
            return MCS_ERROR_NO_SUCH_DOMAIN;
        }
        return 0;
    }

    /**
     * Removes the domain and then closes and releases it through cleanup_domain.
     */
    int domain_destroy(int p_domain_selector) {
        DumpMsg("domain_destroy");
        if (p_domain_selector == 0)
        {
            DumpMsg("WARNING, invalid domain_selector");
        }
        DumpMsg("domain destroy request: =" + p_domain_selector);
        if (!is_initiated)
        {
            DumpMsg("domain destroy request failed: NOT_INITIALIZED");
            return MCS_ERROR_NOT_INITIALIZED;
        }
        MCS_Domain domain = get_domain(p_domain_selector);
        if (domain == null)
        {
            DumpMsg("domain query request failed: NO_SUCH_DOMAIN");
            return MCS_ERROR_NO_SUCH_DOMAIN;
        }
        cleanup_domain(domain);
        return 0;
    }

    /**
     * Returns null when not registered or when the domain is missing; otherwise the domain makes
     * the user SAP.
     */
    public MCS_User_SAP user_attach_request(int domain_selector,
                                     MCS_User_SAP_Sink user_sap_sink) {
        DumpMsg("user_attach_request");
        DumpMsg("User attach request: =" + domain_selector);
        if (!is_initiated)
        {
            DumpMsg("user attach request failed: NOT_INITIALIZED");
            return null;
        }
        MCS_Domain domain = get_domain(domain_selector);
        if (domain == null)
        {
            DumpMsg("user attach request failed: NO_SUCH_DOMAIN");
            return null;
        }
        return domain.user_attach_request(user_sap_sink);
    }

    /**
     * Unlike the other domain requests, this does not check is_initiated; it needs only an
     * existing domain.
     */
    public int flow_control_set(int domainSelector, short flow_kind,
  int first_value, int second_value) {
        DumpMsg("flow_control_set");
        MCS_Domain domain = get_domain(domainSelector);
        if (domain == null)
        {
            DumpMsg("flow_control_set failed: NO_SUCH_DOMAIN");
            return MCS_ERROR_NO_SUCH_DOMAIN;
        }

        return domain.flow_control_set(flow_kind, first_value, second_value);
    }

    /**
     * The connection stays in connection_list whatever the result; only the disconnect callbacks
     * remove it.
     */
    void notify_connect_provider_confirm(MCS_Connection connection, int result,
                                         MCS_User_Data p_user_data) {
        DumpMsg("notify_connect_provider_confirm, result=" + result);
        if (controller_sap_sink != null)
        {
            controller_sap_sink.on_connect_provider_confirm(connection, result,
                    p_user_data);
        }
    }

    /**
     * A null connection or a null sink is only logged. cleanup_connection still runs, but a null
     * connection matches no entry, so nothing is closed.
     */
    void notify_disconnect_provider_indication(MCS_Connection connection,
                                        short disconnect_reason) {
        DumpMsg("notify_disconnect_provider_indication");
        if (connection == null)
        {
            DumpMsg("WARNING, invalid value of connection");
        }
        if (controller_sap_sink == null)
        {
            DumpMsg("WARNING, invalid value of controller_sap_sink");
        }
        if (controller_sap_sink != null)
        {
            controller_sap_sink.on_disconnect_provider_indication(connection,
                    disconnect_reason);
        }
        cleanup_connection(connection);
    }

    void notify_disconnect_provider_confirm(MCS_Connection connection) {
        DumpMsg("notify_disconnect_provider_confirm");
        if (connection == null)
        {
            DumpMsg("WARNING, invalid connection");
        }
        if (controller_sap_sink != null)
        {
            controller_sap_sink.on_disconnect_provider_confirm(connection);
        }
        cleanup_connection(connection);
    }

    /**
     * Forwards the alarm unchanged except for a fixed short value passed after node_list; without
     * a sink it is dropped.
     */
    void notify_flow_control_alarm(int domain_selector, int initiator_node, short number_of_nodes,
                                   int[] node_list, byte[] status) {
        if (controller_sap_sink != null)
         {
              controller_sap_sink.on_flow_control_alarm(domain_selector, initiator_node, number_of_nodes, node_list,
                      (short) 4, status);
         }
       	 return ;
    }

    /**
     * Does not check for duplicates; domain_create checks the selector before calling it.
     */
    public int add_domain(MCS_Domain domain) {
        domain.add_reference();
        domain_list.addElement(domain);
        return 0;
    }

    /**
     * Linear scan that returns the first domain whose is_same_domain accepts the selector, or
     * null.
     */
    public MCS_Domain get_domain(int p_domain_selector)
    {
    	for ( int i =0; i < domain_list.size(); i++ )
    	{
    		MCS_Domain domain = (MCS_Domain)domain_list.elementAt( i );
    		if ( domain.is_same_domain(p_domain_selector) )
    		{
    			return domain;
    		}
    	}
    	return null;
    }

    /**
     * Matches by selector, not identity, and removes only the first match without releasing it. A
     * null domain is only logged, but the loop reads its selector, so callers must pass a domain
     * whenever the list is non-empty.
     */
    MCS_Domain remove_domain(MCS_Domain domain)
   {
	if ( domain == null )
	{
		DumpMsg("WARNING, invalid domain");
	}
	for ( int i =0; i < domain_list.size(); i++ )
	{
		MCS_Domain p_domain = (MCS_Domain)domain_list.elementAt( i );
		if ( p_domain.is_same_domain(domain.get_domain_selector()) )
		{
			domain_list.removeElementAt(i);
			return p_domain;
		}
	}
	return null;
    }

    /**
     * Returns 0 whether or not the domain was found; only a found domain is closed and released.
     */
    int cleanup_domain(MCS_Domain domain)
  {
	if ( domain == null )
	{
		DumpMsg("WARNING, invalid domain");
	}
	MCS_Domain p_domain = remove_domain(domain);
	if ( p_domain != null )
	{
		p_domain.close();
		p_domain.release_reference();
	}

	return 0;
    }

    /**
     * Takes one reference per insertion and does not check for duplicates.
     */
    int add_connection(MCS_Connection connection) {
        connection.add_reference();
        connection_list.addElement(connection);

        return 0;
    }

    /**
     * Skips the is_initiated check; a missing domain is logged and ignored.
     */
    void set_domain_pki_conf_key(int domain_selector, byte[] conf_public_key)
    {
        MCS_Domain domain = this.get_domain(domain_selector);
        if(null == domain)
        {
          log.trace("set_domain_conf_key failed: NO_SUCH_DOMAIN", 0);
          return;
        }
        domain.set_pki_conference_key(conf_public_key);

    }

    /**
     * Uses equals and removes only the first match; the reference is handed to the caller, not
     * released here.
     */
    MCS_Connection remove_connection(MCS_Connection connection)
  	{
		for ( int i =0; i < connection_list.size(); i++ )
		{
			MCS_Connection c = (MCS_Connection)connection_list.elementAt( i );
			if ( c.equals(connection) )
			{
				connection_list.removeElementAt(i);
				return c;
			}
		}
        return null;
    }

    /**
     * Always returns 0; close and release_reference run only when the connection was still listed,
     * so calling it twice is harmless.
     */
    int cleanup_connection(MCS_Connection connection)
  {
	MCS_Connection c = remove_connection(connection);
	if ( c != null )
	{
		c.close();
		c.release_reference();
	}

	return 0;
    }

    // parses "protocol://host:port" where protocol is tcp, http or https
    public static jTpAddress Transport_Address_2_IATTpAddress(String transport_address) {
        jTpAddress tp_addr = new jTpAddress();
        if (transport_address.length() > 64)
            return null;
        int pos = transport_address.indexOf("://");
        if (pos == -1)
            return null;
        String pro_string = transport_address.substring(0, pos);
        // The port is everything after the first colon past "://"; a non-numeric port such as
        // "1:2" makes parseInt throw NumberFormatException.
        int pos1 = transport_address.indexOf(":", pos + 3);
        if (pos1 == -1)
            return null;
        String address_string = transport_address.substring(pos + 3, pos1);
        String port = transport_address.substring(pos1 + 1);

        tp_addr.m_nTcpPort = 0;
        tp_addr.m_nHttpPort = 0;
        // The protocol is compared in lower case, so "TCP" and "Http" are accepted.
        if (pro_string.toLowerCase().equals("tcp"))
        {
            tp_addr.m_nType = 0;
            tp_addr.m_bSecure = 0;
            tp_addr.m_nTcpPort = Integer.parseInt(port);
        }
        else if (pro_string.toLowerCase().equals("http"))
        {
            tp_addr.m_nType = 1;
            tp_addr.m_bSecure = 0;
            tp_addr.m_nHttpPort = Integer.parseInt(port);
        }
        else if (pro_string.toLowerCase().equals("https"))
        {
            tp_addr.m_nType = 1;
            tp_addr.m_bSecure = 1;
            tp_addr.m_nHttpPort = Integer.parseInt(port);
        }
        // An unknown protocol still returns an address, with the host set, both ports 0, and type
        // and secure left at their initial values.
        tp_addr.m_strAddress = new String(address_string);
        return tp_addr;
    }

    /**
     * Always returns a new provider.
     */
    public CTpProvider ATCreateTpProvider() {
        return new CTpProvider();
    }

    int get_node_type() {
        return node_type;
    }

    /**
     * Prefixes the class name and logs at level 1, whereas the direct log.trace calls use 0.
     */
    private void DumpMsg(String msg) {
        String str = "[" + this.getClass().getName() + "] " + msg;
        log.trace(str, 1);

    }

    /**
     * An unknown type is logged and returns null, which both callers treat as a timer failure.
     */
    public ITimer getTimer(int timer_type){
        log.trace("getTimer:: the timer type is " + timer_type, 0);
        ITimer i_timer = null;
        switch (timer_type) {
        case MCS_TIMERTYPE_THREAD: {
            i_timer = new JavaTpTimer(this);
            break;
        }

        case MCS_TIMERTYPE_SWINGTIMER: {
            i_timer = new JavaSwingTimer(this);
             break;
        }
        default: {
            log.trace(
"Received an incorrect Timer type, timer created failed!", 0);
        }
        }
        return i_timer;
    }
/**
 * Only the timer-type option is handled; it reads the first byte, ignores dwOptLength and
 * bReserved, and fails on a null buffer or once a timer exists, even when the type is the same.
 * Every other option returns 0 and changes nothing.
 */
public  int config(int option, byte[] lpstrOptVal, int dwOptLength, int bReserved){
    switch ( option )
    {
        case MCS_Config_Type_Set_Conference_TimerType:
        {
            if ( null != lpstrOptVal )
            {
                // the timer type can only be set before a timer exists
                if(null != m_Timer){
                    if(lpstrOptVal[0] != m_bTimerType ) {
                        log.trace("Error: New config timer type is conflict with the one already exist!", 0);
                    }
                    return MCS_ERROR_INVALID_PARAMETER;
                }else{
                    log.trace("now set timer type, the type is " + lpstrOptVal[0], 0);
                    m_bTimerType = lpstrOptVal[0];
                }
            }
            else
            {
                return MCS_ERROR_INVALID_PARAMETER;
            }
            break;
        }
        default:
        {
                break;
        }
    }
    return 0;
    }

}
