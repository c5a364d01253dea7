/**
 * Runs one MCS link over a transport connection: it encodes and sends a Connect-Initial PDU, moves
 * a status through idle, connecting, open, closing and closed, and reacts to transport callbacks.
 * Outgoing data is pulled through on_get_next_out_packet from this port's priority queues and from
 * those of its attached local users; incoming bytes are decoded into domain PDUs and handed to the
 * domain. Connect and disconnect outcomes go to the provider. Several callbacks synchronize on
 * GCC_MCS_LOCK.lock, and a re-entry counter gates the connect-confirm, data and status callbacks.
 */
public class MCS_Connection extends MCS_Port implements ITpConnectionSink, ARMMacro
{
	MCS_Provider_Impl provider = null;
	MCS_Domain domain = null;
	TP_Connection tp_connection = null;
	String local_addr;
	String remote_addr;
	int status;

	/**
	 * m_os is created here and cleared by close; m_is is re-pointed at each incoming transport
	 * buffer by jtpDataIndication.
	 */
	CByteStream m_os;
	CByteStream m_is;
	public static final int MCS_ERROR_REENTRANCE = 1112;
	/**
	 * Re-entry guard: while it is above zero, jtpConnectConfirm, jtpDataIndication and
	 * jtpStatusIndication return MCS_ERROR_REENTRANCE instead of acting. provider_connect_request
	 * and setLockStatus(true) raise it, setLockStatus(false) lowers it, and jtpDataIndication
	 * raises it on entry and lowers it again before returning.
	 */
	int m_nReentryCnt = 0;
	boolean m_bSending = false;

	MCS_Connection(MCS_Provider_Impl p, String local_id, String remote_id)
	{
		DumpMsg(this.getClass(), "MCS_Connection");

		provider = p;
		domain = null;
		tp_connection = null;

		if (local_id != null)
		{
			local_addr = new String(local_id);
		} else
		{
			local_addr = null;
		}

		// remote_id must be non-null, since new String(null) throws; a null local_id stays null
		// and later means no source address is passed.
		remote_addr = new String(remote_id);

		m_os = new CByteStream();
		m_is = new CByteStream();

		m_nReentryCnt = 0;
		status = CONN_IDLE;
	}

	public void shutdown()
	{

	}

	public void close()
	{
		DumpMsg(this.getClass(), "close");
		if (tp_connection != null)
		{
			DumpMsg(this.getClass(), "*** shutdown from arm");
			tp_connection.CleanupConnection();

			tp_connection = null;
		}

		// CLOSED makes later data, ready and disconnect indications return early, since they act
		// only on an open connection; this matters because the byte streams are dropped next.
		status = CONN_CLOSED;

		m_os = null;
		m_is = null;
	}

	public void attach_tp_connection(TP_Connection connection)
	{
		DumpMsg(this.getClass(), "attach_tp_connection");
		tp_connection = connection;
	}

	public int provider_connect_request(int a_calling, int a_called, String proxy_addr, MCS_User_Data user_data)
	{
		DumpMsg(this.getClass(), "provider_connect_request");
		DumpMsg(this.getClass(), "calling_domain_selector=" + a_calling);
		DumpMsg(this.getClass(), "called_domain_selector=" + a_called);
		DumpMsg(this.getClass(), "gateway_addr=" + proxy_addr);

		// A connect is only issued from IDLE; any other state returns 25 without sending.
		if (status != CONN_IDLE)
		{
			DumpMsg(this.getClass(), "connect " + remote_addr + " request failed: INVALID_STATE");
			return 25;
		}

		MCS_Pdu_Connect_Initial initial_pdu = new MCS_Pdu_Connect_Initial();
		initial_pdu.node_type = 0;
		initial_pdu.upward_flag = true;
		initial_pdu.calling_domain_selector = a_calling;
		initial_pdu.called_domain_selector = a_called;
		initial_pdu.user_data = user_data;

		MCS_Pdu_Connect pdu_connect = new MCS_Pdu_Connect();
		pdu_connect.attach_pdu(connect_initial_chosen, initial_pdu);

		// The buffer is sized from the PDU's own size calculation, and only the tell() bytes that
		// encode wrote are handed to the transport.
		byte[] encode_buf = new byte[pdu_connect.calc_encode_buf_size()];
		CByteStream encodecbs = new CByteStream(encode_buf, 0);

		pdu_connect.encode(encodecbs);

		int nRet = 0;
		jTpAddress src = null;
		if (local_addr != null && local_addr.length() > 0)
		{
			src = MCS_Provider_Impl.Transport_Address_2_IATTpAddress(local_addr);
			if (src == null)
			{
				DumpMsg(this.getClass(), "connect request failed: incorrect format of local_addr:" + local_addr);
				nRet = MCS_ERROR_INVALID_PARAMETER;
				return nRet;
			}
		}
		jTpAddress dest = MCS_Provider_Impl.Transport_Address_2_IATTpAddress(remote_addr);
		if (dest == null)
		{
			DumpMsg(this.getClass(), "connect request failed: incorrect format of remote_addr:" + remote_addr);
			nRet = MCS_ERROR_INVALID_PARAMETER;
			return nRet;
		}

		// From here the re-entry count is above zero, so a connect confirm that arrives before the
		// count is lowered is refused with MCS_ERROR_REENTRANCE.
		m_nReentryCnt++;

		if (proxy_addr != null && proxy_addr.length() > 0)
		{
			jTpAddress proxy1 = MCS_Provider_Impl.Transport_Address_2_IATTpAddress(proxy_addr);
			if (proxy1 == null)
			{
				DumpMsg(this.getClass(), "connect request failed: incorrect format of gateway_addr");
				nRet = MCS_ERROR_INVALID_PARAMETER;
				return nRet;
			}
			if (proxy_addr.toUpperCase().indexOf("HTTPS") == -1)
			{
				proxy1.m_nType = 2;
				dest.m_nType = 2;
				if (src != null)
					src.m_nType = 2;
				dest.m_nHttpPort = 80;
			} else
			{
				DumpMsg(this.getClass(), "http connection");
				proxy1.m_nType = 1;
				dest.m_nType = 1;
				if (src != null)
					src.m_nType = 1;
				dest.m_bSecure = (byte) 1;
				dest.m_nHttpPort = 443;
			}
			DumpMsg(this.getClass(), "dest_addr httpport=" + dest.GetHttpPort() + ", tcpport=" + dest.GetTcpPort());
			DumpMsg(this.getClass(), "proxy_addr httpport=" + proxy1.GetHttpPort() + ", tcpport=" + proxy1.GetTcpPort());

			if (tp_connection == null)
			{
				DumpMsg(this.getClass(), "ERROR, Invalid tp_connection");
			} else
			{
				nRet = tp_connection.ConnectRequest(dest, proxy1, encodecbs.getData(), encodecbs.tell(), this);
			}
		} else
		{
			nRet = tp_connection.ConnectRequest(dest, null, encodecbs.getData(), encodecbs.tell(), this);
		}

		// Any nonzero transport code is reported to the caller as 9, and status stays IDLE.
		if (nRet != 0)
		{
			DumpMsg(this.getClass(), "connect " + remote_addr + " request failed at tp layer : " + nRet);
			nRet = 9;
			return nRet;
		}

		// Only a successful transport request reaches CONNECTING, the one state jtpConnectConfirm
		// accepts.
		status = CONN_CONNECTING;

		DumpMsg(this.getClass(), "Watching, connection status=" + status);

		return 0;
	}

	int provider_disconnect_request(int reason)
	{
		// With a transport the close completes later: CLOSING makes OnCloseIndication send the
		// disconnect confirm. Without a transport the connection is marked closed at once and no
		// confirm follows.
		if (tp_connection != null)
		{
			tp_connection.disconnect_request(false, reason);
			status = CONN_CLOSING;
		} else
		{
			status = CONN_CLOSED;
		}
		return 0;
	}

	public void set_domain(MCS_Domain d)
	{
		domain = d;
	}

	MCS_Domain get_domain()
	{
		return domain;
	}

	boolean is_closing()
	{
		if (status == CONN_CLOSING)
			return true;
		return false;
	}

	boolean is_closed()
	{
		if (status == CONN_CLOSED)
			return true;
		return false;
	}

	boolean is_connecting()
	{
		if (status == CONN_CONNECTING)
			return true;
		return false;
	}

	boolean is_open()
	{
		if (status == CONN_OPEN)
			return true;
		return false;
	}

	boolean is_same_connection(String a_addr)
	{
		if (a_addr.equals(remote_addr) == true)
			return true;
		return false;
	}

	int pump_out()
	{
		// Does nothing unless the connection is open, attached to a transport and marked ready;
		// queued packets then wait for a later pump_out, such as the one OnReadyIndication makes.
		if ((tp_connection != null) && (status == CONN_OPEN))
		{
			if (is_ready() == true)
			{
				if (tp_connection != null)
				{
					tp_connection.send_data_request();
				}
			}
		}
		return 0;
	}

	public int OnTpBufferOverFlow(int mem_size)
	{
		if (domain != null)
		{
			domain.OnTpBufferOverFlow(mem_size);
		}
		return 0;
	}

	public CTpPdu on_get_next_out_packet()
	{
		MCS_Data_Packet data_packet = null;

		synchronized (GCC_MCS_LOCK.lock)
		{
			// Priorities are scanned from 0 upward. Within one priority the port's own queue comes
			// before each attached user's outgoing queue, so a priority-0 packet from any source
			// wins over every priority-1 packet. The first packet found is popped, its transport
			// PDU is stamped with that priority and returned; null means every queue is empty.
			for (short ln_prior = 0; ln_prior < 4; ln_prior++)
			{
				//test the port
				data_packet = front(ln_prior);
				if (data_packet != null)
				{
					pop_front(ln_prior);

					// A popped packet without a nested transport PDU is not returned, and the scan
					// moves on.
					if (data_packet.ref_domain_pdu != null && data_packet.ref_domain_pdu.pdu != null)
					{
						if (data_packet.ref_domain_pdu.pdu.pdu != null)
						{
							data_packet.ref_domain_pdu.pdu.pdu.m_nPriority = (byte) ln_prior;
							return data_packet.ref_domain_pdu.pdu.pdu;
						}
					}
				}

				//test the attached user
				int u_host_size = attached_user_list.size();
				MCS_Local_User tmp_user = null;

				for (int i = 0; i < u_host_size; i++)
				{
					tmp_user = (MCS_Local_User) attached_user_list.elementAt(i);

					if (tmp_user == null)
					{
						log.trace("on_get_next_out_packet, tmp_user == null", 0);
					}
					data_packet = null;
					if (tmp_user != null)
					{
						data_packet = tmp_user.front_o(ln_prior);
					}

					if (data_packet != null)
					{
						tmp_user.pop_front_o(ln_prior);

						if (data_packet.ref_domain_pdu != null && data_packet.ref_domain_pdu.pdu != null)
						{
							if (data_packet.ref_domain_pdu.pdu.pdu != null)
							{
								data_packet.ref_domain_pdu.pdu.pdu.m_nPriority = (byte) ln_prior;
								return data_packet.ref_domain_pdu.pdu.pdu;
							}
						}
					}
				}
			}

			return null;
		}
	}

	byte get_port_type()
	{
		return MCS_Port_Up_Link;
	}

	int on_flow_control_alarm()
	{
		if (status != CONN_OPEN)
			return 0;
		if (domain != null)
			domain.flow_control_alarm(this, alarm_status);
		return 0;
	}

	int on_flow_control_disconnect()
	{
		return 0;
	}

	public int jtpConnectConfirm(int result, byte[] data, int pos, int len)
	{
		log.trace("synchronized34: " + Thread.currentThread(), 0);
		synchronized (GCC_MCS_LOCK.lock)
		{
			log.trace("synchronized34a: " + Thread.currentThread(), 0);
			if (m_nReentryCnt > 0)
			{
				DumpMsg(this.getClass(), "jtpConnectConfirm, there is a concern with misorder");
				return MCS_ERROR_REENTRANCE;
			}

			if (status != CONN_CONNECTING)
			{
				DumpMsg(this.getClass(), "connect " + remote_addr + " on_connect_confirm failed: INVALID_STATE");
				return TP_ERROR_INVALID_STATE;
			}
			// Stays 1 unless data was present and decoded without an exception, so it also covers
			// an empty confirm.
			int exception_catched = 1;
			MCS_Pdu_Connect connect_pdu = new MCS_Pdu_Connect();

			if (data != null && len != 0)
			{
				CByteStream pdu_cb_ptr = new CByteStream(data, pos);
				try
				{
					connect_pdu.decode(pdu_cb_ptr);
					exception_catched = 0;
				} catch (Exception e)
				{
					// a decode failure leaves exception_catched set
				}
			}

			// A failed connect frees the domain's upward-connection slot and reports a mapped
			// result: transport codes 1 and 2 become MCSRESULT_USER_REJECTED and every other code
			// MCSRESULT_UNSPECIFIED_FAILURE. If the peer sent a decodable connect response, its
			// own result and user data are passed on instead. For example, result 3 with no data
			// reports MCSRESULT_UNSPECIFIED_FAILURE.
			if (result != 0)
			{
				DumpMsg(this.getClass(), "connect " + remote_addr + " on_connect_confirm with result = " + result);

				status = CONN_CLOSING;

				if (domain != null)
				{
					domain.set_domain_status(Domain_Open);
					domain.set_upward_connection(null);
					domain.set_creating_upward_connection(false);
					domain = null;
				}

				int conf_result;
				switch (result)
				{
					case 0: //should not occur!
						conf_result = 0;
						break;
					case 1:
					case 2:
						conf_result = MCSRESULT_USER_REJECTED;
						break;
					default: //all other reasons considered as
						//transport connect failed
						conf_result = MCSRESULT_UNSPECIFIED_FAILURE;
						break;
				}

				if (exception_catched == 0)
				{
					MCS_Pdu_Connect_Response response = null;
					switch (connect_pdu.choice)
					{
						case connect_response_chosen:
							response = (MCS_Pdu_Connect_Response) connect_pdu.pdu;
							provider.notify_connect_provider_confirm(this, response.result, response.user_data);
							break;
						default:
							provider.notify_connect_provider_confirm(this, conf_result, null);
							break;
					}
				} else
					provider.notify_connect_provider_confirm(this, conf_result, null);

				return 0;
			} else
			{
				status = CONN_OPEN;

				if (data == null || len == 0)
				{
					DumpMsg(this.getClass(), "connection " + remote_addr + " on_connect_confirm : INVALID_PARAMETERS");
					return TP_ERROR_INVALID_PARAMETERS;
				}

				if (exception_catched != 0)
				{
					DumpMsg(this.getClass(), "connection " + remote_addr + " confirm error : exception catched...");
					status = CONN_CLOSING;
					if (domain != null)
					{
						domain.set_domain_status(Domain_Open);
						domain.set_upward_connection(null);
						domain.set_creating_upward_connection(false);
						domain = null;
					}

					provider.notify_connect_provider_confirm(this, MCSRESULT_UNSPECIFIED_FAILURE, null);
					return TP_ERROR_INVALID_PARAMETERS;
				} else
				{
					if (connect_pdu.choice != connect_response_chosen)
					{
						DumpMsg(this.getClass(), "connection " + remote_addr + " on_connect_confirm : invalid protocol type " + connect_pdu.choice);

						return TP_ERROR_INVALID_PARAMETERS;
					}

					// On success the domain takes the node id assigned in the response before the
					// provider is told.
					MCS_Pdu_Connect_Response response = (MCS_Pdu_Connect_Response) connect_pdu.pdu;

					if (domain != null)
					{
						DumpMsg(this.getClass(), " domain set node_id=" + response.node_id);
						domain.set_node_id(response.node_id);
						domain.set_domain_status(Domain_Open);
						domain.set_creating_upward_connection(false);
					}

					provider.notify_connect_provider_confirm(this, response.result, response.user_data);
					return 0;
				}
			}
		}
	}

	int OnDisconnectIndication(int reason)
	{
		DumpMsg(this.getClass(), "OnDisconnectIndication: reason=" + reason);
		// Only an open connection reports a disconnect; in any other state the call is ignored.
		if (status != CONN_OPEN)
			return 0;
		int rt_provider_reason;

		if (tp_connection != null)
		{
			tp_connection = null;
		}

		status = CONN_CLOSED;

		// Transport reason 101 maps to provider reason 64 and every other reason to 84; the domain
		// is told before the provider.
		switch (reason)
		{
			case 101:
				rt_provider_reason = 64;
				break;
			default:
				rt_provider_reason = 84;
				break;
		}

		if (domain != null)
			domain.on_disconnect_indication(this, (short) rt_provider_reason);

		if (provider != null)
			provider.notify_disconnect_provider_indication(this, (short) rt_provider_reason);

		return 0;
	}

	public int jtpDataIndication(int len, CTpPdu pdu)
	{
		DumpMsg(this.getClass(), "jtpDataIndication, packet size=" + pdu.get_packet_length() + ", entry=" + m_nReentryCnt);

		if (status != CONN_OPEN)
			return 0;

		if (m_nReentryCnt > 0)
		{
			DumpMsg(this.getClass(), "jtpDataIndication, there is a concern with misorder");
			return MCS_ERROR_REENTRANCE;
		}

		// Stays raised for the whole decode and dispatch, so a nested data, status or
		// connect-confirm callback during domain handling is refused; both return paths below
		// lower it again.
		m_nReentryCnt++;

		// m_is reads the PDU bytes in place from the transport buffer, starting at the packet's
		// offset.
		m_is.Set(pdu.get_packet_buffer(), pdu.get_packet_offset());

		MCS_ATData_Packet at_packet = new MCS_ATData_Packet();
		at_packet.add_reference();
		at_packet.attach_atdata_packet(pdu);

		MCS_Pdu_Domain domain_pdu = new MCS_Pdu_Domain();
		if (domain_pdu.decode(m_is, at_packet) == false)
		{
			DumpMsg(this.getClass(), "OnDataIndication error : exception catched...");
			m_nReentryCnt--;
			return TP_ERROR_INVALID_PARAMETERS;
		}

		domain_pdu.add_reference();
		if (domain != null)
			domain.handle_domain_pdu(this, domain_pdu);

		// The references taken here on the decoded PDU and its packet wrapper are released once
		// handle_domain_pdu returns.
		domain_pdu.on_t120_object_destroy();
		domain_pdu.release_reference();

		at_packet.on_t120_object_destroy();
		at_packet.release_reference();

		m_nReentryCnt--;

		DumpMsg(this.getClass(), "jtpDataIndication exit point");
		return 0;
	}

	int OnReadyIndication(int result)
	{
		DumpMsg(this.getClass(), "TRANSMIT_BUFFER ready indication");
		if (status != CONN_OPEN)
			return 0;

		if (result != 0) //transparent transport layer just return zero if success
			return 0;
		set_ready(true);
		pump_out();
		return 0;
	}

	public int OnCloseIndication()
	{
		log.trace("synchronized36: " + Thread.currentThread(), 0);
		synchronized (GCC_MCS_LOCK.lock)
		{
			log.trace("synchronized36a: " + Thread.currentThread(), 0);
			// Status is captured first because it is set to CLOSED below, before the check for a
			// close this side requested.
			int old_status = status;

			if (tp_connection != null)
			{
				tp_connection = null;
				status = CONN_CLOSED;
			}

			// a close requested by this side is confirmed to the provider
			if (old_status == CONN_CLOSING)
			{
				if (provider != null)
					provider.notify_disconnect_provider_confirm(this);
			}
		}
		return 0;
	}

	public int jtpDisconnectIndication(int reason)
	{
		log.trace("synchronized37: " + Thread.currentThread(), 0);
		synchronized (GCC_MCS_LOCK.lock)
		{
			log.trace("synchronized37a: " + Thread.currentThread(), 0);
			DumpMsg(this.getClass(), "jtpDisconnectIndication");
			OnDisconnectIndication(reason);
		}
		return 0;
	}

	public int jtpStatusIndication(int param1, int param2)
	{
		DumpMsg(this.getClass(), "jtpStatusIndication");
		if (m_nReentryCnt > 0)
		{
			DumpMsg(this.getClass(), "jtpStatusIndication, there is a concern of reentry");
			return MCS_ERROR_REENTRANCE;
		}
		// Any status indication is treated as a successful ready indication, which marks the port
		// ready and pumps it.
		OnReadyIndication(0);
		return 0;
	}

	public void setLockStatus(boolean bLock)
	{
		// Calls must pair up: each true raises and each false lowers the count the callbacks
		// check.
		if (bLock)
		{
			m_nReentryCnt++;
		} else
		{
			m_nReentryCnt--;
		}
	}
}
