/*
 * Tracks one MCS channel of a domain: its status (pending, open or closing) and the ports joined
 * to it. The channel holds a reference on each joined port from add_port until remove_port or
 * close. A channel starts pending; confirm() opens it and sends a channel-join confirm PDU, and
 * once it is open every add_port queues a confirm for the new joiner. Packets reach members
 * through dispatch_to_joined, which pushes onto each port's queue and asks that port to pump out.
 */
import java.util.Vector;

public class MCS_Channel extends T120_Object implements ARMMacro
{
	public final static int Chan_Status_Pending = 0;
	public final static int Chan_Status_Open = 1;
	public final static int Chan_Status_Closing = 2;

	MCS_Domain domain;
	short type;
	int id;
	int status;
	/**
	 * Joined ports in join order; add_port keeps each port in it at most once.
	 */
	Vector joined_port_list;

	MCS_Channel(MCS_Domain d, int channel_id)
	{
		joined_port_list = new Vector();
		DumpMsg("MCS_Channel");
		domain = d;
		status = Chan_Status_Pending;
		id = channel_id;
	}

	void close()
	{
		DumpMsg("close");
		// Drops the reference add_port took on each port before the list is emptied.
		for (int i = 0; i < joined_port_list.size(); i++)
		{
			MCS_Port tmp_port = (MCS_Port) joined_port_list.elementAt(i);
			if (tmp_port != null)
				tmp_port.release_reference();
		}

		joined_port_list.removeAllElements();
	}

	void confirm(short result, MCS_Port requesting_port)
	{
		DumpMsg("confirm");
		// Only a pending channel is confirmed; a second call on an open channel sends nothing.
		if (status == Chan_Status_Pending)
		{
			status = Chan_Status_Open;

			MCS_Pdu_CJcf cjcf = new MCS_Pdu_CJcf();
			cjcf.result = result;
			cjcf.initiator = 0;
			cjcf.requested = id;
			cjcf.bit_mask = 0;
			cjcf.CJcf_channel_id = 0;

			MCS_Data_Packet data_packet = new MCS_Data_Packet();
			// Held across the sends below and released at the end of the block.
			data_packet.add_reference();
			data_packet.attach_domain_pdu(cjcf_chosen, cjcf);
			data_packet.encode();

			// Every joined port except the requester gets the confirm and is pumped; the requester
			// only has it queued, and only if it is itself joined.
			dispatch_to_joined((short) 0, data_packet, requesting_port);

			if (requesting_port != null)
			{
				if (is_port_joined(requesting_port) == true)
					requesting_port.push_back((short) 0, data_packet);
			}
			data_packet.release_reference();
		}
	}

	int dispatch_to_joined(short priority, MCS_Data_Packet packet, MCS_Port originating_port)
	{
		MCS_Port tmp_port;

		for (int i = 0; i < joined_port_list.size(); i++)
		{
			tmp_port = (MCS_Port) joined_port_list.elementAt(i);
			// Skips the originating port so a sender does not get its own packet back.
			if (tmp_port.equals(originating_port) == false)
			{
				tmp_port.push_back(priority, packet);
				tmp_port.pump_out();
			}
		}
		return 0;
	}

	int dispatch_to_joined(short priority, MCS_Data_Packet packet)
	{
		MCS_Port tmp_port;

		for (int i = 0; i < joined_port_list.size(); i++)
		{
			tmp_port = (MCS_Port) joined_port_list.elementAt(i);
			if (tmp_port.equals(null) == false)
			{
				tmp_port.push_back(priority, packet);
				tmp_port.pump_out();
			}
		}
		return 0;
	}

	short get_type()
	{
		return type;
	}

	void set_type(short init)
	{
		type = init;
	}

	int get_id()
	{
		return id;
	}

	void set_id(int init)
	{
		id = init;
	}

	boolean is_empty_joined_list()
	{
		if (joined_port_list.size() == 0)
			return true;

		return false;
	}

	boolean is_port_joined(MCS_Port test_port)
	{
		for (int i = 0; i < joined_port_list.size(); i++)
		{
			if (test_port.equals(joined_port_list.elementAt(i)) == true)
				return true;
		}
		return false;
	}

	boolean is_only_joined_port(MCS_Port test_port)
	{
		if (is_port_joined(test_port) == true)
		{
			if (joined_port_list.size() == 1)
				return true;
		}

		return false;
	}

	int add_port(MCS_Port add_port)
	{
		DumpMsg("add_port");
		// Taking the new reference before remove_port keeps the count balanced on a re-join: a
		// port already joined with one channel reference goes to 2 here, back to 1 when
		// remove_port drops the old entry, and ends with one entry and one reference.
		add_port.add_reference();

		//ensure that the add_port isn't already in the list
		remove_port(add_port);

		joined_port_list.addElement(add_port);

		if (Chan_Status_Open == status)
		{
			//send a join confirm back to the joiner
			MCS_Pdu_CJcf cjcf = new MCS_Pdu_CJcf();
			cjcf.add_reference();
			cjcf.result = 0;
			cjcf.initiator = 0;
			cjcf.requested = id;
			cjcf.bit_mask = 0;
			cjcf.CJcf_channel_id = 0;

			MCS_Data_Packet data_packet = new MCS_Data_Packet();
			data_packet.add_reference();
			data_packet.attach_domain_pdu(cjcf_chosen, cjcf);
			data_packet.encode();

			add_port.push_back((short) 0, data_packet);

			// MCS_Connection returns port type 1, so a connection sends the confirm at once. Ports
			// of type 0 leave it queued until the local user pumps its queue.
			if (add_port.get_port_type() != MCS_Port_Attachment)
				add_port.pump_out();

			data_packet.release_reference();
			cjcf.release_reference();
		}
		return 0;
	}

	int remove_port(MCS_Port remove_port)
	{
		DumpMsg("remove_port");
		int i = 0;
		MCS_Port tmp_port = null;

		for (i = 0; i < joined_port_list.size(); i++)
		{
			tmp_port = (MCS_Port) joined_port_list.elementAt(i);
			if (remove_port.equals(tmp_port) == true)
			{
				joined_port_list.removeElementAt(i);
				tmp_port.release_reference();
				// Stops at the first match; returns 0 when removed and 10 when the port was not
				// joined.
				return 0;
			}
		}
		return 10;
	}

	int flow_control_flush(int priority)
	{
		int i = 0;
		MCS_Port tmp_port = null;

		for (i = 0; i < joined_port_list.size(); i++)
		{
			tmp_port = (MCS_Port) joined_port_list.elementAt(i);
			// Every joined port is asked to flush packets for this channel's id.
			tmp_port.flush_channel_packets(id);
		}
		return 0;
	}

	private void DumpMsg(String str)
	{
		log.trace("[" + this.getClass().getName() + "] " + str, 1);
	}
}
