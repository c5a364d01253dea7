import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for a zone server's HTTP ping service, beside the stand-in ConferenceServer, which
 * starts it on port 80 of its own address (jmeetingping fixes :80 in the URL it pings).
 *
 * A meeting ping (GET /__ping__?action=create_meeting|join_meeting&meeting_id=…) is answered from
 * the conference server's state: the result code for that action on that meeting id, the server's
 * own conference address, whether it is a top zone, the capacity its connections leave and the
 * meeting's attendees, and the zone options it was started with. A round-trip report
 * (GET /__logging__?action=ping_round_time&…&value=<RTT>) is logged and acknowledged.
 */
class PingListener implements HttpHandler
{
	/** Nodes one server takes; svr_avail_cap is what its open connections leave of it. */
	static final int CAPACITY = 1000;

	ConferenceServer server;
	boolean top_zone;
	/** "domain:zone:location" of this server, and "zone:rtt;zone:rtt" to the top zones (or null). */
	String zone_info, rtt_to_top_zones;
	HttpServer http;

	PingListener(ConferenceServer server, boolean top_zone, String zone_info, String rtt_to_top_zones) throws IOException
	{
		this.server = server;
		this.top_zone = top_zone;
		this.zone_info = zone_info;
		this.rtt_to_top_zones = rtt_to_top_zones;
		http = HttpServer.create(new InetSocketAddress(server.host, 80), 0);
		http.createContext("/", this);
		http.start();
	}

	void stop()
	{
		http.stop(0);
	}

	public void handle(HttpExchange x) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		String query = x.getRequestURI().getRawQuery();
		for (String p : (query == null ? "" : query).split("&"))
		{
			int eq = p.indexOf('=');
			if (eq > 0)
				q.put(p.substring(0, eq), p.substring(eq + 1));
		}
		String path = x.getRequestURI().getPath();
		String body;
		int status = 200;
		if (path.equals("/__ping__") && q.containsKey("action") && q.containsKey("meeting_id"))
			body = answer(q.get("action").equals("create_meeting"), Integer.parseInt(q.get("meeting_id")));
		else if (path.equals("/__logging__"))
		{
			log.trace("[PingListener] " + server.host + ": RTT " + q.get("value") + " ms for meeting " + q.get("meeting_id"), 1);
			body = "OK";
		}
		else
		{
			status = 404;
			body = "no " + path;
		}
		byte[] b = body.getBytes();
		x.sendResponseHeaders(status, b.length);
		OutputStream os = x.getResponseBody();
		os.write(b);
		os.close();
	}

	/** The tagged reply for a create or join ping of the meeting id, from the server's state. */
	String answer(boolean create, int conf_id)
	{
		synchronized (server)
		{
			ConferenceServer.Conference c = server.conferences.get(conf_id);
			int result;
			if (create)
				result = (c == null) ? jmeetingping.PING_RESULT_SUCCESSFUL : jmeetingping.PING_RESULT_CONFERENCE_ALREADY_EXIST;
			else
				result = (c == null) ? jmeetingping.PING_RESULT_CONFERENCE_NOT_EXIST : jmeetingping.PING_RESULT_SUCCESSFUL;
			StringBuilder s = new StringBuilder();
			s.append("<result>").append(result).append("</result>");
			s.append("<cb_address>").append(server.address()).append("</cb_address>");
			// the top of a hosted meeting is this server
			if (c != null)
				s.append("<top_address>").append(server.address()).append("</top_address>");
			s.append("<is_top_zone>").append(top_zone ? 1 : 0).append("</is_top_zone>");
			s.append("<svr_avail_cap>").append(CAPACITY - server.connections.size()).append("</svr_avail_cap>");
			s.append("<mtg_attendee_count>").append(c == null ? 0 : c.nodes.size()).append("</mtg_attendee_count>");
			if (zone_info != null)
				s.append("<zone_info>").append(zone_info).append("</zone_info>");
			if (rtt_to_top_zones != null)
				s.append("<RTT_to_top_zones>").append(rtt_to_top_zones).append("</RTT_to_top_zones>");
			log.trace("[PingListener] " + server.host + ": " + (create ? "create " : "join ") + conf_id + ": result " + result, 0);
			return s.toString();
		}
	}
}
