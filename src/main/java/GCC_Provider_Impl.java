/*
 * Acts as the node controller's provider for conferences. It owns one MCS provider, a map of live
 * conferences keyed by conference id, a list of GCC connections and a list of conferences being
 * closed. Most public requests take GCC_MCS_LOCK.lock, require
 * register_node_controller_application to have stored a sink, look the conference up by id and
 * delegate to it. MCS callbacks map an MCS connection back to its GCC connection, pass the event
 * to the owning conference and move that conference to the closing list. When the ping result
 * names a top zone, a create becomes a create followed by a join, and the sink sees a single
 * create confirm.
 */
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Reference counts are kept by hand. A conference or connection gets add_reference when it enters
 * one of the collections below and release_reference when it leaves. destroy calls
 * release_reference on the provider itself after cleanup.
 */
public class GCC_Provider_Impl extends T120_Timer_Object implements GCC_Node_Controller_SAP,
		MCS_Controller_SAP_Sink ,
		ARMMacro, 
		GCC_Node_Controller_SAP_Sink
{
    /**
     * Created in register_node_controller_application and destroyed in cleanup. It is null before
     * registration and after cleanup.
     */
    private MCS_Provider_Impl       mcs_provider;
    /**
     * Sink for node controller events. is_initialized tests only this field, so the requests that
     * call it return GCC_ERROR_NOT_INITIALIZED until registration stores the sink, and again once
     * cleanup clears it.
     */
    private GCC_Node_Controller_SAP_Sink
	                    node_control_sap_sink;
    /**
     * Holds the registered node type with bit 0x100000 added. The 768 set in the constructor is
     * only a default before registration.
     */
    private int                     node_type;
    /**
     * Capability mask from registration, widened to 0xffff in one case described there. It is -1
     * until then.
     */
    private int                     cap_mask;
    /**
     * Live conferences keyed by conference id. Each entry carries one reference, taken in
     * add_conference and dropped in remove_conference.
     */
    private Hashtable<Integer, GCC_Conference>			conference_map = new Hashtable<Integer, GCC_Conference>();
    /**
     * A list of GCC connections that get_connection searches linearly. Each entry holds a
     * reference taken in add_connection and released in remove_connection or cleanup.
     */
    private Vector<GCC_Connection>                  connection_map = new Vector<GCC_Connection>();
    /**
     * Conferences moved out of conference_map after a failed connect or a disconnect. They keep
     * the reference taken in add_closing_conference until cleanup closes and releases them.
     */
    private Vector<GCC_Conference>                  closing_conference_list = new Vector<GCC_Conference>();

		private boolean	m_secure_flag;
		private int     m_user_session_id;
		private int     m_connect_type;
		private boolean	m_send_msg_uniform;
		/**
		 * Low part of the next handle handed out by the Allocate_Handle config. It starts at 1 and
		 * grows by one per allocation.
		 */
		private short	m_last_handle;
		/**
		 * Set through set_cookie and returned unchanged by the Get_Cookie config.
		 */
		private int     m_cookie;
		
		/** Set when the ping result turns a create request into a create followed by a join to the top zone, until its create confirm is reported **/
		private boolean m_create_join = false;

		/**
		 * Saved copies of a create-join request's parameters, filled only when the ping result
		 * turns a create into a create plus join. on_conference_create_confirm and the join retry
		 * read them back. Destination and gateway keep the values passed in, while the create
		 * itself goes to the top zone.
		 */
		String  m_conference_name;
    String  m_conference_key;
    int     m_conference_id;
    String  m_conference_password;
    boolean m_conference_is_locked;
    int     m_site_id;
    int     m_user_id;
    String  m_user_name;
    String  m_user_password;
    String  m_local_address;
    String  m_destination_address;
    String  m_gateway_address;
    /**
     * Top-zone addresses built from the ping result. The create-join's create goes to them, and a
     * failed join is retried against them once.
     */
    String  m_top_address;
    String  m_top_gateway_address;
    short   m_num_of_resource;
    GCC_Resource[] m_resource_list;
    byte[]  m_user_data;
    int     m_user_data_offset;
    int     m_user_data_length;
		PKI_Data m_pki_data;
		/**
		 * Counts join retries in a create-join. It is reset by every create request, so at most
		 * one retry happens before a result is reported.
		 */
		int m_join_count = 0;

		/**
		 * Timer type byte passed to the MCS provider at registration. The Set_Conference_TimerType
		 * config can change it only before registration.
		 */
		byte m_bTimerType = 0;
		/**
		 * Per-conference XML bytes stored by the Set_Xml_Parameters config. They are applied to
		 * the conference object when that conference is created or joined.
		 */
		Map<Integer, byte[]> m_SSLParmMap = new HashMap<Integer, byte[]>();


    /**
     * Defaults until registration. m_connect_type stays -1 until the Connect_Type config sets it,
     * and the first allocated handle ends in 1.
     */
    public  GCC_Provider_Impl(){
		m_bTimerType = 0;
          mcs_provider = null;
	  node_control_sap_sink = null;
          node_type                = 768;
          cap_mask                 = -1;

		m_secure_flag = false;
		m_send_msg_uniform = false;
		m_last_handle = 1;
		m_connect_type = -1;
		m_cookie = 0;
    };

    /**
     * Order matters here. The sink is cleared first, so is_initialized turns false. Conferences in
     * both collections are then closed with reason 135 and released. Each connection's MCS
     * connection is disconnected through mcs_provider before that provider is destroyed. The
     * static parameter map is cleared last; because it is static, this drops stored parameters for
     * every instance.
     */
    private void cleanup(){
		DumpMsg("cleanup");

		
	node_control_sap_sink = null;

	for (int i=0; i<closing_conference_list.size(); ++i){
	    GCC_Conference conference = closing_conference_list.elementAt(i);
	    if (conference != null){
		conference.close(135);
		conference.release_reference();
	    }
	}
	closing_conference_list.removeAllElements();

	Enumeration<GCC_Conference> enumeration = conference_map.elements();
	while (enumeration.hasMoreElements()){
	    GCC_Conference conference = enumeration.nextElement();
	    if (conference != null){
		conference.close(135);
		conference.release_reference();
	    }
	}
	conference_map.clear();
        // Disconnecting goes through mcs_provider, so this loop must run before the provider is
        // destroyed below.
        for (int i=0; i<connection_map.size(); ++i) {
            GCC_Connection gcc_conn = connection_map.elementAt(i);
            MCS_Connection mcs_conn = gcc_conn.get_connection();
            if( mcs_conn != null ){
                mcs_provider.provider_disconnect_request( mcs_conn, 135 );
            }
            gcc_conn.release_reference();
        }
        connection_map.removeAllElements();

	if(mcs_provider != null){
	    mcs_provider.destroy();
            mcs_provider = null;
	}
	m_conf_param_map.clear();
    }
    /**
     * Runs cleanup and then releases the provider's own reference, both under the shared monitor
     * that the requests also take. Always returns 0.
     */
    public int destroy()
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
            DumpMsg( "destroy" );

            cleanup();

            release_reference();
        }

        return 0;
    }


    /**
     * Must be called before any request that checks is_initialized. It builds a new MCS provider,
     * configures it with the timer type chosen earlier and registers this object as that
     * provider's sink. It then stores the sink it was given, which makes is_initialized true.
     */
    public int register_node_controller_application(int node_type,
                                                              int capability_mask,
							      GCC_Node_Controller_SAP_Sink node_control_sap_sink){
        synchronized(GCC_MCS_LOCK.lock)
        {
    DumpMsg("register_node_controller_application");

	    //Create mcs-provider
	    node_type = node_type | 0x100000;
	    mcs_provider = new MCS_Provider_Impl();
		mcs_provider.add_reference();

		byte[] szType = { 0 };
		szType[0] = m_bTimerType;
		// The timer type has to be set before this call. Afterwards the Set_Conference_TimerType
		// config keeps the current value and only logs a different one.
		mcs_provider.config(20, szType, 0, 1);

	    // The node_type passed on here already carries the added 0x100000 bit, and the stored
	    // field below gets the same widened value. From now on MCS connect and disconnect events
	    // arrive at the callbacks of this object.
	    mcs_provider.register_node_controller_application(node_type, this);

	    //Record the node_control_sap_sink
	    this.node_control_sap_sink = node_control_sap_sink;

	    //Record node_type and capability_mask
	    this.node_type = node_type;
	    this.cap_mask  = capability_mask;

	    // Example: node type 768 (0x300) becomes 0x100300. Masked with 0xf0 that is 0, so a
	    // capability mask of 0 is widened to 0xffff. A node type of 0x310 would leave the mask at
	    // 0.
	    if ((node_type & 0xf0) == 0 && capability_mask == 0){
		this.cap_mask  = 0xffff;
	    }
	    
	    // The log shows the mask as passed in, not the widened value.
	    log.trace("register_node_controller_application succeed. node_type="+node_type+", cap_mask="+capability_mask, 0);
        }

	return 0;
    }

    /**
     * Same as the full overload, with no PKI data.
     */
    public int conference_create_request( String conference_name, String conference_key,
					  int conference_id, String conference_password,
					  boolean is_locked, int site_id,
					  int user_id, String user_name,
					  String user_password,
					  String local_address,
					  String destination_address,
					 String gateway_address,
					 short num_of_resource,
					 GCC_Resource[] resource_list,
					  byte[] user_data,
					  int user_data_offset, int user_data_length )
	{
		return conference_create_request(conference_name, conference_key,
				  conference_id, conference_password,
				  is_locked, site_id,
				  user_id, user_name,
				  user_password,
				  local_address,
				  destination_address,
				 gateway_address,
				 num_of_resource,
				 resource_list,
				  user_data,
				  user_data_offset, user_data_length, null );
	}

	/**
	 * The parameters have the same names as the fields and shadow them. Inside this method a bare
	 * m_ name means the argument and this.m_ means the field. Only m_join_count, m_create_join,
	 * m_top_address and m_top_gateway_address refer to fields. A return of 0 means the conference
	 * accepted the create and was added to the map; the outcome arrives later through
	 * on_conference_create_confirm.
	 */
	public int conference_create_request( String m_conference_name, String m_conference_key,
						  int m_conference_id, String m_conference_password,
						  boolean m_conference_is_locked, int m_site_id,
						  int m_user_id, String m_user_name,
						  String m_user_password,
						  String m_local_address,
						  String m_destination_address,
						 String m_gateway_address,
						 short m_num_of_resource,
						 GCC_Resource[] m_resource_list,
						  byte[] m_user_data,
						  int m_user_data_offset, int m_user_data_length , PKI_Data m_pki_data)
	{
		synchronized(GCC_MCS_LOCK.lock)
		{
			// Each create makes a fresh create-join decision and resets the retry count.
			m_join_count = 0;
			m_create_join = false;
			// A ping result with a best route to the top zone switches this request into
			// create-join mode.
			jmeetingping.GCC_Ping_Result ping_result = jmeetingping.get_result(m_conference_id);
			if ( ping_result != null && ping_result.m_best_result_to_top_zone != null)
			{
				m_create_join = true;
			}
			if ( m_create_join )
			{
				// The values passed in are saved before the local destination and gateway are
				// replaced, so the later join goes to the original destination.
				this.m_conference_name = m_conference_name;
				this.m_conference_key = m_conference_key;
				this.m_conference_id = m_conference_id;
				this.m_conference_password = m_conference_password;
				this.m_conference_is_locked = m_conference_is_locked;
				this.m_site_id = m_site_id;
				this.m_user_id = m_user_id;
				this.m_user_name = m_user_name;
				this.m_user_password = m_user_password;
				this.m_local_address = m_local_address;
				this.m_destination_address = m_destination_address;
				if ( ping_result.m_best_result_to_top_zone.m_cb_address != null)
				{
					m_destination_address = "tcp://" + ping_result.m_best_result_to_top_zone.m_cb_address + ":1270";
				}
				else
				{
					m_destination_address = null;
					log.trace("destination_address == null", 0);
				}
				m_top_address = m_destination_address;
				this.m_gateway_address = m_gateway_address;
				if ( ping_result.m_best_result_to_top_zone.m_gateway_address != null)
				{
					// Same rewrite for the gateway, as an HTTPS URL on port 443. Without a gateway
					// host the create is sent with no gateway.
					m_gateway_address = "HTTPS://" + ping_result.m_best_result_to_top_zone.m_gateway_address + ":443";
				}
				else
				{
					m_gateway_address = null;
					log.trace("gateway_address == null", 0);
				}
				m_top_gateway_address = m_gateway_address;
				this.m_num_of_resource = m_num_of_resource;
				this.m_resource_list = m_resource_list;
				this.m_user_data = m_user_data;
				this.m_user_data_offset = m_user_data_offset;
				this.m_user_data_length = m_user_data_length;
				this.m_pki_data = m_pki_data;
				log.trace("conference_create_request create_join destination_address save="+this.m_destination_address+" gateway_address save="+this.m_gateway_address+" destination_address="+m_destination_address+" gateway_address= "+m_gateway_address, 0);
			}

			// A null name, key, user name, user password or destination fails the request.
			// Over-long values and a non-positive id are only logged, and the request goes on.
			if(m_conference_name == null  ){
			log.trace("conference_create_request, invalid conference name", 0);
			return GCC_ERROR_INVALID_PARAMETERS;
			}

			if(m_conference_name.length() > 256){
			log.trace("conference_create_request, too long of conference name", 0);
			}

			if(m_conference_key == null  ){
			log.trace("conference_create_request, invalid conference key", 0);
			return GCC_ERROR_INVALID_PARAMETERS;
			}

			if(m_conference_key.length() > 32){
			log.trace("conference_create_request, too long of conference key", 0);
			}

			if(m_conference_id <= 0)
			{
			log.trace("conference_create_request, invalid conference id", 0);
			}

			if(m_user_name == null  ){
			log.trace("conference_create_request, invalid user name", 0);
			return GCC_ERROR_INVALID_PARAMETERS;
			}

			if(m_user_name.length() > 64){
			log.trace("conference_create_request, too long of user name", 0);
			}

			if(m_user_password == null  ){
			log.trace("conference_create_request, invalid user password", 0);
			return GCC_ERROR_INVALID_PARAMETERS;
			}

			if(m_user_password.length() > 32){
			log.trace("conference_create_request, too long of user password", 0);
			}

			if(m_destination_address == null  ){
			log.trace("conference_create_request, invalid destination address", 0);
			return GCC_ERROR_INVALID_PARAMETERS;
			}

			if(m_num_of_resource > 256){
			log.trace("conference_create_request, too many resource list", 0);
			}

			if(m_user_data_length > 4096){
			log.trace("conference_create_request, too long of user data", 0);
			}

					// A null or empty local address falls back to the default any-address string.
					String tmp_local_addr = "tcp://0.0.0.0:0";
					if( ( m_local_address != null ) && (m_local_address.length() > 0) ){
						tmp_local_addr = new String(m_local_address);
			}


			if (is_initialized() == false) {
			log.trace("conference_create_request failed : NOT_INITIALIZED. conf_id = "+m_conference_id+", conf_name = "+m_conference_name, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

			log.trace("conference_create_request: conference_name="+m_conference_name+", conference_key="+m_conference_key+", conference_id="+m_conference_id+", user_name="+m_user_name+", tmp_local_addr="+tmp_local_addr+", destination_address="+m_destination_address+", num_of_resource="+m_num_of_resource, 0 );
			if (m_gateway_address != null) {
				log.trace("gateway_address="+m_gateway_address, 0 );
			}

			//Check if conference already exist. If already exist, just return error
			if (get_conference(m_conference_id) != null) {
			//The conference already existed
			log.trace("conference_create_request failed : CONF_ALREADY_EXIST. conf_id = "+m_conference_id+", conf_name = "+m_conference_name, 0 );
			// Ids must be unique in conference_map, so a second create for a live id is refused
			// here.
			return GCC_ERROR_CONFERENCE_ALREADY_EXISTS;
			}

		GCC_Conference conference = new GCC_Conference( this, m_conference_id, m_conference_name, m_conference_key);
		if(conference == null){
		log.trace("ERROR, Failed to create conf ob", 0);
		return 33;
		}


		// If XML was stored for this conference, it is applied with the gateway tag appended. If
		// no XML was stored for any conference, only the gateway tag is applied.
		if ( m_SSLParmMap.isEmpty() != true )
		{
			Integer tempConfID = new Integer(m_conference_id);
			byte[] ssl_xml = m_SSLParmMap.get(tempConfID);
			String sslPara = (ssl_xml != null) ? new String(ssl_xml) : "";

			// append the gate way address at the end of the xml
			sslPara = sslPara + "<gateway_addr_dir>" + jmeetingping.g_strGatewayAddr + "</gateway_addr_dir>";
			log.trace("<spa--> the whole spa xml is " + sslPara, 0);
			if(ssl_xml != null)
			{
				conference.config(GCC_Config_Type_Set_Xml_Param,  sslPara.getBytes());
			}
			log.trace("<spa--> in GCC_Provider_Impl. the SPA SSL param is " + sslPara, 0);
		}
		else
		{
			// No SSL parameter setting: configure only the gateway address
			String strGatewayParam = "<gateway_addr_dir>" + jmeetingping.g_strGatewayAddr + "</gateway_addr_dir>";
			log.trace("<spa--> config gateway address tag is " + strGatewayParam, 0);
			conference.config(GCC_Config_Type_Set_Xml_Param, strGatewayParam.getBytes());
		}



		// A PKI failure returns before the conference is added, so the new object is never put in
		// the map.
		int tres = conference.set_PKI_data(m_pki_data,true);
		if (tres != 0)
			return tres;



		// Append the stored gdm parameters of this conference as an extra resource
		GCC_CONF_PARAM conf_param = m_conf_param_map.get(new Integer(m_conference_id));

		log.trace("conference_create_request id is "
					+ m_conference_id + "m_conf_param_map size is "
					+ m_conf_param_map.size() + " get paras result is " + conf_param);

		// Parameters stored by the Set_Parameters config are sent as one more resource. Example:
		// with 2 resources passed in, the new array has 3 entries; entries 0 and 1 are copied and
		// entry 2 holds the gdm bytes. The array passed in must hold at least num_of_resource
		// entries.
		if ( null != conf_param)
		{
			if ( null != conf_param.parameters)
			{
				byte[] gdm_bytes = CByteStream.toBytes(conf_param.parameters);
				if ( null != gdm_bytes)
				{
					GCC_Resource temp_resource = new GCC_Resource();
					GCC_Resource[] gdm_resource_list = new GCC_Resource[m_num_of_resource + 1];

					temp_resource.rsc_key.rsc_id = "gdm_parameters";
					temp_resource.rsc_key.rsc_type = 3;
					temp_resource.parameter.data = gdm_bytes;
					temp_resource.parameter.length = gdm_bytes.length;

					for (int i = 0; i < m_num_of_resource; i++)
					{
						gdm_resource_list[i] = m_resource_list[i];
					}
					gdm_resource_list[m_num_of_resource] = temp_resource;
					m_resource_list = gdm_resource_list;
					m_num_of_resource ++;

                                        // In create-join mode the saved list is updated too, so
                                        // the later join carries the same resources.
                                        if (m_create_join)
                                        {
					this.m_num_of_resource = m_num_of_resource;
					this.m_resource_list = m_resource_list;
                                        }
				}
			}
		}

			// Only a successful create_request puts the conference in the map. On failure the
			// object is dropped without being added.
			int result = conference.create_request(m_conference_password, m_conference_is_locked, m_site_id, m_user_id, m_user_name, m_user_password, tmp_local_addr, m_destination_address,
				m_gateway_address, m_num_of_resource, m_resource_list, m_user_data, m_user_data_offset, m_user_data_length);

			if(result != 0){
			return result;
			}
			add_conference(conference);
			return 0;
		}
	}


    /**
     * Same as the full overload, with no PKI data.
     */
    public int conference_join_request( String conference_name, String conference_key, int conference_id,
					String conference_password, int site_id, int user_id, String user_name,
					int join_option,
					String local_address, String destination_address,
					String gateway_address,
					String top_address, short num_of_resource, GCC_Resource[] resource_list,
					byte[] user_data, int user_data_offset, int user_data_length )		{
		return conference_join_request(conference_name, conference_key, conference_id,
				 conference_password, site_id, user_id, user_name,
				 join_option, local_address, destination_address, gateway_address,
				top_address, num_of_resource, resource_list, user_data, user_data_offset,
				user_data_length, null );

	}
    /**
     * Unlike create, this does no parameter checks of its own. In create-join mode it is also
     * called from the create and join confirms. It then replaces the conference that the create
     * left under the same id.
     */
    public int conference_join_request( String conference_name, String conference_key, int conference_id,
					String conference_password, int site_id, int user_id, String user_name,
					int join_option,
					String local_address, String destination_address,
					String gateway_address,
					String top_address,
					short num_of_resource, GCC_Resource[] resource_list,
					byte[] user_data, int user_data_offset, int user_data_length ,PKI_Data pki_data)
    {
        synchronized(GCC_MCS_LOCK.lock)
        {
	    String tmp_local_addr = "tcp://0.0.0.0:0";
	    if( ( local_address != null ) && (local_address.length() > 0) ){
		tmp_local_addr = new String(local_address);
	    }

	    if (is_initialized() == false) {
		log.trace("conference_join_request failed : NOT_INITIALIZED. conf_id = "+conference_id+", conf_name = "+conference_name, 0 );
		return GCC_ERROR_NOT_INITIALIZED;
	    }

	    log.trace("conference_join_request: conference_name="+conference_name+", conference_key="+conference_key+", conference_id="+conference_id+", user_name="+user_name+", tmp_local_addr="+tmp_local_addr+", destination_address="+destination_address, 0 );
	    if (gateway_address != null) {
		log.trace("gateway_address="+gateway_address, 0 );
	    }
	    if (top_address != null) {
		log.trace("top_address="+top_address, 0 );
	    }

            //Check if the conference already exists
	    {
		// Outside create-join, a live conference with this id makes the join fail. In create-join,
		// the created conference is closed with reason 0 and removed, so the joined one can take
		// its id.
		GCC_Conference conference = get_conference( conference_id );
		if( conference != null )
		{

		        //On create_join the existing conference is replaced
			if ( !m_create_join )
			{
		        // Conference already exist
			log.trace("conference_join_request failed : CONFERENCE_ALREADY_EXISTS. conf_id = "+conference_id+", conf_name = "+conference_name, 0 );
			return GCC_ERROR_CONFERENCE_ALREADY_EXISTS;
		}
			else
			{
				conference.close(0);
				remove_conference( conference );
			}
		}
	    }


            // Create new conference
            GCC_Conference conference = new GCC_Conference( this, conference_id, conference_name, conference_key );

		if ( m_SSLParmMap.isEmpty() != true )
		{
			Integer tempConfID = new Integer(conference_id);
			byte[] ssl_xml = m_SSLParmMap.get(tempConfID);

			String sslPara = (ssl_xml != null) ? new String(ssl_xml) : "";

			// append the gate way address at the end of the xml
			sslPara = sslPara + "<gateway_addr_dir>" + jmeetingping.g_strGatewayAddr + "</gateway_addr_dir>";
			log.trace("<spa--> the whole spa xml is " + sslPara, 0);

			if(ssl_xml != null)
			{
		 	conference.config(GCC_Config_Type_Set_Xml_Param,  sslPara.getBytes());
			}
			log.trace("<spa--> in GCC_Provider_Impl. the SPA SSL param is " + sslPara, 0);
		}
		else
		{
			// No SSL parameter setting: configure only the gateway address
			String strGatewayParam = "<gateway_addr_dir>" + jmeetingping.g_strGatewayAddr + "</gateway_addr_dir>";
			log.trace("<spa--> config gateway address tag is " + strGatewayParam, 0);
			conference.config(GCC_Config_Type_Set_Xml_Param, strGatewayParam.getBytes());
		}

		int tres = conference.set_PKI_data(pki_data,true);
		if (tres != 0)
			return tres;


		// Mark the conference as a create-join
		if ( m_create_join )
		{
			// Tells the new conference object that it is the join half of a create-join.
			conference.config(GCC_Conf_Config_Type_Set_Create_Join, null);
		}

		// Append the stored gdm parameters of this conference as an extra resource
	GCC_CONF_PARAM conf_param = m_conf_param_map.get(new Integer(conference_id));

		log.trace("conference_join_request id is "
					+ conference_id + "m_conf_param_map size is "
					+ m_conf_param_map.size() + " get paras result is " + conf_param);

		// Same gdm resource append as in conference_create_request, and in create-join mode the
		// saved list is updated as well.
		if ( null != conf_param)
		{
			if ( null != conf_param.parameters)
			{
			byte[] gdm_bytes = CByteStream.toBytes(conf_param.parameters);
				if ( null !=gdm_bytes)
				{
		        GCC_Resource temp_resource = new GCC_Resource();
		        GCC_Resource[] gdm_resource_list = new GCC_Resource[num_of_resource + 1];

		        temp_resource.rsc_key.rsc_id = "gdm_parameters";
		        temp_resource.rsc_key.rsc_type = 3;
		        temp_resource.parameter.data = gdm_bytes;
		        temp_resource.parameter.length = gdm_bytes.length;

				for (int i = 0; i < num_of_resource; i++)
		        {
		            	gdm_resource_list[i] = resource_list[i];
		        }
                        gdm_resource_list[num_of_resource] = temp_resource;
		        resource_list = gdm_resource_list;
		        num_of_resource ++;
                        if (m_create_join)
                        {
		        m_num_of_resource = num_of_resource;
		        m_resource_list = resource_list;
                        }
				}
			}
		}

	    // As with create, the result only tells whether the request was accepted. The join outcome
	    // arrives through on_conference_join_confirm.
	    int result = conference.join_request( conference_password, site_id, user_id,
				user_name, join_option, tmp_local_addr, destination_address,
				gateway_address, top_address, num_of_resource, resource_list,
				user_data, user_data_offset, user_data_length );

	    if( result != 0 )
	    {
		return result;
	    }

		add_conference( conference );
        }

	return 0;
    }


/**
 * Returns a new array holding at most num_of_resource entries of resource_list, followed by
 * sub_resource. A null list counts as empty, and a longer list is trimmed first. Example: a list
 * of 5 with num_of_resource 3 and resource s gives [r0, r1, r2, s]. A null sub_resource returns
 * the trimmed list. If the list holds fewer entries than num_of_resource, the result is null.
 */
private GCC_Resource[] add_resource_list(GCC_Resource[] resource_list, int num_of_resource, GCC_Resource sub_resource){
        GCC_Resource[] list = null;

	if (resource_list == null){
	    resource_list = new GCC_Resource[ 0 ];
	    num_of_resource = 0;
        log.trace("add_resource_list resource_list == null num_of_resource="+num_of_resource, 0);
	}else if(resource_list.length > num_of_resource){
	    GCC_Resource[] list_tmp = new GCC_Resource[ num_of_resource ];
            for( int i = 0; i < num_of_resource; i++ )
	      {
		  list_tmp[ i ] = resource_list[ i ];
	      }
    	    resource_list = list_tmp;
        log.trace("add_resource_list resource_list.length > num_of_resource num_of_resource="+num_of_resource, 0);
	}
	if (sub_resource == null){
	    return resource_list;
	}
        log.trace("add_resource_list rsc_id="+sub_resource.rsc_key.rsc_id+" rsc_type="+sub_resource.rsc_key.rsc_type, 0);

	//resource_list now holds no more than num_of_resource entries
	if (num_of_resource == 0)
	  {
	    list = new GCC_Resource[ 1 ];
	    list[ 0 ] = sub_resource;
	  }
	else if (resource_list != null && resource_list.length >= num_of_resource)
	  {
	    list = new GCC_Resource[ num_of_resource + 1 ];
            for( int i = 0; i < num_of_resource; i++ )
	      {
		  list[ i ] = resource_list[ i ];
	      }
	    list[ num_of_resource ] = sub_resource;
	  }

	return list;
}

/**
 * Searches the first num_of_resource entries for the first one whose rsc_id matches, skipping null
 * entries. A null list, a null id or a count of 0 or less gives null.
 */
private GCC_Resource get_resource(GCC_Resource[] resource_list, int num_of_resource, String rsc_id)
{
	if( resource_list == null || num_of_resource <= 0 || rsc_id == null)
	{
		return null;
	}
	GCC_Resource res = null;

	// Return the first resource in the list with the given rsc_id
        for(int i = 0; i < num_of_resource; i++)
	{
		res = resource_list[i];
		if((res != null  ) && rsc_id.equals(res.rsc_key.rsc_id))
		{
			return res;
		}
	}

	return null;
}
    /**
     * The requests from here on follow one pattern. A non-positive domain selector gives -1 where
     * it is checked, then initialization is tested, then the conference is looked up. The
     * conference's own result is returned.
     */
    public int conference_disconnect_request( int domain_selector, int node_id ){

        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("conference_disconnect_request", 0);
	    if( domain_selector <= 0 ){
		//Invalid domain selector
		return -1;
	    }

			if (is_initialized() == false) {
			log.trace("conference_disconnect_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("conference_disconnect_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.disconnect_request( node_id );
        }
    }


    public int conference_terminate_request( int domain_selector, int reason ){

        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("GCC_Provider_Impl::conference_terminate_request", 0);
	    if( domain_selector <= 0 ){
		//Invalid domain selector
		return -1;
	    }

			if (is_initialized() == false) {
			log.trace("conference_terminate_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("conference_terminate_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.terminate_request( reason );
        }
    }


    /**
     * Resource lists of 256 or more entries are refused with -1 before the conference is looked
     * up.
     */
    public int conference_parameter_set_request( int domain_selector, short num_of_resource, GCC_Resource_Update_Record[] resource_list ){
        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("conference_parameter_set_request", 0);

	    if( domain_selector <= 0 ){
		//Invalid domain selector
		return -1;
	    }

	    if( num_of_resource >= 256 ){
		//Too long of resource list
		return -1;
	    }

		if( is_initialized() == false)
		{
			log.trace("conference_id failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
		}


	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
		log.trace("conference_parameter_set_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.parameter_set_request( num_of_resource, resource_list );
        }
    }


    public int channel_join_request( int domain_selector, int channel_id ){
        synchronized(GCC_MCS_LOCK.lock)
        {
        		log.trace("channel_join_request, chan_id="+channel_id, 0);

            if( domain_selector <= 0 ){
            //Invalid domain selector
            return -1;
            }

			if( is_initialized() == false)
			{
			log.trace("conference_id failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("channel_join_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.channel_join_request( channel_id );
        }
    }

    public int channel_leave_request( int domain_selector, int channel_id ){
        synchronized(GCC_MCS_LOCK.lock)
        {
        		log.trace("channel_leave_request, chan_id="+channel_id, 0);

            if( domain_selector <= 0 ){
            //Invalid domain selector
            return -1;
            }

			if( is_initialized() == false)
			{
			log.trace("conference_id failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("channel_leave_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }
	    return conference.leave_channel( channel_id );
        }
    }

    /**
     * Channel join confirms from MCS are accepted and ignored.
     */
    public int on_channel_join_confirm( int domain_selector, int channel_id, short result ){
	return 0;
    }


    public int conference_announce_presence_request( int domain_selector, int initiator_node, byte[] data, int data_length, int offset){

        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("GCC_Conference_Impl::conference_announce_presence_request", 0);

			if (is_initialized() == false) {
			log.trace("conference_announce_presence_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("conference_announce_presence_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.announce_presence_request(initiator_node, data, data_length, offset);
        }
    }

    public int conference_eject_user_request( int domain_selector,
					      int initiator_node, int reason ){
        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("GCC_Conference_Impl::conference_eject_user_request", 0);

			if (is_initialized() == false) {
			log.trace("conference_eject_user_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("conference_eject_user_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.eject_user_request( initiator_node, reason );
        }
    }

    public int conference_lock_request( int domain_selector ){
        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("conference_lock_request", 0);

			if (is_initialized() == false) {
			log.trace("conference_lock_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("conference_lock_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.lock_request();
        }
    }

    public int conference_unlock_request( int domain_selector){
        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("conference_unlock_request", 0);

			if (is_initialized() == false) {
			log.trace("conference_unlock_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("conference_unlock_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.unlock_request();
        }
    }

    public int host_assign_request( int domain_selector,
				    int new_host, short number_of_resource,
				    GCC_Resource[] resource_list ){
        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("host_assign_request", 0);

			if (is_initialized() == false) {
			log.trace("host_assign_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

			GCC_Conference conference = get_conference( domain_selector );
			if( conference == null ){
			//Failed to find out specified conference
			log.trace("host_assign_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_CONFERENCE_NOT_EXISTS;
			}

	    return conference.host_assign_request( new_host, number_of_resource,
						   resource_list );
        }
    }

    /**
     * Assigns a host with an empty resource list.
     */
    public int host_assign_request( int domain_selector, int new_host ){
	return host_assign_request( domain_selector, new_host, (short)0, null);
    }


    public int presentor_assign_request( int domain_selector, int new_host ){
        synchronized(GCC_MCS_LOCK.lock)
        {
				log.trace("GCC_Provider_Impl::presentor_assign_request", 0);

			if (is_initialized() == false) {
			log.trace("presentor_assign_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

			GCC_Conference conference = get_conference( domain_selector );
			if( conference == null ){
			//Failed to find out specified conference
			log.trace("presentor_assign_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_CONFERENCE_NOT_EXISTS;
			}

	    return conference.presentor_assign_request( new_host );
        }
    }

    /**
     * An out-of-range selector or data length is only logged here, and the request continues.
     */
    public int send_message_request(int domain_selector, int destination_node,  byte[] data, int data_offset, int data_length){
        synchronized(GCC_MCS_LOCK.lock)
        {
				DumpMsg("send_message_request");

            if( domain_selector <= 0 ){
		DumpMsg("WARNING, Invalid value of conference_id");
            }

	    if( data_length > 4096 ){
		DumpMsg("WARNING, Too long about parameter");
	    }


			if (is_initialized() == false) {
			log.trace("send_message_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("send_message_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

			// the uniform flag applies to this one message only
			boolean temp_uniform = m_send_msg_uniform;
			// The flag is cleared only when a message gets this far. A request that fails the
			// checks above leaves it set for the next message.
			m_send_msg_uniform = false;
			return conference.send_message_request(destination_node, data, data_offset, data_length, temp_uniform );
        }
    }

    /**
     * The range checks here only log, and the request still proceeds. The id check also lets 0
     * through to the lookup.
     */
    public int session_create_request(int domain_selector,
				      int destination_node,
				      short priority,
				      short number_of_resource,
				      GCC_Resource[] resource_list,
				       byte[] user_data, int user_data_offset, int user_data_length ){
        synchronized(GCC_MCS_LOCK.lock)
        {
				DumpMsg("session_create_request");

	    if( domain_selector < 0 ){
		DumpMsg("session_create_request, invalid conference id");
	    }

	    if( number_of_resource > 256 ){
		DumpMsg("session_create_request, too many resource list");
	    }

	    if( user_data_length > 4096){
		DumpMsg("session_create_request, too long of user data");
	    }

			if (is_initialized() == false) {
			log.trace("session_create_request failed : NOT_INITIALIZED. conf_id = "+domain_selector, 0 );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
			log.trace("session_create_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector, 0 );
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.session_create_request( destination_node, priority, number_of_resource, resource_list, user_data, user_data_offset, user_data_length );
        }
    }


    public int session_close_request(int domain_selector,
					   GCC_Session_Key  session){
        synchronized(GCC_MCS_LOCK.lock)
        {
				DumpMsg("session_close_request");

	    if( domain_selector <= 0 ){
		DumpMsg("session_close_request, invalid conference id");
	    }

			if (is_initialized() == false) {
			DumpMsg("session_close_request failed : NOT_INITIALIZED. conf_id = "+domain_selector );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( domain_selector );
	    if( conference == null ){
		//Failed to find out specified conference
		DumpMsg("session_close_request failed : CONFERENCE_NOT_EXISTS. conf_id = "+domain_selector);
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.session_close_request( session  );
        }
    }

    public int flow_control_set(int             conference_id,
				short		        action_type,
				int       maximum_wsize,
				int       maximum_thres_size  ){
        synchronized(GCC_MCS_LOCK.lock)
        {
				DumpMsg("flow_control_set");

			if (is_initialized() == false) {
			DumpMsg("flow_control_set failed : NOT_INITIALIZED. conf_id = "+conference_id );
			return GCC_ERROR_NOT_INITIALIZED;
			}

	    GCC_Conference conference = get_conference( conference_id );
	    if( conference == null ){
		//Failed to find out specified conference
		DumpMsg("flow_control_set failed : CONFERENCE_NOT_EXISTS. conf_id = "+conference_id);
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
	    }

	    return conference.flow_control_set(action_type, maximum_wsize, maximum_thres_size);
        }
    }

    /**
     * Returns null on every failure instead of an error code.
     */
    public ARM_APE arm_ape_attach( int conference_id, ARM_APE_Sink arm_api_sink ) {
        synchronized(GCC_MCS_LOCK.lock)
        {
        DumpMsg("arm_ape_attach");

        if( conference_id <= 0 ){
            DumpMsg("Invalid conference id");
            return null;
        }

        if (arm_api_sink == null) {
            DumpMsg("Invalid arm ape sink interface");
            return null;
        }

            if (is_initialized() == false) {
            DumpMsg("arm_ape_attach failed : NOT_INITIALIZED. conf_id = "+conference_id );
            return null;
            }

        GCC_Conference conference = get_conference( conference_id );
        if( conference == null ){
        //Failed to find out specified conference
        DumpMsg("create_application_sap failed : CONFERENCE_NOT_EXISTS. conf_id = "+conference_id);
        return null;
        }

        return conference.arm_ape_attach(arm_api_sink);
        }
    }


	/**
	 * Settings passed in a byte buffer. Session_Id and the two handle cases read or write at
	 * offset; the other cases read ints from the start of data with CByteStream. Cases that
	 * compute a value return it. The rest fall through to return 0, including some whose input is
	 * unusable.
	 */
	public int config(int type, byte[] data, int offset, int length)
	{
		synchronized(GCC_MCS_LOCK.lock)
		{
			switch(type)
			{
			case GCC_Config_Type_Secure_Flag:
				DumpMsg("set secure_flag as "+data[0]);
				m_secure_flag = (data[0] != 1) ? true : false ;
				break;
			case GCC_Config_Type_Session_Id:
				int session_id = CByteStream.readInt(data, offset);
				DumpMsg("set session_id as "+session_id);
				m_user_session_id = session_id;
				break;
			case GCC_Config_Type_Connect_Type:
				DumpMsg("set connect_type as "+data[0]);
				m_connect_type = data[0];
				break;
			// Used by the next send_message_request that reaches its conference.
			case GCC_Config_Type_Send_Msg_Uniform:
				m_send_msg_uniform = true;
				break;
			// Uses whichever conference the Hashtable enumeration yields first. The handle
			// combines that conference's node id with a running counter. Example: node id 0x12345
			// is masked to 0x12000, shifted to 0x120000 and ORed with handle 1 to give 0x120001,
			// and m_last_handle becomes 2. Returns 32 when there is no conference.
			case GCC_Config_Type_Allocate_Handle:
				{
					GCC_Conference conf = null;
					Enumeration<GCC_Conference> e = conference_map.elements();
					if (e.hasMoreElements())
					{
						conf = e.nextElement();
					}

					if (conf != null)
					{
						CByteStream.writeInt(data, offset, ((conf.get_node_id() & 0xfffff000) << 4) | m_last_handle++ );
					}
					else
					{
						return 32;
					}
				}
				break;
			// Delegates to the first enumerated conference, narrowing the int read at offset to a
			// short. Returns 32 when there is no conference.
			case GCC_Config_Type_Allocate_Handle_Async:
				{
					int conf_handle = CByteStream.readInt(data, offset);
					GCC_Conference conf = null;
					Enumeration<GCC_Conference> e = conference_map.elements();
					if (e.hasMoreElements())
					{
						conf = e.nextElement();
					}

					if (conf != null)
					{
						return conf.registry_allocate_handle_request(null, (short)conf_handle);
					}
					else
					{
						return 32;
					}
				}
			case GCC_Config_Type_Get_Cookie:
				return m_cookie;
			// After registration the stored type is fixed, and a different value is only logged.
			case GCC_Config_Type_Set_Conference_TimerType:
				if(is_initialized())
				{
					if(m_bTimerType != data[0])
						log.trace("Error: A different Timer has already exist!", 0);
				}
				else
				{
					m_bTimerType = data[0];
				}
				break;
			// Expects at least 8 bytes: a conference id and then an idle time, both ints. They are
			// passed on to that conference's config.
			case 102:
				{
					if (data != null && data.length >= 8)
					{
						CByteStream src = new CByteStream(data, 0);
						int conf_id = src.readInt();
						int idle_time = src.readInt();
						GCC_Conference conf = get_conference(conf_id);
						if (conf != null)
						{
							return conf.config(110, idle_time);
						}
						else
							return GCC_ERROR_CONFERENCE_NOT_EXISTS;
					}
					else
						return GCC_ERROR_INVALID_PARAMETERS;
				}
			// Reads a conference id and then a flag value, and stores the flag in the shared
			// parameter map.
			case GCC_Provider_Config_Type_Set_Ping_Flags:
			{
				if(data != null)
				{
					CByteStream temp_stream = new CByteStream(data, 0);
					int conference_id = temp_stream.readInt();
					int ping_flag = temp_stream.readInt();
					log.trace("GCC_Provider_Config_Type_Set_Ping_Flags conference_id:"+conference_id+",ping_flag"+ping_flag, 0);
					set_ping_flags(conference_id, ping_flag);
					return 0;
				}
				else
				{
					return GCC_ERROR_INVALID_PARAMETERS;
				}
			}
			// Reads the conference id from bytes 0 to 3. That conference's flags, or 0 if none are
			// stored, are written back into bytes 4 to 7 of the same buffer, so the array must
			// hold at least 8 bytes. Returns 43 for null data.
			case GCC_Provider_Config_Type_Get_Ping_Flags:
			{
				if(data != null)
				{
					CByteStream temp_stream = new CByteStream(data, 0);
					int conference_id = temp_stream.readInt();
					int ping_flags = this.get_ping_flags(conference_id);
					temp_stream.seek(4);
					temp_stream.writeInt(ping_flags);

					return 0;
				}
				else
				{
					return 43;
				}
			}
			// Needs more than 4 bytes: an int id and then a string. Null or short data leaves the
			// switch and returns 0.
			case GCC_Provider_Config_Type_Set_Parameters:
			{
				if ((null != data) && (length > 4))
				{
					CByteStream temp_stream = new CByteStream( data, 0);

					/* Get the conference id from the buffer data */
					int conference_id = temp_stream.readInt();

					/* Get the parameter string */
					String parameters = temp_stream.readString();

					log.trace("GCC_Provider_Impl::config, Set_Parameters, conf id is "
					+ conference_id + ", parameter are " + parameters, 0);

					boolean res = parse_parameters( conference_id, parameters );

					if (false == res)
					{
						return GCC_ERROR_INVALID_PARAMETERS;
					}
					return 0;
				}
			}
			break;
			// Stores the XML for a later create or join of that conference. A new entry for the
			// same id replaces the old one.
			case GCC_Provider_Config_Type_Set_Xml_Parameters:
			{
				CByteStream temp_stream = new CByteStream( data, 0);
				int xml_len = data.length;

				int conference_id = temp_stream.readInt();
				log.trace("SSL XML Parameter: conf ID is "
							+ conference_id, 0);

				String xml = temp_stream.readString();
				byte[] xml_bytes = xml.getBytes();

				log.trace("SSL XML Parameter: parameter is" + xml, 0 );

				m_SSLParmMap.put(new Integer(conference_id),  xml_bytes);
			}
			break;
			// Needs 12 bytes: handle, level and conference id. The level is clamped to 0..3, so 7
			// becomes 3 and -2 becomes 0. A short buffer is only logged and returns 0. An unknown
			// conference returns 18.
			case GCC_Provider_Config_Type_RTT_Calc_Request:
			{
				if(null != data && data.length >= 12)
				{
					CByteStream temp_stream = new CByteStream( data, 0);
					int handle, rtt_level, conf_id;

					handle = temp_stream.readInt();
					rtt_level = temp_stream.readInt();
					conf_id = temp_stream.readInt();
					if (rtt_level < 0)
						rtt_level = 0;
					if (rtt_level > 3)
						rtt_level = 3;
					GCC_Conference conf = get_conference(conf_id);
					if (null != conf)
					{
						conf.rtt_calc_request(handle, rtt_level);
					}
					else
					{
						log.trace("inviladed ConfID, cann't get the conference!", 0);
						return 18;
					}
				}
				else
				{
					log.trace("Confgi_data is inviladed!", 0);
				}
			}
			break;
			default:
				break;
			}
			return 0;
		}
	}

	/**
	 * Integer-argument settings, where param1 is the conference id. For an unknown conference, the
	 * type query gives 0 and case 102 gives GCC_ERROR_CONFERENCE_NOT_EXISTS. Case 102 forwards
	 * param2 as the idle time.
	 */
	public int config(int type, int param1, int param2, int param3)
	{
		synchronized (GCC_MCS_LOCK.lock)
		{
			switch (type)
			{
			case GCC_Config_Type_Get_Conference_Type:
				{
					GCC_Conference conf = get_conference(param1);
					if (conf != null)
					{
						return conf.get_conference_type();
					}
					else
					{
						return 0;
					}
				}
			case 102:
				{
					GCC_Conference conf = get_conference(param1);
					if (conf != null)
					{
						return conf.config(110, param2);
					}
					else
						return GCC_ERROR_CONFERENCE_NOT_EXISTS;
				}
			default:
				break;
			}
			return 0;
		}
	}

    /**
     * Incoming MCS connect indications are only logged.
     */
    public int on_connect_provider_indication( int calling_domain, byte upward_connection, String remote_destination, MCS_User_Data user_data ){
		DumpMsg("on_connect_provider_indication");
	return 0;
    }

    /**
     * Finds the GCC connection for the MCS connection and returns 8 if there is none. The owning
     * conference receives the confirm, and on a nonzero result it is moved to the closing list. A
     * connection with no owner is removed, and 8 is returned.
     */
    public int on_connect_provider_confirm( MCS_Connection mcs_connection, int result, MCS_User_Data user_data )
    {
			DumpMsg("on_connect_provider_confirm");

			DumpMsg("received event "+"on_connect_provider_confirm"+" : result = "+result);

			GCC_Connection gcc_conn = get_connection(mcs_connection);
			if (gcc_conn == null){
				DumpMsg("on_connect_provider_confirm error: CONN_HANDLE_NOT_EXIST.");
				return 8;
			}

			GCC_Conference conference = gcc_conn.get_owner_conference();
			if( conference != null ){
			//Calling indication event in conference object
			
			conference.on_connect_confirm(gcc_conn, result, user_data );
			// The identity check moves the conference only while it is still the one registered
			// under its id, so a conference that was already replaced or moved is left alone.
			if (result != 0 && get_conference(conference.get_conference_id()) == conference)
			    add_closing_conference(conference);

			return 0;
			}

			//Failed to find conference
			DumpMsg("on_connect_provider_confirm error: CONF_NOT_EXIST.");

			remove_connection(gcc_conn);

			return 8;
    }
    /**
     * Forwards to the owning conference, moves it to the closing list and drops the connection.
     * Returns 8 only when the MCS connection is unknown.
     */
    public int on_disconnect_provider_indication( MCS_Connection mcs_connection, short reason )
    {
			DumpMsg("on_disconnect_provider_indication");

			if( mcs_connection == null ){
				DumpMsg("WARNING, Invalid connection_handle");
			}

			DumpMsg("received event "+"on_disconnect_provider_indication"+" : reason = "+reason);

			GCC_Connection gcc_conn = get_connection(mcs_connection);
			if (gcc_conn == null){
				DumpMsg("on_disconnect_provider_indication error: CONN_HANDLE_NOT_EXIST.");
				return 8;
			}

			GCC_Conference conference = gcc_conn.get_owner_conference();
			if( conference != null ){
			//Calling indication event in conference object
			conference.on_disconnect_indication( gcc_conn, reason );
			add_closing_conference(conference);
			}

			remove_connection(gcc_conn);

			return 0;
    }

    /**
     * Same steps as the indication, for a disconnect requested from this side.
     */
    public int on_disconnect_provider_confirm( MCS_Connection mcs_connection ){
			DumpMsg("on_disconnect_provider_confirm");

			if (mcs_connection == null){
				DumpMsg("WARNNING, invalid value of mcs_connection");
			}

			DumpMsg("received event "+"on_disconnect_provider_confirm"+"...");

	    	GCC_Connection gcc_conn = get_connection(mcs_connection);
	    	if (gcc_conn == null)
	    	{
				return 8;
	    	}

			GCC_Conference conference = gcc_conn.get_owner_conference();
			if( conference != null ){
			conference.on_disconnect_confirm( gcc_conn );
			add_closing_conference(conference);
			}

			remove_connection(gcc_conn);

			return 0;
    }



    /**
     * Logs the first list_length bytes of data, so data must hold at least that many. The alarm is
     * then forwarded to the sink when both the conference and the sink exist.
     */
    public int on_flow_control_alarm( int domain_selector, int destination_node, short flow_mode, int [] node_list, short list_length, byte[] data ){
	DumpMsg("received flow-control-alarm: domain_selector="+domain_selector+", initiator_node="+destination_node+", number_of_nodes="+flow_mode);

	for (short i=0; i<list_length; ++i){
	    	DumpMsg("flow_control_alarm: "+i+":"+data[i]);
	}

            GCC_Conference conference = get_conference(domain_selector);
	    if (conference != null && node_control_sap_sink != null){
		node_control_sap_sink.on_flow_control_alarm( conference.get_conference_id(), destination_node, flow_mode, node_list, list_length, data );
	    }

	return 0;
    }


    /**
     * True between registration and cleanup.
     */
    public boolean is_initialized(){
	return node_control_sap_sink != null;
    }


    /************************************************************************
     *    Conference list operation
     ************************************************************************/
    private void add_conference( GCC_Conference conference ){
		// Takes the reference that the map entry holds.
		DumpMsg("add_conf, conf="+conference.get_conference_id());

	conference.add_reference();
	conference_map.put(new Integer(conference.get_conference_id()) , conference);
    }
    /**
     * Removes the entry by the conference's id and releases the map's reference.
     */
    private void remove_conference( GCC_Conference conference ){

	if (conference == null){
	    DumpMsg("WARNING, Invalid conference object");
	}
	int conf_id = conference.get_conference_id();
	if (conf_id <= 0  ){
	    DumpMsg("WARNIG, invalid conference id value");
	}
	conference_map.remove(new Integer(conf_id));
	conference.release_reference();

	return;
    }

    private GCC_Conference get_conference( int conference_id ) {

	    GCC_Conference conf = conference_map.get( new Integer(conference_id) );
	    DumpMsg("get_conf, conf="+conf);
	    return conf;
    }


    /**
     * Scans conferences by name and returns the first match. If several share a name, which one is
     * found depends on Hashtable order.
     */
    private GCC_Conference get_conference( String domain_selector ){
	if (domain_selector == null){
	    DumpMsg("WARNING, invalid value of domain_selector");
	}
	Enumeration<GCC_Conference> e = conference_map.elements();
	while (e.hasMoreElements()){
	    GCC_Conference conference = e.nextElement();
	    if (conference != null && domain_selector.equals(conference.get_conference_name())){
		return conference;
		}
	}

	return null;
    }

    /**
     * Closes the conference with reason 0 and moves it from conference_map to the closing list.
     * The new reference is taken before remove_conference releases the map's one, so the
     * conference stays held throughout.
     */
    private void add_closing_conference( GCC_Conference conference ){
	if (conference == null){
	    DumpMsg("WARNING, invalid of value conference");
	}

	if (conference.get_conference_id()  <= 0){
	    DumpMsg("WARNING, invalid value of conference id");
	}

        conference.close(0);
        conference.add_reference();
        closing_conference_list.addElement(conference);
        remove_conference(conference);
	return;
    }

    /**********************Operation for connection list***********************/
    public void add_connection( GCC_Connection connection ){
        // Public so that other objects can register the connections they open. The list's
        // reference is taken here.
        connection.add_reference();
        connection_map.addElement(connection);
		DumpMsg("watching add conn:"+connection.conn.remote_addr);
    }

    public	void remove_connection( GCC_Connection connection ){
	// The reference is released only if the connection was in the list, so removing it twice
	// releases it once.
	if (connection_map.removeElement(connection)){
	    connection.release_reference();
	}
    }

    /**
     * Compares with equals on the wrapped MCS connection, and the first match wins.
     */
    private GCC_Connection get_connection( MCS_Connection mcs_conn ){
			DumpMsg("get_connection, connection_map size:"+connection_map.size());

			for (int i=0; i<connection_map.size(); ++i){
				GCC_Connection temp_conn = connection_map.elementAt(i);
				if (temp_conn.conn.equals(mcs_conn)){
					return temp_conn;
				}
			else{
			DumpMsg("Incorrect connection item, inx:"+i+"gcc_conn:"+temp_conn.conn.remote_addr+"mcs_conn:"+mcs_conn.remote_addr);
			}
	    }
	return null;
    }


    /**********************Other operation for GCC_Provider***********************/
    public int get_capability_mask(){
        return cap_mask;
    }

    public	MCS_Provider_Impl      get_mcs_provider(){
        return mcs_provider;
    }

    public GCC_Node_Controller_SAP_Sink get_node_control_sap_sink(){
        return node_control_sap_sink;
    }

    public	int             get_node_type(){
        return node_type;
    }

	/**
	 * Both return null when the conference id is unknown; otherwise the conference does the work.
	 */
	public byte[] encrypt(int conference_id, byte[] origin, int offset, int length, boolean encrypt_method)
	{
		synchronized(GCC_MCS_LOCK.lock)
		{
			GCC_Conference conf = get_conference(conference_id);
			if (conf == null)
			{
				return null;
			}
			else
			{
				return conf.encrypt(origin, offset,length, encrypt_method);
			}
		}
	}

	public byte[] decrypt(int conference_id, byte[] origin, int offset, int length, boolean secure_flag)
	{
		synchronized(GCC_MCS_LOCK.lock)
		{
			GCC_Conference conf = get_conference(conference_id);
			if (conf == null)
			{
				return null;
			}
			else
			{
				return conf.decrypt(origin, offset,length, secure_flag);
			}
		}
	}

	/**
	 * Type 17 returns the conference's key. Unknown types or conferences give null.
	 */
	public byte[] config(int type, int conference_id, byte[] param)
	{
		synchronized(GCC_MCS_LOCK.lock)
		{
			switch (type)
			{
			case 17:
				{
					GCC_Conference conf = get_conference(conference_id);
					if (conf == null)
					{
						return null;
					}
					else
					{
						return conf.get_conference_key();
					}
				}
			default:
				break;
			}
			return null;
		}
	}

	/**
	 * Does nothing when there is no MCS provider, that is before registration or after cleanup.
	 */
	public void AddTpIdleListener(TpIdleListener o, int nIdleTimeInMSeconds)
	{
		synchronized(GCC_MCS_LOCK.lock)
		{
			if(mcs_provider!=null)
				mcs_provider.AddTpIdleListener(o, nIdleTimeInMSeconds);
		}
	}

	public void RemoveTpIdleListener(TpIdleListener o)
	{
		synchronized(GCC_MCS_LOCK.lock)
		{
			if(mcs_provider!=null)
				mcs_provider.RemoveTpIdleListener(o);
		}
	}

	/**
	 * Not synchronized. The value is read back by the Get_Cookie config.
	 */
	public void set_cookie(int nID)
	{
		m_cookie = nID;		
	}
	/**
	 * Writes at trace level 1, with the class name as a prefix.
	 */
	private void DumpMsg(String strMsg)
	{
		log.trace("[" + getClass().getName() + "] " + strMsg, 1);
	}


	/**
	 * In create-join mode a successful create is not reported yet. The Host_Passport_for_GDM
	 * resource from the confirm is added to the saved list, and a join is sent with the saved
	 * parameters and join option 15. The sink learns the outcome later from
	 * on_conference_join_confirm. Any other confirm ends create-join mode and goes to the sink
	 * unchanged.
	 */
	public int on_conference_create_confirm( String conference_name,
						String conference_key, int conference_id,
						int node_id, int site_id,
						int user_id, short num_of_resource,
						GCC_Resource[] resource_list, short result )
	{

		if (m_create_join && result == 0)
		{
			log.trace("on_conference_create_confirm create_join", 0);
			// Only the first resource with that id is taken, and only from the confirm's first
			// num_of_resource entries.
			GCC_Resource result_list = get_resource(resource_list, num_of_resource, "Host_Passport_for_GDM");
			if ( result_list != null )
			{
				m_resource_list = add_resource_list(m_resource_list, m_num_of_resource, result_list);
				m_num_of_resource = (short)m_resource_list.length;
			}
			else
			{
				log.trace("GCC_Resource HOST_PASSPORT_RSC_ID == null", 0);
			}

			// This join runs while m_create_join is still true, so it replaces the created
			// conference under the same id.
			this.conference_join_request( conference_name, m_conference_key, m_conference_id,
				m_conference_password, m_site_id, m_user_id, m_user_name,
				15 , m_local_address, m_destination_address
				, m_gateway_address, m_top_address, m_num_of_resource, m_resource_list, m_user_data,
				m_user_data_offset, m_user_data_length , m_pki_data);
			return 0;
		}
		m_create_join = false;

		if (node_control_sap_sink != null)
		{
			return node_control_sap_sink.on_conference_create_confirm(conference_name, conference_key, conference_id,
				node_id, site_id, user_id, num_of_resource, resource_list, result);
		}
		else
		{
			log.trace("on_conference_create_confirm node_control_sap_sink == null", 0);
		}

		return 0;
	}

	/**
	 * In create-join mode the join outcome is reported to the sink as a create confirm. The first
	 * failure instead triggers one retry against the top-zone address and gateway. The result
	 * after that, success or not, is reported.
	 */
	public int on_conference_join_confirm( String conference_name,
						String conference_key, int conference_id,
						boolean is_locked, int site_id,
						int user_id, int node_id, short num_of_resource,
						GCC_Resource[] resource_list, short result )
	{
		if( m_create_join )
		{
			log.trace("on_conference_join_confirm create_join result="+result, 0);
			if (node_control_sap_sink != null)
			{
				// m_join_count is 0 on the first attempt, so only a first failure gets a retry.
				if(result == 0 || m_join_count > 0)
				{
					m_create_join = false;
					return node_control_sap_sink.on_conference_create_confirm( conference_name,
						conference_key, conference_id, site_id,
						user_id, node_id, num_of_resource,
						resource_list, result );
				}
				else
				{
					// first failure: retry once against the top address
					m_join_count++;
					// The retry sends the top-zone address as both the destination and the top
					// address, together with the top-zone gateway.
					conference_join_request( conference_name, m_conference_key, m_conference_id,
					  m_conference_password, m_site_id, m_user_id, m_user_name,
					  15 , m_local_address, m_top_address, m_top_gateway_address, m_top_address
					  , m_num_of_resource, m_resource_list, m_user_data,
					  m_user_data_offset, m_user_data_length , m_pki_data);

					return 0;
				}

			}
			else
			{
				log.trace("on_conference_join_confirm node_control_sap_sink == null", 0);
			}
		}
		else
		{
			if (node_control_sap_sink != null)
			{
				return node_control_sap_sink.on_conference_join_confirm( conference_name,
						conference_key, conference_id, is_locked, site_id,
						user_id, node_id, num_of_resource,
						resource_list, result );
			}
			else
			{
				log.trace("on_conference_join_confirm node_control_sap_sink == null", 0);
			}
		}

		return 0;
	}

	/**
	 * The remaining sink callbacks are accepted and ignored, and each returns 0.
	 */
	public int on_conference_disconnect_confirm( int conference_id, short result ) { return 0; }
	public int on_conference_disconnect_indication( int conference_id, short reason, int node_id ) { return 0; }
	public int on_conference_terminate_confirm( int conference_id, short result ) { return 0; }
	public int on_conference_terminate_indication( int conference_id, int result, short reason ) { return 0; }
	public int on_conference_lock_report_indication( int conference_id, boolean is_locked ) { return 0; }
	public int on_conference_parameter_change_indication( int conference_id, short number_of_records, GCC_Resource_Update_Record[] resource_list ) { return 0; }
	public int on_conference_eject_user_confirm( int conference_id, int node_id, short result ) { return 0; }
	public int on_conference_eject_user_indication( int conference_id, int node_id, short reason ) { return 0; }
	public int on_conference_announce_presence_confirm( int conference_id, short result ) { return 0; }
	public int on_conference_roster_report_indication( int conference_id, short type, short modification, short number, short flag, GCC_Node_Record[] node_record_list ) { return 0; }
	public int on_host_change_indication( int conference_id, int parentHostNodeID ) { return 0; }
	public int on_host_assign_confirm( int conference_id, int result, short reason ) { return 0; }
	public int on_presentor_change_indication( int conference_id, int parentPresentorNodeID ) { return 0; }
	public int on_presentor_assign_confirm( int conference_id, int result, short reason ) { return 0; }
	public int on_message_indication( int conference_id, int source_ID, int src_handle,  byte[] user_data, int offset, int length ) { return 0; }
	public int on_session_create_confirm( int conference_id, int result, GCC_Session_Key key, short number_of_resource, GCC_Resource[] resource_list, short reason ) { return 0; }
	public int on_session_create_indication(int conference_id, GCC_Session_Key key, short number_of_resource, GCC_Resource[] resource_list,int flow_control ) { return 0; }
	public int on_session_close_indication( int conference_id, GCC_Session_Key key, short result ) { return 0; }
	public int on_misc_msg_indication( int conf_id, byte[] data, int offset, int length ) { return 0; }


	/**
	 * This and the three cache calls below look up the conference and delegate to it. They return
	 * GCC_ERROR_CONFERENCE_NOT_EXISTS when the conference is missing.
	 */
	public int namehandle_allocate_request(int domain_selector, short num_handles, NameHandle[] local_handle_list)
	{
		log.trace("namehandle_allocate_request: number_of_handles="+num_handles, 0);
		GCC_Conference conference = get_conference(domain_selector);
		if( conference == null ){
		//Failed to find out specified conference
		log.trace("namehandle_allocate_request, conference not exist, conf_id="+domain_selector, 0);
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
		}
		return conference.registry_allocate_namehandle_request(null, num_handles, local_handle_list);

	}
	public int cache_action_request_ex(int domain_selector,
										int channel_handle,
										int grouping,
										int priority,
										int retained,
										byte action,
										int request_tag,
										short reliable_flags,
										byte[] buf,
										int offset,
										int length)
	{
		log.trace("cache_action_request_ex: conf_id="+domain_selector+", cache_handle="+channel_handle+", group_id="+grouping
							+", option="+request_tag+",priority" + reliable_flags
							+ ", data_length=" + length, 0);
		GCC_Conference conference = get_conference(domain_selector);
		if( conference == null ){
		//Failed to find out specified conference
		log.trace("cache_action_request_ex, conference not exist, conf_id="+domain_selector, 0);
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
		}
		return conference.cache_action_request_ex(channel_handle, grouping, priority, retained, action, request_tag, reliable_flags, buf, offset, length);
	}

	public int cache_retrieve_request_ex(int domain_selector,
		int channel_handle,
		int retrieve_tag,
		byte rtv_action,
		short reliable_flags)
	{
		log.trace("cache_retrieve_request_ex: cache_handle="+channel_handle+", cache_id="+retrieve_tag
							+", request_type="+rtv_action+",priority" + reliable_flags, 0);
		GCC_Conference conference = get_conference(domain_selector);
		if( conference == null ){
		//Failed to find out specified conference
		log.trace("cache_retrieve_request_ex, conference not exist, conf_id="+domain_selector, 0);
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
		}
		return conference.cache_retrieve_request_ex(channel_handle, retrieve_tag, rtv_action, reliable_flags);
	}

	public int set_cache_sink(int domain_selector, GCC_ARM_Cache_Sink cache_sink)
	{
		log.trace("set_cache_sink: conf_id="+domain_selector, 0);
		GCC_Conference conference = get_conference(domain_selector);
		if( conference == null ){
		//Failed to find out specified conference
		log.trace("set_cache_sink, conference not exist, conf_id="+domain_selector, 0);
		return GCC_ERROR_CONFERENCE_NOT_EXISTS;
		}
		conference.set_cache_sink(cache_sink);
		return 0;
	}

	/**
	 * Per-conference ping settings. The flags come from the Set_Ping_Flags config. The select
	 * logic and the full parameter string come from Set_Parameters, and that string becomes the
	 * gdm resource on create and join.
	 */
	class GCC_CONF_PARAM
	{
		public int  ping_flags;
		public String ping_select_logic;
		public String parameters = null;

		GCC_CONF_PARAM()
		{
			ping_select_logic   	= null;
			ping_flags 		= 0;
		}
	}


	/** This map store the conference id and it's parameters, especially
	 *  for gdm ping logic.
	 */
	private static Hashtable<Integer, GCC_CONF_PARAM> m_conf_param_map = new Hashtable<Integer, GCC_CONF_PARAM>();

	/**
	 * Stores the text before the first '|' as the select logic and the whole string as parameters.
	 * For example, "a|b|c" gives select logic "a"; without a '|', both are the whole string. An
	 * existing entry is updated in place, so its ping flags are kept. Returns false only for null.
	 */
	boolean parse_parameters(int conference_id, String parameters )
	{
    	if (null == parameters)
    		return (false);
		    log.trace("parse_parameters get parameter:"+parameters, 0);
    	int separator_idx = -1;
    	String select_logic = null;
    	// the select logic is the part before the first '|'
    	separator_idx = parameters.indexOf('|');
    	if(-1 == separator_idx)
    	{
    		select_logic = parameters;
    	}
    	else
    	{
    		select_logic = parameters.substring( 0, separator_idx);
    	}

    	log.trace("parse_parameters get parameter1(select logic):"+select_logic, 0);

    	GCC_CONF_PARAM temp_paras = null;
			GCC_CONF_PARAM result = m_conf_param_map.get(new Integer(conference_id));
			if(null == result)
			{
	    			log.trace("parse_parameters get old paras of conf id "+conference_id+" result is null", 0);
				temp_paras = new GCC_CONF_PARAM();
			}
			else
			{
	    		log.trace("parse_parameters get old paras of conf id "+conference_id+" result is select logic:"+result.ping_select_logic+",parameter is:"+result.parameters, 0);
				temp_paras = result;
			}
			temp_paras.ping_select_logic = select_logic;
			temp_paras.parameters = parameters;

			m_conf_param_map.put(new Integer(conference_id), temp_paras);

	    	log.trace("parse_parameters set paras of conf id "+conference_id+" now select logic:"+temp_paras.ping_select_logic+",parameter is:"+temp_paras.parameters+"now m_conf_param_map size is:"+m_conf_param_map.size(), 0);

		return true;
}
	/**
	 * Creates an entry when none exists and keeps any stored select logic and parameters. The
	 * previous flags are logged.
	 */
	private void set_ping_flags(int conference_id ,int ping_flags)
	{
		log.trace("set_ping_flags conf_id is "+conference_id+" ping flags is "+ping_flags, 0);
		GCC_CONF_PARAM temp_paras = m_conf_param_map.get(new Integer(conference_id));
		if(null == temp_paras)
		{
			temp_paras = new GCC_CONF_PARAM();
		}
		temp_paras.ping_flags = ping_flags;

		GCC_CONF_PARAM pre_conf_param = m_conf_param_map.put(new Integer(conference_id), temp_paras);

		if (null != pre_conf_param)
		{
		log.trace("set_ping_flags conf_id is "+conference_id+" ping flags is "+ping_flags+", original flags is "+pre_conf_param.ping_flags, 0);

		}
	}

	/**
	 * Drops both the flags and the parameters of one conference.
	 */
	private void remove_conf_param( int conference_id )
	{
		log.trace("remove_paras, conf_id="+conference_id , 0);
		m_conf_param_map.remove(new Integer(conference_id));
	}

	/**
	 * Returns 0 when nothing is stored for the id.
	 */
	private int get_ping_flags(int conference_id )
	{
		log.trace("get_ping_flags conf_id is "+conference_id, 0);
		GCC_CONF_PARAM temp_paras = null;
		GCC_CONF_PARAM result = m_conf_param_map.get(new Integer(conference_id));
		if(null != result)
		{
			temp_paras = result;
			return temp_paras.ping_flags;
		}
		return 0;
	}

	/**
	 * Static, so other classes can read the shared entry. Returns null when there is none.
	 */
	public static GCC_CONF_PARAM get_ping_paras( int conference_id )
	{
		return m_conf_param_map.get(new Integer(conference_id));
	}

	/**
	 * ORs in the GDM-disable bit and leaves the other bits as they are, so applying it twice
	 * changes nothing.
	 */
	public static int disable_gdm_ping_logic( int ping_flags )
	{
		return (ping_flags| GCC_PING_DISABLE_GDM_LOGIC);
	}

};
