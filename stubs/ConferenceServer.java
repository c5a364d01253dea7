import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

/**
 * STAND-IN for the conference server. The real server (an MCS top provider that is also the GCC
 * top node) is not part of this code and cannot be had; this one speaks just enough of it, over
 * the transport frames of TPMacro, for the client stack to run end to end.
 *
 * Every answer is computed from the request and the server's state: conferences by id, their
 * nodes, the channels each node joined, the conference and application rosters, the caches,
 * the tokens, the lock, host and presenter, the registry items of the conference and of each
 * session, the handles and name handles it handed out, and each node's flow-control thresholds.
 * A PKI conference's joiner gets its conference key from a member (QCKrq/QCKrs),
 * passed on unread, and encrypted send-data (67) is relayed as such (68) without being read.
 * All encoding and decoding goes through the project's own PDU classes.
 *
 * Start it with: java -cp target/classes:target/test-classes ConferenceServer 127.0.0.1 1270
 * and, for the meeting ping, a third argument "top" or "zone" (top zone or not), optionally
 * followed by "domain:zone:location" and "zone:rtt;…": then it answers pings on port 80 too.
 */
public class ConferenceServer implements Runnable, TPMacro
{
	/** The sup/top node id handed out in create/join responses; GCC requests go to it. */
	public static final int TOP_NODE = 0x01000000;
	/** The server's own user id: initiator and MCU id of everything it sends. */
	public static final int TOP_USER = TOP_NODE | 1;
	static final int SEGMENT = 16000;
	static final byte FULL_REFRESH = 0x01, CONF_ROSTER = 0x10, APP_ROSTER = 0x20;

	/** One conference (one MCS domain). */
	class Conference
	{
		int id;
		String password;
		Vector<Node> nodes = new Vector<Node>();
		/** Application rosters: "type:session" to the enrolled APE records. */
		Map<String, Vector<GCC_APE_Record>> sessions = new HashMap<String, Vector<GCC_APE_Record>>();
		/** Cache sets by handle, ex-cache sets by "handle:cache_id". */
		Map<Integer, MCS_Pdu_KSrq> caches = new HashMap<Integer, MCS_Pdu_KSrq>();
		Map<String, MCS_Pdu_KSrqEx> caches_ex = new HashMap<String, MCS_Pdu_KSrqEx>();
		Map<Short, Token> tokens = new HashMap<Short, Token>();
		/** A PKI conference (type-10 resource in the create): joins wait for a member's wrapped key. */
		boolean pki;
		/** Joins waiting for the conference key (QCKrq sent), by pending index, with their response. */
		Map<Integer, Object[]> key_requests = new HashMap<Integer, Object[]>();
		int next_request;
		boolean locked;
		/** The GCC users of host and presenter (the creator's at first). */
		int host, presenter;
		/** The last handle handed out, and the last channel (or session) id. */
		int last_handle, last_channel = 1000;
		Map<String, Integer> name_handles = new HashMap<String, Integer>();
		/** Registry items: "type:session" ("0:0" for the conference's own) to "type:id" to the item. */
		Map<String, Map<String, GCC_Resource>> registry = new HashMap<String, Map<String, GCC_Resource>>();

		Map<String, GCC_Resource> registry(GCC_Session_Key k)
		{
			return registry.computeIfAbsent(k.application_protocol_type + ":" + k.session_id, x -> new HashMap<String, GCC_Resource>());
		}

		Node node(int id)
		{
			for (Node n : nodes)
				if (n.node_id == (id & 0xFFFFF000))
					return n;
			return null;
		}
	}

	/** One MCS token: free, grabbed by one user, inhibited by a set of users, or being given. */
	static class Token implements ARMMacro
	{
		short state = MCS_TOKEN_FREE;
		int grabber, recipient;
		HashSet<Integer> inhibitors = new HashSet<Integer>();

		/** The token's status as user u sees it. */
		short status(int u)
		{
			switch (state)
			{
				case MCS_TOKEN_GRABBED:
					return grabber == u ? MCS_TOKEN_SELF_GRABBED : MCS_TOKEN_OTHER_GRABBED;
				case MCS_TOKEN_INHIBITED:
					return inhibitors.contains(u) ? MCS_TOKEN_SELF_INHIBITED : MCS_TOKEN_OTHER_INHIBITED;
				case MCS_TOKEN_GIVING:
					return recipient == u ? MCS_TOKEN_SELF_RECIPIENT : grabber == u ? MCS_TOKEN_SELF_GIVING : MCS_TOKEN_OTHER_GIVING;
				default:
					return MCS_TOKEN_NOT_IN_USE;
			}
		}
	}

	/** One client connection (one terminal node). */
	class Node implements Runnable
	{
		Socket socket;
		OutputStream out;
		int node_id;
		Conference conf;
		/** The node's GCC user id and its record, known once it announced its presence. */
		int gcc_user;
		GCC_Node_Record record;
		HashSet<Integer> channels = new HashSet<Integer>();
		/** The sessions ("type:session") whose whole application roster the node was sent. */
		HashSet<String> rosters = new HashSet<String>();
		/** Cache uploads being reassembled, by handle (or "handle:cache_id" for the ex form). */
		Map<Object, ByteArrayOutputStream> uploads = new HashMap<Object, ByteArrayOutputStream>();
		/** The node's flow-control thresholds (56) and the bytes relayed to it at their priority since. */
		MCS_Pdu_FSrq flow;
		int relayed;

		Node(Socket s) throws IOException
		{
			socket = s;
			out = s.getOutputStream();
		}

		public void run()
		{
			short reason = ARMMacro.MCSREASON_DOMAIN_DISCONNECTED;
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[jTpPdu.GetHeaderLength()];
				while (true)
				{
					in.readFully(head);
					CByteStream hs = new CByteStream(head, 0);
					int type = hs.readByte();
					hs.readByte();
					int length = (hs.readShort() & 0xFFFF) - head.length;
					byte[] payload = new byte[Math.max(length, 0)];
					in.readFully(payload);
					if (type == TP_DISCONNECT)
					{
						reason = ARMMacro.MCSREASON_USER_REQUESTED;
						break;
					}
					synchronized (ConferenceServer.this)
					{
						if (type == TP_CONNECT_REQUEST && conf == null)
							on_connect_request(this, new CByteStream(payload, 0));
						else if (type == TP_DATA && conf != null)
							on_domain_pdu(this, new CByteStream(payload, 0));
					}
				}
			}
			catch (Exception e)
			{
				if (!socket.isClosed())
					log.trace("[ConferenceServer] connection of node " + Integer.toHexString(node_id) + " ends: " + e, 0);
			}
			synchronized (ConferenceServer.this)
			{
				on_close(this, reason);
			}
		}
	}

	String host;
	int port;
	ServerSocket listener;
	HashMap<Integer, Conference> conferences = new HashMap<Integer, Conference>();
	Vector<Node> connections = new Vector<Node>();
	int next_node = 0;
	PingListener ping;

	public ConferenceServer(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/** Binds (port 0 picks a free one) and accepts connections on a daemon thread. */
	public ConferenceServer start() throws IOException
	{
		listener = new ServerSocket(port, 50, InetAddress.getByName(host));
		port = listener.getLocalPort();
		Thread t = new Thread(this, "ConferenceServer");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/**
	 * Starts the HTTP ping listener (PingListener) on port 80 of the server's address: a top zone
	 * or not, with its "domain:zone:location" and its "zone:rtt;…" to the top zones (or nulls).
	 */
	public ConferenceServer ping(boolean top_zone, String zone_info, String rtt_to_top_zones) throws IOException
	{
		ping = new PingListener(this, top_zone, zone_info, rtt_to_top_zones);
		return this;
	}

	public int port()
	{
		return port;
	}

	/** The destination address for conference_create_request / conference_join_request. */
	public String address()
	{
		return "tcp://" + host + ":" + port;
	}

	public synchronized void stop()
	{
		if (ping != null)
			ping.stop();
		try
		{
			listener.close();
			for (Node n : connections)
				n.socket.close();
		}
		catch (IOException e)
		{
		}
	}

	public void run()
	{
		try
		{
			while (true)
			{
				Socket s = listener.accept();
				s.setTcpNoDelay(true);
				Node n = new Node(s);
				synchronized (this)
				{
					connections.add(n);
				}
				Thread t = new Thread(n, "ConferenceServer-" + s.getPort());
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e)
		{
			// closed by stop()
		}
	}

	// ---------------------------------------------------------------- connect phase (MCS + GCC)

	/** Connect-Initial carrying a GCC create or join request: answer, or reject and close. */
	void on_connect_request(Node n, CByteStream is) throws IOException
	{
		MCS_Pdu_Connect connect = new MCS_Pdu_Connect();
		connect.decode(is);
		MCS_Pdu_Connect_Initial ci = (MCS_Pdu_Connect_Initial) connect.pdu;
		GCC_Connect_Pdu req = new GCC_Connect_Pdu();
		req.decode(new CByteStream(ci.user_data.data, 0));

		short mcs_result = 0;
		short gcc_result = 0;
		Conference c = null;
		int conf_id;
		GCC_Pdu rsp;
		switch (req.choice)
		{
			case ARMMacro.conf_create_rq_chosen:
			{
				GCC_Pdu_Conf_Create_Req create = (GCC_Pdu_Conf_Create_Req) req.pdu;
				conf_id = create.conference_id;
				if (conferences.containsKey(conf_id))
				{
					mcs_result = ARMMacro.MCSRESULT_DOMAIN_ALREADY_EXISTS;
					gcc_result = ARMMacro.GCC_RESULT_CONFERENCE_ALREADY_EXISTS;
				}
				else
				{
					c = new Conference();
					c.id = conf_id;
					c.password = create.conference_password;
					c.locked = create.conference_is_locked;
					c.pki = resource(create.resource_list, ARMMacro.GCC_RSC_PKI_ENCRYPTION_FLAG, null) != null;
					conferences.put(conf_id, c);
				}
				GCC_Pdu_Conf_Create_Rsp r = new GCC_Pdu_Conf_Create_Rsp();
				r.result = gcc_result;
				r.conference_id = conf_id;
				r.sup_node_id = r.top_node_id = (c == null) ? 0 : TOP_NODE;
				rsp = r;
				break;
			}
			case ARMMacro.conf_join_rq_chosen:
			case ARMMacro.conf_join_rq_chosen2:
			{
				GCC_Pdu_Conf_Join_Req join = (GCC_Pdu_Conf_Join_Req) req.pdu;
				conf_id = join.conference_id;
				c = conferences.get(conf_id);
				if (c == null)
				{
					mcs_result = ARMMacro.MCSRESULT_NO_SUCH_DOMAIN;
					gcc_result = ARMMacro.GCC_RESULT_NO_SUCH_DOMAIN;
				}
				else if (c.password.length() > 0 && !c.password.equals(join.conference_password))
				{
					mcs_result = ARMMacro.MCSRESULT_USER_REJECTED;
					gcc_result = ARMMacro.GCC_RESULT_USER_REJECTED;
					c = null;
				}
				else if (c.locked)
				{
					mcs_result = ARMMacro.MCSRESULT_USER_REJECTED;
					gcc_result = ARMMacro.GCC_RESULT_CONFERENCE_LOCKED;
					c = null;
				}
				GCC_Pdu_Conf_Join_Rsp r = new GCC_Pdu_Conf_Join_Rsp();
				r.result = gcc_result;
				r.conference_id = conf_id;
				r.sup_node_id = r.top_node_id = (c == null) ? 0 : TOP_NODE;
				rsp = r;
				if (c != null && c.pki)
				{
					// the joiner's certificate goes to a member holding the conference key (QCKrq);
					// the join is answered when its wrapped key (QCKrs) comes back
					GCC_Resource cert = resource(join.resource_list, ARMMacro.GCC_RSC_PARAMETER, "PKI_CERT");
					Node holder = null;
					for (Node m : c.nodes)
						if (m.gcc_user != 0 && holder == null)
							holder = m;
					if (cert == null || holder == null)
					{
						mcs_result = ARMMacro.MCSRESULT_USER_REJECTED;
						r.result = cert == null ? ARMMacro.GCC_RESULT_NO_PKI_RESOURCE : ARMMacro.GCC_RESULT_HOST_HAS_LEAVE;
						r.sup_node_id = r.top_node_id = 0;
						c = null;
						break;
					}
					GCC_Pdu_QCKrq qckrq = new GCC_Pdu_QCKrq();
					qckrq.pending_request_idx = ++c.next_request;
					qckrq.user_cert = cert.parameter;
					c.key_requests.put(qckrq.pending_request_idx, new Object[] { n, r });
					send_gcc(holder, holder.gcc_user, GCC_Conference_Pdu.query_conf_key_rq_chosen, qckrq);
					rsp = null;
				}
				break;
			}
			default:
				log.trace("[ConferenceServer] connect PDU " + req.choice + " not answered", 0);
				n.socket.close();
				return;
		}
		if (c != null)
		{
			n.conf = c;
			next_node = next_node % 0xFFF + 1;
			n.node_id = TOP_NODE | (next_node << 12);
			c.nodes.add(n);
			if (req.choice == ARMMacro.conf_create_rq_chosen)
				c.host = c.presenter = n.node_id | 1;
		}
		log.trace("[ConferenceServer] " + (req.choice == ARMMacro.conf_create_rq_chosen ? "create " : "join ") + conf_id + ": result " + mcs_result + ", node 0x" + Integer.toHexString(n.node_id), 0);
		if (rsp != null)
			connect_response(n, req.choice == ARMMacro.conf_create_rq_chosen ? ARMMacro.conf_create_rs_chosen : ARMMacro.conf_join_rs_chosen, rsp, mcs_result);
	}

	/** The Connect-Response carrying the GCC create (2) or join (4) response; closes a rejected node. */
	void connect_response(Node n, int choice, GCC_Pdu rsp, short mcs_result) throws IOException
	{
		GCC_Connect_Pdu gcc = new GCC_Connect_Pdu();
		gcc.attach_pdu(choice, rsp);
		byte[] ud = new byte[0xFFFF];
		CByteStream us = new CByteStream(ud, 0);
		gcc.encode(us);
		MCS_Pdu_Connect_Response cr = new MCS_Pdu_Connect_Response();
		cr.result = mcs_result;
		cr.node_id = n.node_id;
		cr.user_data.data = ud;
		cr.user_data.length = us.tell();
		MCS_Pdu_Connect answer = new MCS_Pdu_Connect();
		answer.attach_pdu(MCS_Pdu_Connect.connect_response_chosen, cr);

		byte[] frame = new byte[0xFFFF];
		CByteStream os = new CByteStream(frame, jTpPdu.GetHeaderLength());
		os.writeShort((short) 0);
		answer.encode(os);
		send_frame(n, TP_CONNECT_CONFIRM, 0, frame, os.tell());
		if (mcs_result != 0)
		{
			send_disconnect(n);
			n.socket.close();
		}
	}

	/** The first resource of that type (and id, unless null) in a request's list, or null. */
	static GCC_Resource resource(GCC_Resource[] list, int type, String id)
	{
		for (int i = 0; list != null && i < list.length; i++)
			if (list[i] != null && list[i].rsc_key.rsc_type == type && (id == null || id.equals(list[i].rsc_key.rsc_id)))
				return list[i];
		return null;
	}

	/** A closed connection: drop the node, tell the others (detach indication; they update their rosters). */
	void on_close(Node n, short reason)
	{
		try
		{
			n.socket.close();
		}
		catch (IOException e)
		{
		}
		connections.remove(n);
		Conference c = n.conf;
		if (c == null || !c.nodes.remove(n))
			return;
		log.trace("[ConferenceServer] node 0x" + Integer.toHexString(n.node_id) + " left conference " + c.id, 0);
		for (Vector<GCC_APE_Record> roster : c.sessions.values())
			for (int i = roster.size() - 1; i >= 0; i--)
				if ((roster.get(i).ape_user_id & 0xFFFFF000) == n.node_id)
					roster.remove(i);
		// a top zone keeps the meeting for the zones below it (the follow-up join of a create-join)
		if (c.nodes.isEmpty() && (ping == null || !ping.top_zone))
		{
			conferences.remove(c.id, c);
			return;
		}
		MCS_Pdu_DNrq dnin = new MCS_Pdu_DNrq();
		dnin.reason = reason;
		dnin.node_ids = new int[] { n.node_id };
		for (Node m : c.nodes)
			send_domain(m, ARMMacro.dnin_chosen, 0, dnin);
	}

	// ---------------------------------------------------------------- MCS domain PDUs

	void on_domain_pdu(Node n, CByteStream is)
	{
		short choice = is.readShort();
		switch (choice)
		{
			case ARMMacro.cjrq_chosen:
			{
				MCS_Pdu_CJrq cjrq = new MCS_Pdu_CJrq();
				cjrq.decode(is);
				n.channels.add(cjrq.channel_id);
				MCS_Pdu_CJcf cjcf = new MCS_Pdu_CJcf();
				cjcf.initiator = cjrq.initiator;
				cjcf.requested = cjrq.channel_id;
				send_domain(n, ARMMacro.cjcf_chosen, 0, cjcf);
				break;
			}
			case ARMMacro.clrq_chosen:
			{
				MCS_Pdu_CLrq clrq = new MCS_Pdu_CLrq();
				clrq.decode(is);
				n.channels.removeAll(clrq.channel_ids);
				break;
			}
			case ARMMacro.sdrq_chosen:
			case ARMMacro.sdrqpki_chosen:
			{
				MCS_Pdu_SDrq sdrq = new MCS_Pdu_SDrq();
				sdrq.decode(is);
				on_send_data(n, choice == ARMMacro.sdrq_chosen ? ARMMacro.sdin_chosen : ARMMacro.sdinpki_chosen, sdrq, sdrq.channel_id, sdrq.priority, sdrq.user_data);
				break;
			}
			case ARMMacro.sdrq2_chosen:
			{
				MCS_Pdu_SDrq2 sdrq2 = new MCS_Pdu_SDrq2();
				sdrq2.decode(is);
				on_send_data(n, ARMMacro.sdin_chosen, sdin(sdrq2.uniform, sdrq2.initiator, sdrq2.channel_id, sdrq2.priority, sdrq2.segmentation,
						sdrq2.whole_data_length, sdrq2.check_sum, sdrq2.user_data), sdrq2.channel_id, sdrq2.priority, sdrq2.user_data);
				break;
			}
			case ARMMacro.sdrqflv_chosen:
			{
				MCS_Pdu_SDrq_Flv flv = new MCS_Pdu_SDrq_Flv();
				flv.decode(is);
				on_send_data(n, ARMMacro.sdin_chosen, sdin(flv.uniform, flv.initiator, flv.channel_id, flv.priority, flv.segmentation,
						flv.whole_data_length, flv.check_sum, flv.user_data), flv.channel_id, flv.priority, flv.user_data);
				break;
			}
			case ARMMacro.sdrqex_chosen:
			{
				MCS_Pdu_SDrq_Ex ex = new MCS_Pdu_SDrq_Ex();
				ex.decode(is);
				on_send_data(n, ARMMacro.sdinex_chosen, ex, ex.channel_id, ex.priority, null);
				break;
			}
			case ARMMacro.ksrq_chosen:
			case ARMMacro.ksrq2_chosen:
			{
				MCS_Pdu_KSrq ksrq = (choice == ARMMacro.ksrq_chosen) ? new MCS_Pdu_KSrq() : new MCS_Pdu_KSrq2();
				ksrq.decode(is);
				on_cache_set(n, ksrq);
				break;
			}
			case ARMMacro.kcrq_chosen:
			case ARMMacro.krrq_chosen:
			{
				MCS_Pdu_KSFrq k = new MCS_Pdu_KSFrq();
				k.decode(is);
				if (choice == ARMMacro.kcrq_chosen)
					n.conf.caches.remove(k.cache_handle);
				else
					on_cache_get(n, k.cache_handle);
				break;
			}
			case ARMMacro.kcarq_chosen:
			{
				MCS_Pdu_KCArq k = new MCS_Pdu_KCArq();
				k.decode(is);
				n.conf.caches.values().removeIf(s -> s.group_id == k.group_id);
				break;
			}
			case ARMMacro.ksrqex_chosen:
			{
				MCS_Pdu_KSrqEx ksrqex = new MCS_Pdu_KSrqEx();
				ksrqex.decode(is);
				on_cache_set_ex(n, ksrqex);
				break;
			}
			case ARMMacro.krrqex_chosen:
			{
				MCS_Pdu_KRrqEx krrqex = new MCS_Pdu_KRrqEx();
				krrqex.decode(is);
				on_cache_get_ex(n, krrqex);
				break;
			}
			case ARMMacro.tgrq_chosen:
			case ARMMacro.tirq_chosen:
			case ARMMacro.tprq_chosen:
			case ARMMacro.trrq_chosen:
			case ARMMacro.ttrq_chosen:
			{
				MCS_Pdu_TGrq tgrq = new MCS_Pdu_TGrq();
				tgrq.decode(is);
				on_token(n, choice, tgrq);
				break;
			}
			case ARMMacro.tvrq_chosen:
			{
				MCS_Pdu_TVrq tvrq = new MCS_Pdu_TVrq();
				tvrq.decode(is);
				on_token_give(n, tvrq);
				break;
			}
			case ARMMacro.tvrs_chosen:
			{
				MCS_Pdu_TVrs tvrs = new MCS_Pdu_TVrs();
				tvrs.decode(is);
				on_token_give_response(n, tvrs);
				break;
			}
			case ARMMacro.fsrq_chosen:
			{
				n.flow = new MCS_Pdu_FSrq();
				n.flow.decode(is);
				n.relayed = 0;
				break;
			}
			case ARMMacro.ffrq_chosen:
			{
				MCS_Pdu_FFrq ffrq = new MCS_Pdu_FFrq();
				ffrq.decode(is);
				for (Node m : n.conf.nodes)
					if (m != n && m.channels.contains(ffrq.channel_id))
						send_domain(m, ARMMacro.ffrq_chosen, 0, ffrq);
				break;
			}
			default:
				// 45, 52, 54, 55: hints, nothing to answer
				log.trace("[ConferenceServer] domain PDU " + choice + " not answered", 1);
		}
	}

	/** A plain send-data indication (27) carrying the fields of a 75 or 100 request. */
	static MCS_Pdu_SDrq sdin(boolean uniform, int initiator, int channel_id, short priority, byte segmentation,
			int whole_data_length, int check_sum, MCS_User_Data user_data)
	{
		MCS_Pdu_SDrq p = new MCS_Pdu_SDrq();
		p.uniform = uniform;
		p.initiator = initiator;
		p.channel_id = channel_id;
		p.priority = priority;
		p.segmentation = segmentation;
		p.whole_data_length = whole_data_length;
		p.check_sum = check_sum;
		p.user_data = user_data;
		return p;
	}

	/**
	 * Routes a send-data request: to the server itself (a GCC conference PDU), to every other node
	 * joined to a channel, or to the node of a user id; relayed as the indication choice given.
	 */
	void on_send_data(Node n, int choice, MCS_Pdu pdu, int channel_id, short priority, MCS_User_Data gcc_data)
	{
		if ((channel_id & 0xFFFFF000) == TOP_NODE)
		{
			if (gcc_data != null && choice == ARMMacro.sdin_chosen)
			{
				GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
				CByteStream is = new CByteStream(gcc_data.data, 0);
				boolean decoded = conf_pdu.decode(is);
				// the client's decoder has no case for a host assign with host keys (53)
				if (!decoded && conf_pdu.choice == ARMMacro.conf_host_assign_rq_ex2_chosen)
					decoded = (conf_pdu.pdu = new GCC_Pdu_CHArq_Ex()).decode(is);
				if (decoded)
					on_conference_pdu(n, ((MCS_Pdu_SDrq) pdu).initiator, conf_pdu);
				else
					log.trace("[ConferenceServer] GCC PDU not decoded", 1);
			}
			return;
		}
		if ((channel_id & 0xFFFF0000) == 0)
		{
			for (Node m : n.conf.nodes)
				if (m != n && m.channels.contains(channel_id))
					relay(m, choice, priority, pdu);
		}
		else
		{
			Node m = n.conf.node(channel_id);
			if (m != null)
				relay(m, choice, priority, pdu);
		}
	}

	/**
	 * Relays one send-data PDU to m. Where m set flow-control thresholds for that priority, the
	 * bytes relayed to it since are counted, and crossing the yellow or red one sends m an alarm
	 * (58) with status 1 or 2 at that priority.
	 */
	void relay(Node m, int choice, short priority, MCS_Pdu pdu)
	{
		send_domain(m, choice, priority, pdu);
		if (m.flow == null || m.flow.priority != priority)
			return;
		int before = m.relayed;
		m.relayed += pdu.calc_encode_buf_size();
		byte level = (byte) (m.relayed >= m.flow.red_alarm_buffer_size ? 2 : m.relayed >= m.flow.yellow_alarm_buffer_size ? 1 : 0);
		if (level > (before >= m.flow.red_alarm_buffer_size ? 2 : before >= m.flow.yellow_alarm_buffer_size ? 1 : 0))
		{
			MCS_Pdu_FAin fain = new MCS_Pdu_FAin();
			fain.initiator_node = m.node_id;
			fain.number_of_nodes = 1;
			fain.node_list = new int[] { m.node_id };
			fain.status[priority] = level;
			send_domain(m, ARMMacro.fain_chosen, 0, fain);
		}
	}

	// ---------------------------------------------------------------- MCS caches

	/** Collects one upload segment; returns the whole payload after the last one, else null. */
	static byte[] upload(Node n, Object key, byte segmentation, byte[] data, int length)
	{
		ByteArrayOutputStream b = n.uploads.get(key);
		if (b == null || (segmentation & 0x80) != 0)
			n.uploads.put(key, b = new ByteArrayOutputStream());
		if (data != null)
			b.write(data, 0, length);
		if ((segmentation & 0x40) == 0)
			return null;
		n.uploads.remove(key);
		return b.toByteArray();
	}

	/** Cache set (44/105): a header starts the upload, data segments follow; 46 after the last. */
	void on_cache_set(Node n, MCS_Pdu_KSrq ksrq)
	{
		if (ksrq.reserved != 0)
		{
			n.uploads.put(ksrq.cache_handle, new ByteArrayOutputStream());
			return;
		}
		byte[] whole = upload(n, ksrq.cache_handle, ksrq.segmentation, ksrq.data, ksrq.data_length);
		if (whole == null)
			return;
		MCS_Pdu_KSrq stored = new MCS_Pdu_KSrq();
		stored.cache_handle = ksrq.cache_handle;
		stored.group_id = ksrq.group_id;
		stored.data = whole;
		stored.data_length = whole.length;
		n.conf.caches.put(ksrq.cache_handle, stored);
		MCS_Pdu_KScf kscf = new MCS_Pdu_KScf();
		kscf.cache_handle = ksrq.cache_handle;
		send_domain(n, ARMMacro.kscf_chosen, 0, kscf);
	}

	/** Cache get (51): the stored bytes in 53 segments, or 53 with result "no such cache". */
	void on_cache_get(Node n, int handle)
	{
		MCS_Pdu_KSrq stored = n.conf.caches.get(handle);
		if (stored == null)
		{
			MCS_Pdu_KSrq krcf = new MCS_Pdu_KSrq();
			krcf.cache_handle = handle;
			krcf.reserved = ARMMacro.MCSRESULT_CACHE_NOT_EXIST;
			send_domain(n, ARMMacro.krcf_chosen, 0, krcf);
			return;
		}
		int sum = MCS_Pdu_SDrq_Ex.check_sum_bytes(stored.data, stored.data_length, 0);
		for (int off = 0; off == 0 || off < stored.data_length; off += SEGMENT)
		{
			MCS_Pdu_KSrq krcf = new MCS_Pdu_KSrq();
			krcf.cache_handle = handle;
			krcf.group_id = stored.group_id;
			krcf.segmentation = segmentation(off, stored.data_length);
			krcf.whole_data_length = stored.data_length;
			krcf.check_sum = sum;
			krcf.data = Arrays.copyOfRange(stored.data, off, Math.min(off + SEGMENT, stored.data_length));
			krcf.data_length = krcf.data.length;
			send_domain(n, ARMMacro.krcf_chosen, 0, krcf);
		}
	}

	/** Cache action ex (71): stored per handle and cache id; 72 echoes the request after the last segment. */
	void on_cache_set_ex(Node n, MCS_Pdu_KSrqEx ksrqex)
	{
		String key = ksrqex.cache_handle + ":" + ksrqex.cache_id;
		byte[] whole = upload(n, key, ksrqex.segmentation, ksrqex.data, ksrqex.data_length);
		if (whole == null)
			return;
		ksrqex.data = whole;
		ksrqex.data_length = whole.length;
		n.conf.caches_ex.put(key, ksrqex);
		MCS_Pdu_KScfEx kscfex = new MCS_Pdu_KScfEx();
		kscfex.initiator_node_id = ksrqex.initiator_node_id;
		kscfex.cache_handle = ksrqex.cache_handle;
		kscfex.request_idx = ksrqex.request_idx;
		kscfex.cache_id = ksrqex.cache_id;
		kscfex.cache_action = ksrqex.cache_action;
		kscfex.reserved1 = ksrqex.reserved1;
		kscfex.reserved2 = ksrqex.reserved2;
		send_domain(n, ARMMacro.kscfex_chosen, 0, kscfex);
	}

	/** Cache retrieve ex (73): 74 addressed to the requesting user, with data or a result. */
	void on_cache_get_ex(Node n, MCS_Pdu_KRrqEx krrqex)
	{
		MCS_Pdu_KSrqEx stored = n.conf.caches_ex.get(krrqex.cache_handle + ":" + krrqex.cache_id);
		int length = (stored == null) ? 0 : stored.data_length;
		int sum = (stored == null) ? 0 : MCS_Pdu_SDrq_Ex.check_sum_bytes(stored.data, length, 0);
		for (int off = 0; off == 0 || off < length; off += SEGMENT)
		{
			MCS_Pdu_KSrqEx krcfex = new MCS_Pdu_KSrqEx();
			krcfex.initiator_node_id = krrqex.initiator_node_id;
			krcfex.cache_handle = krrqex.cache_handle;
			krcfex.cache_id = krrqex.cache_id;
			if (stored == null)
			{
				krcfex.result = ARMMacro.MCSRESULT_CACHE_NOT_EXIST;
			}
			else
			{
				krcfex.group_id = stored.group_id;
				krcfex.request_idx = stored.request_idx;
				krcfex.reserved1 = krrqex.reserved1;
				krcfex.reserved2 = krrqex.reserved2;
				krcfex.cache_action = stored.cache_action;
				krcfex.cache_action_opt = stored.cache_action_opt;
				krcfex.session_key = stored.session_key;
				krcfex.segmentation = segmentation(off, length);
				krcfex.whole_data_length = length;
				krcfex.check_sum = sum;
				krcfex.data = Arrays.copyOfRange(stored.data, off, Math.min(off + SEGMENT, length));
				krcfex.data_length = krcfex.data.length;
			}
			send_domain(n, ARMMacro.krcfex_chosen, 0, krcfex);
		}
	}

	/** 0x80 on the first segment, 0x40 on the last. */
	static byte segmentation(int off, int length)
	{
		return (byte) ((off == 0 ? 0x80 : 0) | (off + SEGMENT >= length ? 0x40 : 0));
	}

	// ---------------------------------------------------------------- MCS tokens

	/**
	 * Grab (30), inhibit (32) and release (40) answer with their confirm, test (42) with the
	 * status; please (38) goes on as a please indication to the nodes of the token's holders.
	 */
	void on_token(Node n, short choice, MCS_Pdu_TGrq rq)
	{
		Token t = n.conf.tokens.computeIfAbsent(rq.token_id, k -> new Token());
		int u = rq.initiator;
		short result = ARMMacro.MCSRESULT_SUCCESSFUL;
		switch (choice)
		{
			case ARMMacro.tgrq_chosen:
				// a free token, or one inhibited by the requester alone
				if (t.state == ARMMacro.MCS_TOKEN_FREE || t.state == ARMMacro.MCS_TOKEN_INHIBITED && t.inhibitors.size() == 1 && t.inhibitors.contains(u))
				{
					t.state = ARMMacro.MCS_TOKEN_GRABBED;
					t.grabber = u;
					t.inhibitors.clear();
				}
				else
					result = ARMMacro.MCSRESULT_TOKEN_NOT_AVAILABLE;
				break;
			case ARMMacro.tirq_chosen:
				// a free or inhibited token, or one the requester grabbed
				if (t.state == ARMMacro.MCS_TOKEN_FREE || t.state == ARMMacro.MCS_TOKEN_INHIBITED || t.state == ARMMacro.MCS_TOKEN_GRABBED && t.grabber == u)
				{
					t.state = ARMMacro.MCS_TOKEN_INHIBITED;
					t.inhibitors.add(u);
				}
				else
					result = ARMMacro.MCSRESULT_TOKEN_NOT_AVAILABLE;
				break;
			case ARMMacro.trrq_chosen:
				if (t.state == ARMMacro.MCS_TOKEN_GRABBED && t.grabber == u || t.inhibitors.remove(u))
				{
					if (t.inhibitors.isEmpty())
						t.state = ARMMacro.MCS_TOKEN_FREE;
				}
				else
					result = ARMMacro.MCSRESULT_TOKEN_NOT_POSSESSED;
				break;
			case ARMMacro.tprq_chosen:
			{
				HashSet<Integer> holders = new HashSet<Integer>(t.inhibitors);
				if (t.state == ARMMacro.MCS_TOKEN_GRABBED || t.state == ARMMacro.MCS_TOKEN_GIVING)
					holders.add(t.grabber);
				HashSet<Node> told = new HashSet<Node>();
				for (int h : holders)
				{
					Node m = n.conf.node(h);
					if (m != null && told.add(m))
						send_domain(m, ARMMacro.tpin_chosen, 0, rq);
				}
				return;
			}
			default:
			{
				MCS_Pdu_TTcf ttcf = new MCS_Pdu_TTcf();
				ttcf.initiator = u;
				ttcf.token_id = rq.token_id;
				ttcf.token_status = t.status(u);
				send_domain(n, ARMMacro.ttcf_chosen, 0, ttcf);
				return;
			}
		}
		token_confirm(n, choice + 1, t, u, rq.token_id, result);
	}

	/** Give (34): a give indication to the recipient's node, or the give confirm refusing it. */
	void on_token_give(Node n, MCS_Pdu_TVrq rq)
	{
		Token t = n.conf.tokens.computeIfAbsent(rq.token_id, k -> new Token());
		Node m = n.conf.node(rq.recipient);
		if (m == null)
			token_confirm(n, ARMMacro.tvcf_chosen, t, rq.initiator, rq.token_id, ARMMacro.MCSRESULT_NO_SUCH_USER);
		else if (t.state != ARMMacro.MCS_TOKEN_GRABBED || t.grabber != rq.initiator)
			token_confirm(n, ARMMacro.tvcf_chosen, t, rq.initiator, rq.token_id, ARMMacro.MCSRESULT_TOKEN_NOT_POSSESSED);
		else
		{
			t.state = ARMMacro.MCS_TOKEN_GIVING;
			t.recipient = rq.recipient;
			send_domain(m, ARMMacro.tvin_chosen, 0, rq);
		}
	}

	/** Give response (36): the recipient takes the token or the giver keeps it; the giver gets the give confirm. */
	void on_token_give_response(Node n, MCS_Pdu_TVrs rs)
	{
		Token t = n.conf.tokens.get(rs.token_id);
		if (t == null || t.state != ARMMacro.MCS_TOKEN_GIVING || t.recipient != rs.recipient)
			return;
		int giver = t.grabber;
		t.state = ARMMacro.MCS_TOKEN_GRABBED;
		t.recipient = 0;
		if (rs.result == ARMMacro.MCSRESULT_SUCCESSFUL)
			t.grabber = rs.recipient;
		Node m = n.conf.node(giver);
		if (m != null)
			token_confirm(m, ARMMacro.tvcf_chosen, t, giver, rs.token_id, rs.result);
	}

	/** A grab, inhibit, give or release confirm (31, 33, 37, 41) to user u with the status it sees. */
	void token_confirm(Node n, int choice, Token t, int u, short token_id, short result)
	{
		MCS_Pdu_TGcf cf = new MCS_Pdu_TGcf();
		cf.result = result;
		cf.initiator = u;
		cf.token_id = token_id;
		cf.token_status = t.status(u);
		send_domain(n, choice, 0, cf);
	}

	// ---------------------------------------------------------------- GCC conference PDUs

	void on_conference_pdu(Node n, int initiator, GCC_Conference_Pdu conf_pdu)
	{
		Conference c = n.conf;
		switch (conf_pdu.choice)
		{
			case GCC_Conference_Pdu.conf_roster_update_rq_chosen:
			{
				boolean is_new = n.record == null;
				n.gcc_user = initiator;
				n.record = ((GCC_Pdu_CRUrq) conf_pdu.pdu).node;
				send_conference_roster(c, n, is_new);
				break;
			}
			case GCC_Conference_Pdu.app_roster_update_rq_chosen:
			{
				GCC_Pdu_ARUrq arurq = (GCC_Pdu_ARUrq) conf_pdu.pdu;
				String key = arurq.session_key.application_protocol_type + ":" + arurq.session_key.session_id;
				Vector<GCC_APE_Record> roster = c.sessions.get(key);
				if (roster == null)
					c.sessions.put(key, roster = new Vector<GCC_APE_Record>());
				boolean known = roster.removeIf(r -> r.ape_user_id == arurq.ape_rec.ape_user_id);
				if (arurq.flag == 1 && !known)
					break;
				if (arurq.flag != 1)
				{
					roster.add(arurq.ape_rec);
					GCC_Pdu_ARUrs arurs = new GCC_Pdu_ARUrs();
					arurs.session_key = arurq.session_key;
					arurs.node_id = arurq.ape_rec.node_id;
					arurs.ape_user_id = arurq.ape_rec.ape_user_id;
					send_gcc(n, initiator, GCC_Conference_Pdu.app_roster_update_rs_chosen, arurs);
				}
				// the nodes that have the session's roster get the change, a node whose first
				// entity enrolls the whole roster
				GCC_Pdu_ARUin all = new GCC_Pdu_ARUin(), change = new GCC_Pdu_ARUin();
				all.session_key = change.session_key = arurq.session_key;
				all.refresh_flag = (byte) (FULL_REFRESH | APP_ROSTER);
				change.refresh_flag = APP_ROSTER;
				all.mcu_node_id = change.mcu_node_id = TOP_USER;
				all.num_of_total_local_apes = change.num_of_total_local_apes = (short) roster.size();
				all.added_ape_rec_list.addAll(roster);
				(arurq.flag == 1 ? change.removed_ape_rec_list : known ? change.modified_ape_rec_list : change.added_ape_rec_list).add(arurq.ape_rec);
				for (Node m : c.nodes)
					if (m.rosters.contains(key))
						send_gcc(m, m.gcc_user, GCC_Conference_Pdu.app_roster_update_in_chosen, change);
				if (arurq.flag != 1 && n.rosters.add(key))
					send_gcc(n, n.gcc_user, GCC_Conference_Pdu.app_roster_update_in_chosen, all);
				break;
			}
			case GCC_Conference_Pdu.query_conf_key_rs_chosen:
			{
				// a member's answer to QCKrq: the joiner's conference key, wrapped for its
				// certificate, is passed on unread in the waiting join response
				GCC_Pdu_QCKrs qckrs = (GCC_Pdu_QCKrs) conf_pdu.pdu;
				Object[] join = c.key_requests.remove(qckrs.pending_request_idx);
				if (join == null)
					break;
				Node m = (Node) join[0];
				GCC_Pdu_Conf_Join_Rsp r = (GCC_Pdu_Conf_Join_Rsp) join[1];
				short mcs_result = 0;
				if (qckrs.result == 0)
				{
					GCC_Resource key = new GCC_Resource();
					key.rsc_key.rsc_type = ARMMacro.GCC_RSC_PARAMETER;
					key.rsc_key.rsc_id = "PKI_CERT_&_KEY";
					key.parameter = qckrs.encrypted_cert_key;
					r.resource_list = new GCC_Resource[] { key };
					r.num_of_resource = 1;
				}
				else
				{
					mcs_result = ARMMacro.MCSRESULT_USER_REJECTED;
					r.result = qckrs.result;
					r.sup_node_id = r.top_node_id = 0;
					c.nodes.remove(m);
					m.conf = null;
				}
				try
				{
					connect_response(m, ARMMacro.conf_join_rs_chosen, r, mcs_result);
				}
				catch (IOException e)
				{
				}
				break;
			}
			case GCC_Conference_Pdu.conf_term_rq_chosen:
			{
				// every node is told and then leaves; the id is free at once
				GCC_Pdu_CTin ctin = new GCC_Pdu_CTin();
				ctin.requester_id = initiator;
				ctin.reason = ((GCC_Pdu_CTrq) conf_pdu.pdu).reason;
				send_gcc_all(c, null, GCC_Conference_Pdu.conf_term_in_chosen, ctin);
				conferences.remove(c.id, c);
				break;
			}
			case GCC_Conference_Pdu.conf_lock_rq_chosen:
			{
				GCC_Pdu_CLin clin = new GCC_Pdu_CLin();
				clin.is_locked = c.locked = ((GCC_Pdu_CLrq) conf_pdu.pdu).lock;
				send_gcc_all(c, null, GCC_Conference_Pdu.conf_lock_report_in_chosen, clin);
				break;
			}
			case GCC_Conference_Pdu.conf_eject_user_rq_chosen:
			{
				GCC_Pdu_CEUrq ceurq = (GCC_Pdu_CEUrq) conf_pdu.pdu;
				Node m = c.node(ceurq.user_to_eject);
				GCC_Pdu_CEUrs ceurs = new GCC_Pdu_CEUrs();
				ceurs.user_to_eject = ceurq.user_to_eject;
				ceurs.result = (m == null) ? ARMMacro.GCC_RESULT_NO_SUCH_USER : 0;
				send_gcc(n, initiator, GCC_Conference_Pdu.conf_eject_user_rs_chosen, ceurs);
				if (m == null)
					break;
				GCC_Pdu_CEUin ceuin = new GCC_Pdu_CEUin();
				ceuin.initiator_node_id = initiator;
				ceuin.user_to_eject = ceurq.user_to_eject;
				ceuin.reason = ceurq.reason;
				send_gcc(m, m.node_id | 1, GCC_Conference_Pdu.conf_eject_user_in_chosen, ceuin);
				// then the server drops the node's connection; its close tells the others
				send_disconnect(m);
				try
				{
					m.socket.shutdownOutput();
				}
				catch (IOException e)
				{
				}
				break;
			}
			case GCC_Conference_Pdu.conf_host_assign_rq_chosen:
			case ARMMacro.conf_host_assign_rq_ex2_chosen:
			case GCC_Conference_Pdu.conf_presentor_assign_rq_chosen:
			{
				// the host assigns host and presenter, the presenter may pass the presenter on
				boolean host = conf_pdu.choice != GCC_Conference_Pdu.conf_presentor_assign_rq_chosen;
				GCC_Pdu_CHArs chars = new GCC_Pdu_CHArs();
				chars.recipient_node_id = ((GCC_Pdu_CHArq) conf_pdu.pdu).recipient_node_id;
				if (initiator != c.host && (host || initiator != c.presenter))
					chars.result = ARMMacro.GCC_RESULT_NOT_AUTHORIZED;
				else if (c.node(chars.recipient_node_id) == null)
					chars.result = ARMMacro.GCC_RESULT_NO_SUCH_USER;
				send_gcc(n, initiator, host ? GCC_Conference_Pdu.conf_host_assign_rs_chosen : GCC_Conference_Pdu.conf_presentor_assign_rs_chosen, chars);
				if (chars.result != 0)
					break;
				if (host)
					c.host = chars.recipient_node_id;
				else
					c.presenter = chars.recipient_node_id;
				GCC_Pdu_CHAin chain = new GCC_Pdu_CHAin();
				chain.recipient_node_id = chars.recipient_node_id;
				send_gcc_all(c, null, host ? GCC_Conference_Pdu.conf_host_change_in_chosen : GCC_Conference_Pdu.conf_presentor_change_in_chosen, chain);
				break;
			}
			case GCC_Conference_Pdu.sess_create_rq_chosen:
			{
				// a new session id, and a channel for each channel resource (type 1) without one
				GCC_Pdu_SCRrq scrrq = (GCC_Pdu_SCRrq) conf_pdu.pdu;
				GCC_Pdu_SCRrs scrrs = new GCC_Pdu_SCRrs();
				scrrs.req_handle = scrrq.req_handle;
				scrrs.session_key = new GCC_Session_Key(scrrq.protocol_type, ++c.last_channel);
				Map<String, GCC_Resource> items = c.registry(scrrs.session_key);
				for (int i = 0; i < scrrq.num_of_resource; i++)
				{
					GCC_Resource r = scrrq.resource_list[i];
					if (r.rsc_key.rsc_type == ARMMacro.GCC_RSC_CHANNEL_ID && r.channel_id == 0)
						r.channel_id = ++c.last_channel;
					items.put(r.rsc_key.rsc_type + ":" + r.rsc_key.rsc_id, r);
				}
				scrrs.num_of_resource = scrrq.num_of_resource;
				scrrs.resource_list = scrrq.resource_list;
				send_gcc(n, initiator, GCC_Conference_Pdu.sess_create_rs_chosen, scrrs);
				GCC_Pdu_SCRin scrin = new GCC_Pdu_SCRin();
				scrin.session_key = scrrs.session_key;
				scrin.num_of_resource = scrrs.num_of_resource;
				scrin.resource_list = scrrs.resource_list;
				scrin.initiator_node_id = initiator;
				send_gcc_all(c, n, GCC_Conference_Pdu.sess_create_in_chosen, scrin);
				break;
			}
			case GCC_Conference_Pdu.sess_close_rq_chosen:
			{
				GCC_Pdu_SCLrq sclrq = (GCC_Pdu_SCLrq) conf_pdu.pdu;
				GCC_Session_Key key = new GCC_Session_Key(sclrq.application_protocol_type, sclrq.session_id);
				String name = key.application_protocol_type + ":" + key.session_id;
				boolean known = c.registry.remove(name) != null | c.sessions.remove(name) != null;
				for (Node m : c.nodes)
					m.rosters.remove(name);
				GCC_Pdu_SCLrs sclrs = new GCC_Pdu_SCLrs();
				sclrs.session_key = key;
				sclrs.result = known ? 0 : ARMMacro.GCC_RESULT_ENTRY_DOES_NOT_EXIST;
				send_gcc(n, initiator, GCC_Conference_Pdu.sess_close_rs_chosen, sclrs);
				if (!known)
					break;
				GCC_Pdu_SCLin sclin = new GCC_Pdu_SCLin();
				sclin.session_key = key;
				sclin.initiator_node_id = initiator;
				sclin.reason = sclrq.reason;
				send_gcc_all(c, n, GCC_Conference_Pdu.sess_close_in_chosen, sclin);
				break;
			}
			case GCC_Conference_Pdu.reg_rsc_set_rq:
			{
				// applied to the registry of the conference or the session; to every node what changed
				GCC_Pdu_RRSrq rrsrq = (GCC_Pdu_RRSrq) conf_pdu.pdu;
				Map<String, GCC_Resource> items = c.registry(rrsrq.session_key);
				Vector<GCC_Resource_Update_Record> changed = new Vector<GCC_Resource_Update_Record>();
				for (int i = 0; i < rrsrq.num_of_resource; i++)
				{
					GCC_Resource_Update_Record u = rrsrq.srur_list[i];
					String k = u.rsc.rsc_key.rsc_type + ":" + u.rsc.rsc_key.rsc_id;
					if (u.action != 1)
						items.put(k, u.rsc);
					else if (items.remove(k) == null)
						continue;
					changed.add(u);
				}
				if (changed.isEmpty())
					break;
				rrsrq.num_of_resource = (short) changed.size();
				rrsrq.srur_list = changed.toArray(new GCC_Resource_Update_Record[0]);
				send_gcc_all(c, null, GCC_Conference_Pdu.reg_rsc_set_in, rrsrq);
				break;
			}
			case GCC_Conference_Pdu.reg_handle_alloc_rq:
			{
				GCC_Pdu_RRHrq rrhrq = (GCC_Pdu_RRHrq) conf_pdu.pdu;
				GCC_Pdu_RRHrs rrhrs = new GCC_Pdu_RRHrs();
				rrhrs.initiater_ape_id = rrhrq.initiater_ape_id;
				rrhrs.application_protocol_type = rrhrq.session_key.application_protocol_type;
				rrhrs.session_id = rrhrq.session_key.session_id;
				rrhrs.num_of_handles = rrhrq.num_of_handles;
				rrhrs.handle_value = c.last_handle + 1;
				c.last_handle += rrhrq.num_of_handles;
				send_gcc(n, initiator, GCC_Conference_Pdu.reg_handle_alloc_rs, rrhrs);
				break;
			}
			case ARMMacro.reg_namehandle_alloc_rq:
			{
				// a name keeps the handle it got first
				GCC_Pdu_RRNHrq rrnhrq = (GCC_Pdu_RRNHrq) conf_pdu.pdu;
				for (int i = 0; i < rrnhrq.num_of_handles; i++)
				{
					GCC_NamedHandle h = rrnhrq.name_handle_list[i];
					Integer v = c.name_handles.get(h.handle_name);
					if (v == null)
						c.name_handles.put(h.handle_name, v = ++c.last_handle);
					h.handle_value = v;
				}
				send_gcc(n, initiator, ARMMacro.reg_namehandle_alloc_rs, rrnhrq);
				break;
			}
			case GCC_Conference_Pdu.conf_action_rq_chosen:
			{
				// an action indication for the server goes on to the other nodes
				send_gcc_all(c, n, GCC_Conference_Pdu.conf_action_rq_chosen, conf_pdu.pdu);
				break;
			}
			default:
				log.trace("[ConferenceServer] GCC conference PDU " + conf_pdu.choice + " not answered", 1);
		}
	}

	/** A GCC PDU to every node of c but one: to its conference's own MCS user, its first (node id | 1). */
	void send_gcc_all(Conference c, Node except, int choice, GCC_Pdu body)
	{
		for (Node m : c.nodes)
			if (m != except)
				send_gcc(m, m.node_id | 1, choice, body);
	}

	/**
	 * The conference roster after n announced its presence, to every node that announced its own:
	 * to n, when its presence is new, the whole roster (a full refresh); to the others, and to n
	 * when it announced again, n's record as added or modified.
	 */
	void send_conference_roster(Conference c, Node n, boolean is_new)
	{
		GCC_Pdu_CRUin all = new GCC_Pdu_CRUin(), change = new GCC_Pdu_CRUin();
		all.refresh_flag = (byte) (FULL_REFRESH | CONF_ROSTER | APP_ROSTER);
		change.refresh_flag = CONF_ROSTER | APP_ROSTER;
		all.mcu_node_id = change.mcu_node_id = TOP_USER;
		for (Node m : c.nodes)
			if (m.record != null)
				all.added_node_rec_list.add(m.record);
		all.num_of_total_local_nodes = change.num_of_total_local_nodes = (short) all.added_node_rec_list.size();
		(is_new ? change.added_node_rec_list : change.modified_node_rec_list).add(n.record);
		for (Node m : c.nodes)
			if (m.record != null)
				send_gcc(m, m.gcc_user, GCC_Conference_Pdu.conf_roster_update_in_chosen, m == n && is_new ? all : change);
	}

	/** A GCC conference PDU from the server to one GCC user, as send-data indications (27). */
	void send_gcc(Node n, int to_user, int choice, GCC_Pdu body)
	{
		GCC_Conference_Pdu conf_pdu = new GCC_Conference_Pdu();
		conf_pdu.conference_id = n.conf.id;
		conf_pdu.attach_pdu(choice, body);
		byte[] b = new byte[0xFFFF];
		CByteStream os = new CByteStream(b, 0);
		conf_pdu.encode(os);
		int length = os.tell();
		int sum = MCS_Pdu_SDrq_Ex.check_sum_bytes(b, length, 0);
		for (int off = 0; off == 0 || off < length; off += SEGMENT)
		{
			MCS_User_Data ud = new MCS_User_Data();
			ud.data = b;
			ud.offset = off;
			ud.length = Math.min(SEGMENT, length - off);
			send_domain(n, ARMMacro.sdin_chosen, 1, sdin(false, TOP_USER, to_user, (short) 1, segmentation(off, length), length, sum, ud));
		}
	}

	// ---------------------------------------------------------------- transport frames

	/** One MCS domain PDU (short choice + body) in a TP_DATA frame. */
	void send_domain(Node n, int choice, int priority, MCS_Pdu pdu)
	{
		MCS_Pdu_Domain domain = new MCS_Pdu_Domain();
		domain.attach_pdu((short) choice, pdu);
		byte[] frame = new byte[0xFFFF];
		CByteStream os = new CByteStream(frame, jTpPdu.GetHeaderLength());
		domain.encode(os);
		send_frame(n, TP_DATA, priority, frame, os.tell());
	}

	/** A TP_DISCONNECT frame: the server ends the node's connection. */
	void send_disconnect(Node n)
	{
		byte[] frame = new byte[jTpPdu.GetHeaderLength() + 2];
		new CByteStream(frame, jTpPdu.GetHeaderLength()).writeShort((short) ARMMacro.TP_REASON_PEER_REQUESTED);
		send_frame(n, TP_DISCONNECT, 0, frame, 2);
	}

	/** Writes the jTpPdu header (type, version and priority, total length) before the payload. */
	void send_frame(Node n, int type, int priority, byte[] frame, int payload_length)
	{
		int total = jTpPdu.GetHeaderLength() + payload_length;
		CByteStream hs = new CByteStream(frame, 0);
		hs.writeByte((byte) type);
		hs.writeByte((byte) ((jTpPdu.TP_VERSION << 4) | (priority & 3)));
		hs.writeShort((short) total);
		try
		{
			n.out.write(frame, 0, total);
			n.out.flush();
		}
		catch (IOException e)
		{
			log.trace("[ConferenceServer] send to node " + Integer.toHexString(n.node_id) + " failed: " + e, 0);
		}
	}

	public static void main(String[] args) throws Exception
	{
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1270;
		ConferenceServer server = new ConferenceServer(host, port).start();
		if (args.length > 2)
			server.ping(args[2].equals("top"), args.length > 3 ? args[3] : null, args.length > 4 ? args[4] : null);
		System.out.println("ConferenceServer (stand-in) listening on " + server.address() + (server.ping != null ? ", pings on http://" + host + ":80" : ""));
		Thread.currentThread().join();
	}
}
