/*
 * Buffers outgoing data packets for one port at four priority levels, 0 to 3. Each level has a
 * plain queue and a list of per-priority temporary caches, and one more cache list is shared by
 * all levels. pop_front drains a level's queue first, then that level's caches, then the shared
 * caches; front peeks in a similar order. Queues and cache lists hold a counted reference on what
 * they contain, taken when an item is added and released on flush, clear or removal of a finished
 * cache. Attached local users are kept with the same reference counting.
 */
import java.util.Vector;

/**
 * Subclasses supply get_port_type and pump_out; everything else here is shared queue bookkeeping.
 */
abstract class MCS_Port extends T120_Object implements ARMMacro
{
	boolean out_ready;
	/**
	 * Indexed by priority; each holds MCS_Data_Packet entries in FIFO order, filled by push_back.
	 */
	Vector out_packets[] = new Vector[4];
	/**
	 * Per-priority lists of MCS_Temporary_Cache, filled by push_cache_ex and drained by pop_front
	 * once that priority's plain queue is empty.
	 */
	Vector m_out_caches_ex[] = new Vector[4];
	byte alarm_status[] = new byte[4];
	/**
	 * Counts every packet ever passed to push_back at that priority; flush, pop_front and
	 * flush_channel_packets never lower it.
	 */
	int flow_packet_count[] = new int[4];
	/**
	 * Together with buffered_packet_size, the current count and byte length of packets in
	 * out_packets; push_back adds, pop_front and flush_channel_packets subtract, flush zeroes.
	 */
	int buffered_packet_count[] = new int [4];
	int buffered_packet_size[] = new int[4];
	/**
	 * Per-priority byte thresholds, set only by the constructor and the two setters here.
	 */
	int alert_buffer_size[] = new int[4];
	int disconnect_buffer_size[] = new int[4];
	/**
	 * Cache list shared by all priorities, filled by push_cache.
	 */
	Vector out_caches = new Vector();
	boolean send_cache_flag;
	/**
	 * Number of packets pushed into caches, lowered by pop_front_cache and by the shared-list part
	 * of clear_cache.
	 */
	short cache_packet_count;
	Vector attached_user_list = new Vector();
	
	MCS_Port()
	{	
		int i;
		out_ready = true;

		for(i = 0; i < 4; i++) {
			out_packets[i] = new Vector();
			m_out_caches_ex[i] = new Vector();
			flow_packet_count[i] = 0;
			buffered_packet_count[i] = 0;
			buffered_packet_size[i] = 0;
			alarm_status[i] = 0;
		}

		// Thresholds are bytes: priority 0 alerts at 262144 and disconnects at 1024000; priority 3
		// disconnects at 1024000000, still below the int maximum.
		alert_buffer_size[0] = 1024 * 256;
		disconnect_buffer_size[0] = 1024 * 1000;
		alert_buffer_size[1] = 1024 * 5000;
		disconnect_buffer_size[1] = 1024 * 10000;
		alert_buffer_size[2] = 1024 * 1000;
		disconnect_buffer_size[2] = 1024 * 10000;
		alert_buffer_size[3] = 1024 * 4000;
		disconnect_buffer_size[3] = 1024 * 1000 *1000;
		send_cache_flag = false;
		cache_packet_count = 0;
	}

	abstract byte			get_port_type();

	abstract int			pump_out();
	
	int	push_back(short priority, MCS_Data_Packet packet)
	{
		// Priorities of 4 and above are ignored without taking a reference; a negative value
		// passes this check and fails at the array index.
		if(priority < 4) {
			{
				// The queue's own reference; pop_front hands the packet out without releasing it,
				// while flush releases it for packets still queued.
				packet.add_reference();
				out_packets[priority].addElement(packet);
				buffered_packet_count[priority]++;
				flow_packet_count[priority]++;
				buffered_packet_size[priority] += packet.get_packet_length();
			}
		}

		return 0;
	}

	MCS_Data_Packet pop_front(short priority)
	{
		if(priority > 3)
			return null;
		MCS_Data_Packet packet = null;
		{
			// The plain queue has precedence: a packet found here skips both cache stages.
			if(null == packet && null != out_packets[priority] && out_packets[priority].size() > 0) 
			{
					if(out_packets[priority].size() > 0) 
					{
					
						packet = (MCS_Data_Packet)out_packets[priority].elementAt(0);
						out_packets[priority].removeElementAt(0);
						buffered_packet_count[priority] -= 1;
						buffered_packet_size[priority] -= packet.get_packet_length();

					}
			}
		}

		if(null == packet)
		{
			if(null != m_out_caches_ex[priority] && m_out_caches_ex[priority].size() > 0)
			{
				// Takes from the first non-empty cache in list order and returns at once, so the
				// shared caches are not consulted.
				for(int i = 0; i < m_out_caches_ex[priority].size(); i++) {
					MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)m_out_caches_ex[priority].elementAt(i);
					if(null != mCache && !mCache.empty()) {
						packet = mCache.pop_front();
						if(null == packet)
							log.trace("Mcs_port::pop_front, get a null packet", 0);
						// A cache that is marked ended and now drained leaves the list and its
						// list reference is released; removing at i is harmless because the method
						// returns right after.
						if(mCache.end() && mCache.empty()) {
							m_out_caches_ex[priority].removeElementAt(i);
							mCache.release_reference();
						}
						return packet;
					}
				}
			}
		}
		// Shared caches are tried whatever priority was asked for.
		if(null == packet && out_caches.size() > 0) {
			packet = pop_front_cache();
		} 
		return packet;
	}

	MCS_Data_Packet front(short priority)
	{
		if(priority > 3)
			return null;

			// Peeks without removing; only the first per-priority cache is examined, and if it is
			// empty the shared caches are checked instead.
			if(out_packets[priority].size() > 0) 
			{
				return (MCS_Data_Packet)out_packets[priority].elementAt(0);
			}
			else 
			{
				if(m_out_caches_ex[priority].size() > 0) 
				{
					MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)m_out_caches_ex[priority].elementAt(0);
					if(mCache != null && !mCache.empty())
						return mCache.front();
				}
				return front_cache();
			}
	}

	boolean     is_ready() {
		return out_ready;
	}

	void set_ready(boolean ready) {
		out_ready = ready;
	}

	void flush()
	{
		// Releases the queue's reference on each queued packet and zeroes the buffered counters
		// and alarm; flow_packet_count and cache_packet_count keep their values.
		for(int i = 0; i < 4; i++) 
		{
			while(out_packets[i].size() > 0) 
			{
				MCS_Data_Packet pPacket = (MCS_Data_Packet)out_packets[i].elementAt(0);
				out_packets[i].removeElementAt(0);
				pPacket.release_reference();
			}

			buffered_packet_count[i] = 0;
			buffered_packet_size[i] = 0;
			alarm_status[i] = 0;
		}
		
		while(out_caches.size() > 0) {
			MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)out_caches.elementAt(0);
			out_caches.removeElementAt(0);
			mCache.release_reference();
		}
		for(int i = 0; i < 4; i++) {
			while(m_out_caches_ex[i].size() > 0) 
			{
				MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)m_out_caches_ex[i].elementAt(0);
				m_out_caches_ex[i].removeElementAt(0);
				if(null != mCache)
					mCache.release_reference();
				else
					log.trace("flush, get a null cache", 0);
				
			}
		}
	}

	void flush_channel_packets(int channel_id)
	{
		for(int i = 0; i< 4; i++)
			flush_channel_packets(channel_id, i);
	}

	void flush_channel_packets(int channel_id, int priority)
	{
		if(priority >= 4 || priority < 0)
			return;
		{
			for(int i = 0; i < out_packets[priority].size(); i++) {
				MCS_Data_Packet pPacket = (MCS_Data_Packet)out_packets[priority].elementAt(i);
				// Only packets for which is_sd_and_to_channel(channel_id) holds are removed; the
				// others keep their order.
				if(pPacket.is_sd_and_to_channel(channel_id)) {
					out_packets[priority].removeElementAt(i);
					buffered_packet_count[priority]--;
					buffered_packet_size[priority] -= pPacket.get_packet_length();
					pPacket.release_reference();
					// Steps back so the element that shifted into slot i is examined; e.g.
					// removing index 2 moves the old index 3 there.
					i--;
				}
			}
		}
	}

	int get_flow_packet_count(int priority) {
		return flow_packet_count[priority];
	}

	int get_buffered_packet_count(int priority) {
		return buffered_packet_count[priority];
	}

	int get_buffered_packet_size(int priority) {
		return buffered_packet_size[priority];
	}

	void set_alert_buffer_size(int priority, int nSize) {
		alert_buffer_size[priority] = nSize;
	}

	void set_disconnect_buffer_size(int priority, int nSize) {
		disconnect_buffer_size[priority] = nSize;
	}

	void push_cache(int cache_handle, MCS_Data_Packet packet, byte flag)
	{
		// A bad handle or null packet is only logged; execution continues.
		if(cache_handle <= 0) 
			log.trace("WARNING, invalid cache_handle", 0);
		if(packet == null) 
			log.trace("WARNING, invalid value of packet", 0);

		MCS_Temporary_Cache cache = null;
		// high bit of the flag starts a new cache
		if((flag & 0xFFFFFF80) == 0xFFFFFF80) 
		{
			// The start flag always appends a new cache, even if one with this handle exists;
			// get_cache then still finds the older one first.
			cache = new MCS_Temporary_Cache(cache_handle);
			if(cache != null) {
				cache.add_reference();
				out_caches.addElement(cache);
			}
		} else
			cache = get_cache(cache_handle);

			if(cache != null)
			{
				cache.push_back(flag, packet);
				cache_packet_count++;
			}
	}

	void push_cache_ex(int cache_handle, MCS_Data_Packet packet, byte flag, short priority)
	{
		if(cache_handle <= 0) 
			log.trace("WARNING, invalid cache_handle", 0);
		if(packet == null) 
			log.trace("WARNING, invalid value of packet", 0);
		
		if(priority >= 4) {
			log.trace("MCS_Port::push_cache_ex, invalid priority:"+priority, 0);
			return;
		}

		MCS_Temporary_Cache mCache = null;
		{
			// Here a missing cache is created on demand whatever the flag, unlike push_cache,
			// which needs the high bit to start one.
			mCache = get_cache_ex(cache_handle, priority);
			if(mCache == null) 
			{
				mCache = new MCS_Temporary_Cache(cache_handle);
				if(mCache != null) {
					mCache.add_reference();
					m_out_caches_ex[priority].addElement(mCache);
				}
			}
			
			if(mCache != null) 
			{
				mCache.push_back(flag, packet);
				cache_packet_count++;
			}
		}


	}

	MCS_Data_Packet pop_front_cache() {
		MCS_Data_Packet packet = null;
		{
			// Serves the first non-empty shared cache; the break right after any removal keeps the
			// shifted index from being reused.
			for(int i = 0; i < out_caches.size(); i++) {
				MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)out_caches.elementAt(i);
				if(mCache != null && !mCache.empty()) {
					packet = mCache.pop_front();
					cache_packet_count --;
					if(mCache.end() && mCache.empty()) {
						out_caches.removeElementAt(i);
						mCache.release_reference();
					}
					break;
				}
			}
		}
		return packet;
	}
	
	MCS_Data_Packet front_cache() {
		MCS_Data_Packet pPacket = null;
		{
			for(int i = 0; i < out_caches.size(); i++) {
				MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)out_caches.elementAt(i);
				if(mCache != null && !mCache.empty()) {
					pPacket = mCache.front();
					break;
				}
			}
		}
		return pPacket;
	}

	void set_first_cache(int cache_handle) 
	{
		// Handle 0 is never matched, here or in clear_cache, get_cache and get_cache_ex.
		if(cache_handle == 0) 
			return;

		boolean bSentPart = false;
		if(out_caches.size() > 0) {
			MCS_Temporary_Cache mCache0 = (MCS_Temporary_Cache)out_caches.elementAt(0);
			if(mCache0 != null) {
				bSentPart = mCache0.is_sent_part();
			}
		}
	
		for(int i = 0; i < out_caches.size(); i++) 
		{
			MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)out_caches.elementAt(i);
			if(mCache != null && mCache.get_cache_handle() == cache_handle) {
				if(i > 0) 
				{
					// keep a partly sent first cache in front
					if(bSentPart) 
					{
						// Example: with [A partly sent, B, C] and target C the list becomes [A, C,
						// B]; a target already at index 1 stays put.
						if(i > 1) {
							out_caches.removeElementAt(i);
							out_caches.insertElementAt(mCache, 1);
						}
					} else 
					{
						// Otherwise the target moves to index 0; a target found at index 0 is left
						// alone.
						out_caches.removeElementAt(i);
						out_caches.insertElementAt(mCache, 0);
					}

				}
				break;
			}
		}
	
	}

	void clear_cache(int cache_handle) 
	{
		if(cache_handle == 0) 
			return;
	
		// Shared list first: the matching cache is unlinked, each packet it still holds is
		// released and uncounted, then the list's reference on the cache is released.
		for(int i = 0; i < out_caches.size(); ) {
			MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)out_caches.elementAt(i);
			if(mCache.get_cache_handle() == cache_handle) {
				out_caches.removeElementAt(i);
				while(!mCache.empty()) {
					MCS_Data_Packet pDP = mCache.pop_front();
					if(pDP != null) {
						pDP.release_reference();
						cache_packet_count--;
					}
				}
				mCache.release_reference();
				break;
			} else
				i++;
		}
		boolean bFound = false;
		// Then the per-priority lists, scanned from priority 0 and stopping after the first match;
		// cache_packet_count is not changed in this part.
		for(int j = 0; j < 4 && !bFound; j++) {
			for(int i = 0; i < m_out_caches_ex[j].size(); i++) {
				MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)m_out_caches_ex[j].elementAt(i);
				if(null != mCache) 
				{
						if(mCache.get_cache_handle() == cache_handle) 
						{
							m_out_caches_ex[j].removeElementAt(i);
							while(!mCache.empty()) 
							{
								MCS_Data_Packet pDP = mCache.pop_front();
								if(null != pDP)
									pDP.release_reference();
							}
							mCache.release_reference();
							i--;
							bFound = true;
							break;
						}
				}
				else
					log.trace("clear_cache, get null cache", 0);
			}
		}
	}

	MCS_Temporary_Cache get_cache_ex(int nCacheHandle, short priority)
	{
		log.trace("MCS_Port::get_cache", 0);

		if(nCacheHandle == 0) 
			return null;

		MCS_Temporary_Cache pCache = null;
		// No range check on priority here; push_cache_ex rejects values of 4 and above before
		// calling.
		for(int i = 0; i < m_out_caches_ex[priority].size(); i++) {
			MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)m_out_caches_ex[priority].elementAt(i);
			if(null != mCache)
			{
				if(mCache.get_cache_handle() == nCacheHandle) 
				{
					pCache = mCache;
					break;
				}
			} else {
				log.trace("get_cache_ex, get null cache", 0);
			}
		}
		return pCache;
	}

	MCS_Temporary_Cache get_cache(int nCacheHandle) 
	{
		if(nCacheHandle == 0) return null;

		MCS_Temporary_Cache pCache = null;
		// Returns the first cache in list order with this handle, or null.
		for(int i = 0; i < out_caches.size(); i++) {
			MCS_Temporary_Cache mCache = (MCS_Temporary_Cache)out_caches.elementAt(i);
			if(mCache != null) {
				if(mCache.get_cache_handle() == nCacheHandle) {
					pCache = mCache;
					break;
				}
			}
		}
		return pCache;
	}


	void attach_user(MCS_Local_User pUser) 
	{
		// The list takes its own reference, which detach_user releases.
		attached_user_list.addElement(pUser);
		pUser.add_reference();
	}

	public void detach_user(MCS_Local_User pUser) 
	{
		// Matches by identity, removes only the first occurrence, and ignores a user that was
		// never attached.
		for(int i = 0; i < attached_user_list.size(); i++) {
			MCS_Local_User pLU = (MCS_Local_User)attached_user_list.elementAt(i);
			if(pUser == pLU) {
				attached_user_list.removeElementAt(i);
				pLU.release_reference();
				return;
			}
		}
	}

	private void DumpMsg(String szMsg)
	{
		// Uses the runtime class name, so a subclass shows its own name in the prefix.
		String msg = "["+getClass().getName()+ "] "+szMsg;
		log.trace(msg, 1);
	}	
}
