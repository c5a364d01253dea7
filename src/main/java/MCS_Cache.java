/**
 * Tracks one cache transfer for a handle. It records the port that asked, holding a reference on
 * it, then forwards the reply to that port at cache priority and drops the port. Multi-segment
 * replies (krcf and krcfex) are reassembled into data, checked by length and by an unsigned
 * byte-sum, and sent on as one rebuilt pdu flagged as both begin and end. Each forward brackets
 * its work with add_reference and release_reference on this cache, and remove_port lets a closing
 * port detach.
 */
public class MCS_Cache extends T120_Object
  implements ARMMacro
{
  /**
   * Priority levels run from 0 (top) to 3 (low); all cache replies are queued at 3.
   */
  public static final int MAX_NUM_PRIORITY = 4;
  public static final int MCS_TOP_PRIORITY = 0;
  public static final int MCS_HIGH_PRIORITY = 1;
  public static final int MCS_MEDIUM_PRIORITY = 2;
  public static final int MCS_LOW_PRIORITY = 3;
  public static final short MCS_CACHE_PRIORITY = 3;
  /**
   * Segmentation bit flags: BEGIN is the byte's top bit (0x80) and END is bit 0x40.
   */
  public static final byte MCS_SEGMENTATION_BEGIN = -128;
  public static final byte MCS_SEGMENTATION_END = 64;
  int cache_handle;
  int group_id;
  /**
   * The port waiting for the reply; while it is set, this cache holds one reference on it.
   */
  MCS_Port initiating_port;
  /**
   * Reassembly buffer sized to the whole transfer; data_length is that whole size and offset is
   * the count of bytes received so far.
   */
  byte[] data;
  int data_length;
  /**
   * Expected sum of all bytes, each read as 0..255, taken from the begin segment.
   */
  int check_sum;
  int offset;
  /**
   * Set true by the constructor and cleared by both handle_ksrq overloads.
   */
  boolean retrive_flag;

  MCS_Cache(int pCacheId)
  {
    this.cache_handle = pCacheId;
    this.initiating_port = null;
    this.data = null;
    this.data_length = 0;
    this.offset = 0;
    this.group_id = 0;
    this.retrive_flag = true;
  }

  int get_cache_handle()
  {
    return this.cache_handle;
  }

  int get_group_id()
  {
    return this.group_id;
  }

  void set_group_id(int pGroupId)
  {
    this.group_id = pGroupId;
  }

  /**
   * Takes a reference on the given port, which must be non-null, and replaces any port already
   * recorded.
   */
  int handle_ksrq(MCS_Port pInitingPort)
  {
    this.retrive_flag = false;

    this.initiating_port = pInitingPort;
    this.initiating_port.add_reference();

    return 0;
  }

  /**
   * A begin segment installs the port, releasing any earlier one. Later segments must come from
   * that same port, or the method returns 25 and leaves the state unchanged.
   */
  int handle_ksrq(MCS_Port pInitiatingPort, MCS_Pdu_KSrq pKSrq)
  {
    DumpMsg("handle_ksrq");
    this.retrive_flag = false;

    // When segmentation holds a sign-extended byte, any value with the top bit set masks to -128;
    // for example, -64 (0xC0) counts as begin and 0x40 does not.
    if ((pKSrq.segmentation & 0xFFFFFF80) == MCS_SEGMENTATION_BEGIN)
    {
      if (this.initiating_port != null)
      {
        DumpMsg("WARNING there is a valid port");
        this.initiating_port.release_reference();
      }
      
      this.initiating_port = pInitiatingPort;
      this.initiating_port.add_reference();
    }
    else if (pInitiatingPort != this.initiating_port)
    {
      DumpMsg(new StringBuffer().append(" handle_ksrq error: different initiating port for cache ").append(this.cache_handle).toString());
      return 25;
    }

    on_timer();

    return 0;
  }

  /**
   * Records the requesting port and takes a reference on it; on_timer is called afterwards but
   * does nothing here.
   */
  int handle_krrq(MCS_Port pInitingPort)
  {
    DumpMsg("handle_krrq");

    if (pInitingPort == null)
    {
      DumpMsg("WARNING Invalid port object");
    }

    this.initiating_port = pInitingPort;
    this.initiating_port.add_reference();

    on_timer();

    return 0;
  }

  /**
   * Forwards the confirm pdu to the waiting port and then releases the port. With no port, it only
   * logs. It returns 0 in both cases.
   */
  int handle_kscf(MCS_Pdu_KScf pKscf)
  {
    DumpMsg("handle_kscf");
    if (this.initiating_port != null)
    {
      // This reference on the cache spans the send and is dropped at the end of the block.
      add_reference();
      MCS_Data_Packet datapkt = new MCS_Data_Packet();
      if (datapkt == null)
        DumpMsg("ERROR Failed to alloc memory for packet");
      
      datapkt.add_reference();
      datapkt.attach_domain_pdu(kscf_chosen, pKscf);
      // push_back only queues the packet; pump_out sends the queue.
      this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
      this.initiating_port.pump_out();

      datapkt.release_reference();
      // Clearing the port means later replies for this handle are not forwarded until a new
      // request records a port.
      this.initiating_port.release_reference();
      this.initiating_port = null;
      release_reference();
    }
    else
    {
      DumpMsg(" handle_kscf WARNING: initiating_port = null");
    }
    return 0;
  }

  /**
   * Handles reply segments. A nonzero reserved result is forwarded as is. A begin-and-end segment
   * is checked and forwarded as is. Other segments are assembled into data, and when the end flag
   * arrives the whole buffer is checked and sent as one new pdu. Every path returns 0.
   */
  int handle_krcf(MCS_Pdu_KSrq pRecKSrq)
  {
	 DumpMsg("handle_krcf");

    if (pRecKSrq == null) {
    	DumpMsg("WARNING Invalid krcf");
    }

    int sum = 0;
	// reserved carries a result code; any nonzero value skips reassembly and is passed straight to
	// the port.
	if (pRecKSrq.reserved != 0)
    {
		
		DumpMsg("Watching case 1");
      if (this.initiating_port != null)
      {
        add_reference();
        MCS_Data_Packet datapkt = new MCS_Data_Packet();
        if (datapkt == null)
        	DumpMsg("ERROR Failed to alloc memory for packet");
        
        datapkt.add_reference();
        datapkt.attach_domain_pdu(krcf_chosen, pRecKSrq);
        this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
        this.initiating_port.pump_out();

        datapkt.release_reference();
        this.initiating_port.release_reference();
        this.initiating_port = null;
        release_reference();
      }

      return 0;
    }if (((pRecKSrq.segmentation & 0xFFFFFF80) == MCS_SEGMENTATION_BEGIN) && ((pRecKSrq.segmentation & 0x40) == MCS_SEGMENTATION_END))
    {
    	// Single-segment reply: its own bytes are summed and compared with its check_sum; for
    	// example, bytes {1, -1} sum to 1 + 255 = 256.
    	DumpMsg("Watching case 2");
      if (this.initiating_port != null)
      {
        
        for (int i = 0; i < pRecKSrq.data_length; ++i)
          sum += (pRecKSrq.data[i] & 0xFF);

        // On a mismatch the reply is dropped but the port stays recorded.
        if (sum != pRecKSrq.check_sum)
        {
          DumpMsg(new StringBuffer().append("handle_krcf check sum error, data_len=").append(pRecKSrq.data_length).append(", ori_check_sum=").append(pRecKSrq.check_sum).append(", rcv_check_sum=").append(sum).toString());
          return 0;
        }

        add_reference();
        MCS_Data_Packet datapkt = new MCS_Data_Packet();
        if (datapkt == null)
        	DumpMsg("ERROR Invalid packet");
        
        datapkt.add_reference();
        datapkt.attach_domain_pdu(krcf_chosen, pRecKSrq);
        this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
        this.initiating_port.pump_out();

        datapkt.release_reference();
        this.initiating_port.release_reference();
        this.initiating_port = null;
        release_reference();
      }
      return 0;
    }
    if ((pRecKSrq.segmentation & 0xFFFFFF80) == MCS_SEGMENTATION_BEGIN)
    {
      // A begin segment starts a new transfer, discarding any earlier buffer; for example, a whole
      // length of 1000 and a first part of 400 fill data[0..399] and set offset 400.
      DumpMsg("Watching case 3");
      this.group_id = pRecKSrq.group_id;

      // Requires 0 < data_length <= whole_data_length before allocating; a zero whole length is
      // refused here but accepted in handle_krcfex.
      if (pRecKSrq.whole_data_length <= 0 || pRecKSrq.data_length < 0 || pRecKSrq.data_length > pRecKSrq.whole_data_length) {
    	  DumpMsg("WARNING Invalid buffer length");
    	  return 0;
      }this.data = new byte[pRecKSrq.whole_data_length];
      
      if (this.data == null) {
    	  DumpMsg("ERROR Failed to alloc memory for data");
      }this.data_length = pRecKSrq.whole_data_length;
      this.check_sum = pRecKSrq.check_sum;
      System.arraycopy(pRecKSrq.data, 0, this.data, 0, pRecKSrq.data_length);
      this.offset = pRecKSrq.data_length;
    }
    else
    {
    	
    	DumpMsg("Watching cas 4");
      
      // A continuation must fit in the buffer; for example, offset 400 plus 700 more exceeds a
      // length of 1000 and is refused without changing the state.
      if (pRecKSrq.data_length < 0 || this.data == null || this.offset + pRecKSrq.data_length > this.data_length)
      {
        DumpMsg(new StringBuffer().append(" handle_krcf error: whole_data_length=").append(this.data_length).append(", offset=").append(this.offset).append(", data_length=").append(pRecKSrq.data_length).toString());

        return 0;
      }

      int t_len = this.data.length; 

      if (this.offset + pRecKSrq.data_length > t_len)
      {
        DumpMsg("ERROR, too long data");
        DumpMsg(new StringBuffer().append("t_len=").append(t_len).append(", data_length=").append(this.data_length).toString());
      }
      else
      {
        DumpMsg(new StringBuffer().append("data length=").append(this.data_length).toString());
      // Appends at the current offset and advances it by the segment length.
      System.arraycopy(pRecKSrq.data, 0, this.data, this.offset, pRecKSrq.data_length);
      this.offset += pRecKSrq.data_length;
      }
    }

    // The end flag can come on the begin segment or a later one; without a waiting port the buffer
    // is kept and nothing is sent.
    if ((pRecKSrq.segmentation & 0x40) == MCS_SEGMENTATION_END)
    {
      if (this.initiating_port != null)
      {
        DumpMsg("Watching case 5");
        // Every byte must have arrived, so offset must equal data_length (for example, 1000 ==
        // 1000).
        if (this.offset != this.data_length)
        {
          DumpMsg(new StringBuffer().append("handle_krcf check data length error, data_len=").append(this.data_length).append(", rcv_data_length=").append(this.offset).toString());
          return 0;
        }

        // sum is still 0 here, because the single-segment case returned earlier.
        for (int i = 0; i < this.data_length; ++i) {
          sum += (this.data[i] & 0xFF);
        }
        if (sum != this.check_sum) {
          DumpMsg(new StringBuffer().append("handle_krcf check sum error, data_len=").append(this.data_length).append(", ori_check_sum=").append(this.check_sum).append(", rcv_check_sum=").append(sum).toString());
          return 0;
        }

        add_reference();
        // Builds a fresh pdu carrying the whole buffer, with segmentation -64 setting both the
        // begin and end bits.
        MCS_Pdu_KSrq krcf_2 = new MCS_Pdu_KSrq();
        if (krcf_2 == null)
        	DumpMsg("ERROR Failed to alloc krcf_2");
        
        krcf_2.add_reference();

        krcf_2.cache_handle = this.cache_handle;
        krcf_2.segmentation = -64;

        // The buffer is handed over to krcf_2 (need_delete_data is true), and the cache fields are
        // reset so the next transfer starts empty.
        krcf_2.data = this.data;
        krcf_2.data_length = this.data_length;
        krcf_2.whole_data_length = this.data_length;
        this.data = null;
        this.data_length = 0;
        this.offset = 0;

        krcf_2.reserved = 0;
        krcf_2.need_delete_data = true;
        krcf_2.ref_data_packet = null;

        MCS_Data_Packet datapkt = new MCS_Data_Packet();
        if (datapkt == null) {
        	DumpMsg("ERROR Failed to alloc memory for packet");
        }
        datapkt.add_reference();

        datapkt.attach_domain_pdu(krcf_chosen, krcf_2);
        // The packet length is set to the reassembled payload size and the packet is marked
        // encoded before it is queued.
        datapkt.set_packet_length(krcf_2.data_length);
        datapkt.encoded = true;
        this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
        this.initiating_port.pump_out();

        datapkt.release_reference();

        krcf_2.release_reference();
        this.initiating_port.release_reference();
        this.initiating_port = null;
        release_reference();
      }
    }
    return 0;
  }

  /**
   * Sends the waiting port a krcf whose reserved field is MCSRESULT_CACHE_CLEARING, with no data,
   * and then drops the port; with no port it does nothing.
   */
  int handle_kcin()
  {
    DumpMsg("handle_kcin");
    if (this.initiating_port != null)
    {
      add_reference();
      MCS_Pdu_KSrq krcf = new MCS_Pdu_KSrq();
      if (krcf == null)
    	  DumpMsg("ERROR Failed to alloc krcf");
      
      krcf.add_reference();
      krcf.cache_handle = this.cache_handle;
      krcf.reserved = MCSRESULT_CACHE_CLEARING;

      MCS_Data_Packet datapkt = new MCS_Data_Packet();
      if (datapkt == null)
    	  DumpMsg("ERROR Faield to alloc packet");
      
      datapkt.add_reference();
      datapkt.attach_domain_pdu(krcf_chosen, krcf);
      this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
      this.initiating_port.pump_out();
      datapkt.release_reference();
      krcf.release_reference();
      this.initiating_port.release_reference();
      this.initiating_port = null;
      release_reference();
    }
    return 0;
  }

  /**
   * Works like handle_kscf for the extended confirm: it forwards the pdu as is and releases the
   * port.
   */
  int handle_kscfex(MCS_Pdu_KScfEx pKscfex)
  {
    if (this.initiating_port != null)
    {
      add_reference();
      MCS_Data_Packet datapkt = new MCS_Data_Packet();
      datapkt.add_reference();
      datapkt.attach_domain_pdu(kscfex_chosen, pKscfex);
      this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
      this.initiating_port.pump_out();

      datapkt.release_reference();

      this.initiating_port.release_reference();
      this.initiating_port = null;
      release_reference();
    }
    else
    {
      log.trace(" handle_kscfex WARNING: initiating_port = null", 0);
    }
    return 0;
  }

  /**
   * Reassembles extended reply segments as handle_krcf does, but it keys the failure path on
   * result. It also accepts a whole length of 0, and it builds the final pdu even when no port is
   * waiting, sending it only if one is.
   */
  int handle_krcfex(MCS_Pdu_KSrqEx pKrcfex)
  {
    int sum = 0;

    // A nonzero result is forwarded to the port if there is one, and is logged either way.
    if (pKrcfex.result != 0)
    {
      if (this.initiating_port != null)
      {
        add_reference();
        MCS_Data_Packet datapkt = new MCS_Data_Packet();
        datapkt.add_reference();
        datapkt.attach_domain_pdu(krcfex_chosen, pKrcfex);
        this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
        this.initiating_port.pump_out();
        datapkt.release_reference();

        this.initiating_port.release_reference();
        this.initiating_port = null;
        release_reference();
      }
      log.trace(new StringBuffer().append("handle_krcfex krcfex.result != MCSRESULT_SUCCESSFUL, result=").append(pKrcfex.result).toString(), 0);
      return 0;
    }if ((pKrcfex.segmentation & 0xFFFFFF80) == MCS_SEGMENTATION_BEGIN)
    {
      this.group_id = pKrcfex.group_id;

      // Allows a whole length of 0: a begin-and-end segment of length 0 passes the length check
      // with a sum of 0.
      if (pKrcfex.whole_data_length < 0 || pKrcfex.data_length < 0 || pKrcfex.data_length > pKrcfex.whole_data_length)
      {
        log.trace(new StringBuffer().append(" handle_krcfex error: whole_data_length=").append(pKrcfex.whole_data_length).append(", data_length=").append(pKrcfex.data_length).toString(), 0);

        return 0;
      }

      this.data = new byte[pKrcfex.whole_data_length];

      this.data_length = pKrcfex.whole_data_length;
      this.check_sum = pKrcfex.check_sum;

      System.arraycopy(pKrcfex.data, 0, this.data, 0, pKrcfex.data_length);
      this.offset = pKrcfex.data_length;
    }
    else
    {
      if (pKrcfex.data_length < 0 || this.data == null || this.offset + pKrcfex.data_length > this.data_length)
      {
        log.trace(new StringBuffer().append(" handle_krcfex error: whole_data_length=").append(this.data_length).append(", offset=").append(this.offset).append(", data_length=").append(pKrcfex.data_length).toString());

        return 0;
      }

      System.arraycopy(pKrcfex.data, 0, this.data, this.offset, pKrcfex.data_length);
      this.offset += pKrcfex.data_length;
    }

    if ((pKrcfex.segmentation & 0x40) == MCS_SEGMENTATION_END)
    {
      // All segments must be in before the sum is checked; a short transfer returns and keeps the
      // partial buffer.
      if (this.offset != this.data_length)
      {
        log.trace(new StringBuffer().append("handle_krcfex check data length error, data_len=").append(this.data_length).append(", rcv_data_length=").append(this.offset).toString(), 0);

        return 0;
      }

      // Sums the bytes as unsigned values, as in handle_krcf.
      for (int i = 0; i < this.data_length; ++i) {
        sum += (this.data[i] & 0xFF);
      }
      if (sum != this.check_sum) {
        log.trace(new StringBuffer().append("handle_krcfex check sum error, data_len=").append(this.data_length).append(", ori_check_sum=").append(this.check_sum).append(", rcv_check_sum=").append(sum).toString());

        return 0;
      }

      // Only the offset is reset; data and data_length stay set and the array is shared with
      // krcfex_2, whose need_delete_data is false.
      this.offset = 0;

      add_reference();
      MCS_Pdu_KSrqEx krcfex_2 = new MCS_Pdu_KSrqEx();
      krcfex_2.add_reference();

      // The routing and identity fields are copied from the final segment, while group_id comes
      // from the begin segment.
      krcfex_2.initiator_node_id = pKrcfex.initiator_node_id;
      krcfex_2.cache_handle = this.cache_handle;
      krcfex_2.request_idx = pKrcfex.request_idx;
      krcfex_2.reserved1 = pKrcfex.reserved1;
      krcfex_2.reserved2 = pKrcfex.reserved2;
      krcfex_2.segmentation = -64;

      krcfex_2.data = this.data;
      krcfex_2.data_length = this.data_length;
      krcfex_2.whole_data_length = this.data_length;
      krcfex_2.group_id = this.group_id;
      krcfex_2.cache_id = pKrcfex.cache_id;
      krcfex_2.session_key = pKrcfex.session_key;
      krcfex_2.cache_action = pKrcfex.cache_action;
      krcfex_2.cache_action_opt = pKrcfex.cache_action_opt;

      krcfex_2.result = 0;
      krcfex_2.need_delete_data = false;
      krcfex_2.ref_data_packet = null;

      MCS_Data_Packet datapkt = new MCS_Data_Packet();
      datapkt.add_reference();

      datapkt.attach_domain_pdu(krcfex_chosen, krcfex_2);
      datapkt.set_packet_length(this.data_length);
      datapkt.encoded = true;

      if (this.initiating_port != null)
      {
        this.initiating_port.push_back(MCS_CACHE_PRIORITY, datapkt);
        this.initiating_port.pump_out();
        this.initiating_port.release_reference();
        this.initiating_port = null;
      }
      datapkt.release_reference();
      krcfex_2.release_reference();
      release_reference();
    }
    return 0;
  }

  /**
   * Returns true only when the given port is the waiting one, in which case its reference is
   * released and it is cleared.
   */
  boolean remove_port(MCS_Port pPort)
  {
    if (pPort == null) {
        DumpMsg("WARNING Invalid value of port");
    }

    if (pPort == this.initiating_port)
    {
      this.initiating_port.release_reference();
      this.initiating_port = null;
      return true;
    }
    return false;
  }

  /**
   * Called after each ksrq and krrq; it has an empty body.
   */
  void on_timer()
  {
  }

  /**
   * Returns 0 without acting.
   */
  int handle_krfrq()
  {
    return 0;
  }

  /**
   * Returns the port without adding a reference, so the caller does not own one.
   */
  public MCS_Port get_initiating_port()
  {
    return this.initiating_port;
  }

  /**
   * Logs at level 1, tagged with the runtime class name.
   */
  private void DumpMsg(String message)
  {
    log.trace(new StringBuffer().append("[").append(getClass().getName()).append("] ").append(message).toString(), 1);
  }
}
