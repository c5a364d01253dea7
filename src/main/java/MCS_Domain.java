import java.util.Vector;

/**
 * A domain keeps the local users, joined channels and pending caches of one selector, plus a
 * single upward connection. Requests are sent up through that connection, and PDUs arriving from
 * it are dispatched to local users and channels.
 */
public class MCS_Domain
   extends T120_Object
   implements ARMMacro
{
   /**
    * Indexed by the status value: 0 open, 1 merging, 2 closing, 3 deleting.
    */
   static String[] domain_status_name =
      {
         "Domain_Open",
         "Domain_Merging",
         "Domain_Closing",
         "Domain_Deleting"
      };

   // provider
   MCS_Provider_Impl provider;
   // domain status
   int status;
   // selector
   int selector;
   // local node id
   int node_id;
   //
   // aes key
   final static int AES_KEY_LEN = 32;
   /**
    * Always 32 bytes. The constructor fills it from the given string, and bytes beyond the
    * string's length stay 0.
    */
   byte[] m_aes_key;

   // transport buffer overflow state
   int TpBufferOverFlow;

   // local user list
   Vector local_user_list;
   // channel list
   Vector channel_map;

   // upward connection, denotes the higher layer provider
   MCS_Connection upward_connection;
   // creating upward connection flag
   boolean creating_upward_connection;
   // cache map
   Vector m_cache_map;

   // next available user index: 1..4095
   int next_user_index;
   // PKI Conference flag
   boolean m_PKI_conf_flag = false;
   byte[] m_conf_key = null;

   // constructor
   public MCS_Domain(MCS_Provider_Impl provider, int selector, String aes_key)
   {
      DumpMsg(getClass(), "MCS_Domain");
      local_user_list = new Vector();
      channel_map = new Vector();
      m_cache_map = new Vector();

      this.provider = provider;
      this.status = Domain_Open;
      this.node_id = 0;
      this.selector = selector;
      upward_connection = null;
      creating_upward_connection = false;
      // User indexes start at 1 and wrap back to 1 after 4095 in create_user_id. Index 0 is never
      // handed out.
      next_user_index = 1;

      // transport buffer overflow state
      TpBufferOverFlow = 0;

      // aes key
      m_aes_key = new byte[AES_KEY_LEN];
      for (int i = 0; i < m_aes_key.length; i++)
      {
         m_aes_key[i] = 0;
      }
      // Copies at most 32 characters and keeps only the low 8 bits of each. For example, 'A'
      // (0x41) and U+0141 both become 0x41.
      for (int i = 0; i < aes_key.length() && i < AES_KEY_LEN; i++)
      {
         m_aes_key[i] = (byte)(aes_key.charAt(i));
      }

      DumpMsg(getClass(), "domain object created: " + selector);
   }

   // transport buffer overflow state
   void OnTpBufferOverFlow(int overFlowType)
   {
      // Only the most recent overflow type is kept.
      TpBufferOverFlow = overFlowType;
   }
   int GetTpBufferOverFlow()
   {
      return TpBufferOverFlow;
   }

   // close the domain
   void close()
   {
      // Order matters. cleanup_upward_connection sets status 1 when a connection existed, and the
      // status 2 set right after overrides it. Users and channels are closed only once the domain
      // is already marked closing.
      DumpMsg(getClass(), "close");

      // release all the caches
      remove_all_caches();

      // cleanup upward connection
      cleanup_upward_connection();

      // close the domain
      set_domain_status(Domain_Closing);

      // cleanup all local users
      cleanup_local_users();

      // cleanup all channels
      cleanup_channels();
   }

   // get aes key
   public byte[] get_aes_key()
   {
      // Returns the internal array itself. Writing to it changes the key used by
      // cache_set_request.
      return m_aes_key;
   }

   // user
   // attach user
   MCS_User_SAP user_attach_request(MCS_User_SAP_Sink sink)
   {
      // Returns null while merging. The new user holds two references: one kept by local_user_list
      // and one handed to the caller.
      DumpMsg(getClass(), "user_attach_request");

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject attach user
         DumpMsg(getClass(), "user attach request rejected : DOMAIN_MERGING");
         return null;
      }

      // create local user object
      MCS_Local_User local_user = new MCS_Local_User(
         this,
         provider.get_node_type(),
         create_user_id(),
         sink
         );

      // add it into list
      add_local_user(local_user);
      // increase the reference
      local_user.add_reference();

      DumpMsg(getClass(), "user attached: user_id = " + local_user.get_user_id());
      return local_user;
   }

   // detach user
   public int user_detach_request(MCS_Local_User user)
   {
      DumpMsg(getClass(), "user_detach_request");

      if (user == null)
      {
         DumpMsg(getClass(), "Invalid user object");
         return -1;
      }

      // build clrq for the channels left without joined ports
      MCS_Pdu_CLrq clrq = new MCS_Pdu_CLrq();
      if (clrq == null)
      {
         DumpMsg(getClass(), "ERROR, Failed to alloc memory for clrq");
         return -1;
      }
      clrq.add_reference();
      clrq.reason = 64;
      // Emptied channels are collected here and removed in a second pass, so channel_map is not
      // changed while it is being indexed.
      Vector channel_vector = new Vector();

      for (int i = 0; i < channel_map.size(); i++)
      {
         // channel
         MCS_Channel channel = (MCS_Channel)channel_map.elementAt(i);

         // if the port joined a channel
         if (channel != null && channel.is_port_joined(user))
         {
            // reset port
            channel.remove_port(user);

            // if no joined port any longer
            if (channel.is_empty_joined_list())
            {
               // add clrq channel
               clrq.channel_ids.addElement(new Integer(channel.get_id()));
               // add into channel vector
               channel_vector.addElement(channel);
            }
         }
      }

      // cleanup channel vector
      while (!channel_vector.isEmpty())
      {
         // get first channel
         MCS_Channel channel = (MCS_Channel)channel_vector.elementAt(0);
         // remove it from vector
         channel_vector.removeElementAt(0);
         // if channel not null
         if (channel != null)
         {
            // remove channel
            remove_channel(channel);
         }
      }

      // if connected to higher node and clrq isn't empty
      if (upward_connection != null && !clrq.channel_ids.isEmpty())
      {
         // build data packet
         MCS_Data_Packet packet = new MCS_Data_Packet();
         if (packet != null)
         {
            // attach pdu to the packet
            packet.add_reference();
            packet.attach_domain_pdu(clrq_chosen, clrq);

            // send up to the higher node
            upward_connection.push_back((short) 0, packet);

            // trigger the connection to send
            upward_connection.pump_out();

            packet.release_reference();
         }
      }

      // free clrq
      clrq.release_reference();

      // release the connected local user
      // flush the tokens acquired by user
      short token_id = user.pop_front_holding_token_id();
      // Tokens are popped until the id is 0 or negative. The user is removed from the list only
      // after its tokens and caches are cleared.
      for (; token_id>0; token_id = user.pop_front_holding_token_id())
      {
         // release token
         token_release_request(user, token_id);
      }

      // clean residual unfragmented cache
      clean_caches(user);

      // remove local user
      remove_local_user(user);

      return 0;
   }

   // channel
   // join channel
   int channel_join_request(MCS_Local_User user, int channel_id)
   {
      // A channel already known here only gains the port and sends nothing upward. Only a new
      // channel sends a CJrq, and its result comes back through handle_cjcf.
      DumpMsg(getClass(), "channel_join_request");
      DumpMsg(getClass(), "channel join request: user_id = " + user.get_user_id() + ", channel_id = " + channel_id);

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject channel join
         DumpMsg(getClass(), "channel join request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      MCS_Channel pChannel;

      MCS_Pdu_CJrq pCjrq = new MCS_Pdu_CJrq();
      pCjrq.add_reference();

      pCjrq.initiator = node_id;
      pCjrq.channel_id = channel_id;

      if (pCjrq.channel_id == 0)
      {
         DumpMsg(getClass(), "MCS handle_cjrq error: channel_id=0.");
      }
      else
      {
         // already joined
         pChannel = get_channel(pCjrq.channel_id);
         if (pChannel != null)
         {
            pChannel.add_port(user);
         }
         else		// channel doesn't exist, join it.
         {
            // create a new channel
            pChannel = new MCS_Channel(this, pCjrq.channel_id);
            add_channel(pChannel);

            // set channel type
            pChannel.set_type((short) 4);

            // add the user
            pChannel.add_port(user);

            // send upward cjrq
            MCS_Data_Packet pPkt = new MCS_Data_Packet();
            pPkt.add_reference();
            pPkt.attach_domain_pdu(cjrq_chosen, pCjrq);
            if (upward_connection != null)
            {
               upward_connection.push_back((short) 0, pPkt);
               upward_connection.pump_out();
            }
            pPkt.release_reference();
         }
      }
      pCjrq.release_reference();

      return 0;
   }


   // leave channel
   public int channel_leave_request(MCS_Local_User user,  int channel_id)
   {
      DumpMsg(getClass(), "channel_leave_request");

      if (user == null)
      {
         DumpMsg(getClass(), "ERROR Invalid MCS_Local_User object user");
         return -1;
      }
      DumpMsg(getClass(), "channel leave request: user_id = " + user.get_user_id() + ", channel_id = " + channel_id);

      // build clrq
      MCS_Pdu_CLrq clrq = new MCS_Pdu_CLrq();
      if (clrq == null)
      {
         DumpMsg(getClass(), "ERROR Failed to alloc memory for clrq");
        return -1;
      }
      clrq.add_reference();
      clrq.reason = 64;
      // Once the port is removed, the id stays in the CLrq only when the channel has no joined
      // port left. In that case the channel is also dropped locally. Otherwise nothing goes
      // upward.
      Integer channel_id_value = new Integer(channel_id);
      clrq.channel_ids.addElement(channel_id_value);

      // remove the port from its channel
      for (short index = 0; index<clrq.channel_ids.size(); index++)
      {
         // get channel
         MCS_Channel channel = get_channel((Integer)clrq.channel_ids.elementAt(index));

         // if channel is found
         if (channel != null)
         {
            // remove the port
            channel.remove_port(user);

            // if still any port joined
            if (!channel.is_empty_joined_list())
            {
               // remove the channel from pdu
               clrq.channel_ids.removeElementAt(index);
            }
            else
            {
               remove_channel(channel);
            }
         }
      }

      // send up whatever left
      if (upward_connection != null && clrq.channel_ids.size() > 0)
      {
         // build data packet
         MCS_Data_Packet packet = new MCS_Data_Packet();

         // attach pdu to the packet
         packet.add_reference();
         packet.attach_domain_pdu(clrq_chosen, clrq);

         // send up to the higher node
         upward_connection.push_back((short) 0, packet);

         // trigger the connection to send
         upward_connection.pump_out();
         packet.release_reference();
      }

      // free clrq
      clrq.release_reference();

      return 0;
   }

   // data
   int send_data_request(MCS_Local_User user, short priority, MCS_Data_Packet packet)
   {
      // if the domain is merging
      if (is_domain_merging())
      {
         // reject data request
         DumpMsg(getClass(), "send data request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // send it out
      if (upward_connection != null)
      {
         // Without an upward connection the packet is not sent, and 0 is still returned. The
         // caller keeps ownership of the packet reference.
         upward_connection.push_back(priority, packet);
         upward_connection.pump_out();
      }

      return 0;
   }

   // send pump out
   int send_data_request()
   {
      // if the domain is merging
      if (is_domain_merging())
      {
         // reject data request
         DumpMsg(getClass(), "send data request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // pump out, send out the packet
      if (upward_connection != null)
      {
         upward_connection.pump_out();
      }

      return 0;
   }


   // token
   int token_give_request(MCS_Local_User user, short token_id, int target_node)
   {
      MCS_Pdu_TVrq tvrq = new MCS_Pdu_TVrq();
      tvrq.initiator = user.get_user_id();
      tvrq.token_id = token_id;
      tvrq.recipient = target_node;
      return send_token_pdu(tvrq_chosen, tvrq);
   }

   int token_give_response(MCS_Local_User user, short token_id, int result)
   {
      MCS_Pdu_TVrs tvrs = new MCS_Pdu_TVrs();
      tvrs.result = (short) result;
      tvrs.recipient = user.get_user_id();
      tvrs.token_id = token_id;
      return send_token_pdu(tvrs_chosen, tvrs);
   }

   int token_grab_request(MCS_Local_User user, short token_id)
   {
      return send_token_pdu(tgrq_chosen, token_pdu(user, token_id));
   }

   int token_inhibit_request(MCS_Local_User user, short token_id)
   {
      return send_token_pdu(tirq_chosen, token_pdu(user, token_id));
   }

   int token_please_request(MCS_Local_User user, short token_id)
   {
      return send_token_pdu(tprq_chosen, token_pdu(user, token_id));
   }

   int token_release_request(MCS_Local_User user, short token_id)
   {
      return send_token_pdu(trrq_chosen, token_pdu(user, token_id));
   }

   int token_test_request(MCS_Local_User user, short token_id)
   {
      return send_token_pdu(ttrq_chosen, token_pdu(user, token_id));
   }

   MCS_Pdu_TGrq token_pdu(MCS_Local_User user, short token_id)
   {
      MCS_Pdu_TGrq tgrq = new MCS_Pdu_TGrq();
      tgrq.initiator = user.get_user_id();
      tgrq.token_id = token_id;
      return tgrq;
   }

   // send a token request upward, as channel_join_request sends its CJrq
   int send_token_pdu(short choice, MCS_Pdu pdu)
   {
      MCS_Data_Packet pPkt = new MCS_Data_Packet();
      pPkt.add_reference();
      pPkt.attach_domain_pdu(choice, pdu);
      // as in user_detach_request, which releases the tokens of a user whose connection may be gone
      if (upward_connection != null)
      {
         upward_connection.push_back((short) 0, pPkt);
         upward_connection.pump_out();
      }
      pPkt.release_reference();
      return 0;
   }

   // cache
   // set cache
   int cache_set_request(
                         MCS_Local_User user,
                         int cache_handle,
                         int group_id,
                         byte[] key,
                         int key_offset,
                         int key_len,
                         byte key_type,
                         short priority
                         )
   {
      // The user and negative-handle checks only log. The request is rejected only for handle 0, a
      // null key or key_len 0, and only after the merging check.
      if (user == null)
      {
         DumpMsg(getClass(),"WARNING, invalid user");
      }
      if (cache_handle <= 0)
      {
         DumpMsg(getClass(),"WARNING, incorrect cache handle");
      }

      DumpMsg(getClass(), "cache_set_request: initiator_id = " + user.get_user_id() + ", cache_handle = " + cache_handle + ", group_id=" + group_id + ", data_length=" + key_len);

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache set request
         DumpMsg(getClass(), "cache_set_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // return false if an invalid parameter found
      if (cache_handle == 0
          || key == null
          || key_len == 0
          )
      {
         DumpMsg(getClass(), "cache_set_request rejected : INVALID_PARAMETER");
         return MCS_ERROR_INVALID_PARAMETER;
      }

      // AES-encrypt the data unless this is a PKI conference
      if( !m_PKI_conf_flag)
      {
         byte[] dest = null;
         // Pads to a whole number of 16-byte blocks, using a fresh zero-filled buffer and
         // restarting at offset 0. For example, key_len 20 gives size 1, a 32-byte buffer and size
         // 2. Lengths that are already multiples of 16 keep the caller's array and key_offset.
         int size = key_len / 16;

         // make len 16*n
         if (key_len != size*16) {
            byte[] src = new byte[(size+1)*16];
            System.arraycopy(key, key_offset, src, 0, key_len);
            key_offset = 0;
            size += 1;
            key = src;
         }

         // original length first, then the encrypted data
         dest = new byte[size*16+5];
         // The first 4 bytes hold the unpadded length, so the receiver can strip the padding. The
         // encrypted blocks start at offset 4. For key_len 20 the buffer is 2*16+5 = 37 bytes, and
         // only the first 4+32 = 36 are sent.
         CByteStream.writeInt(dest,0,key_len);
         // An encryption failure returns 8 before any cache is created or anything is sent.
         if (Wbx_Crypto.wbx_AES_encrypt(key, key_offset, dest, 4, size*16, m_aes_key) != 0) {
            return 8;
         }
         key_offset = 0;
         key = dest;
         // From here key_len is the length of the encrypted payload, not of the caller's data.
         // Every later length, segment and checksum uses this value.
         key_len = size*16+4;
      }

      // build first ksrq pdu
      MCS_Pdu_KSrq ksrq = new MCS_Pdu_KSrq();

      if (ksrq == null)
      {
         DumpMsg(getClass(), "ERROR, Failed to alloc memory for ksrq");
      }
      // This first PDU only announces the transfer: segmentation 0, the whole length, and no data.
      // The priority travels in reserved, offset by 11111.
      ksrq.add_reference();

      // fill the pdu
      // fill cache handle
      ksrq.cache_handle = cache_handle;
      // fill reserved
      ksrq.reserved = (short)(11111 + priority);
      // fill group id
      ksrq.group_id = group_id;
      // fill segmentation
      ksrq.segmentation = 0;
      // fill data length
      ksrq.whole_data_length = key_len;
      // fill data
      ksrq.data = null;
      // fill data length
      ksrq.data_length = 0;

      // local cache
      // cache already exists
      if (get_cache(ksrq.cache_handle) != null)
      {
         // A handle that is already registered returns 27 before anything goes upward. The
         // existing cache is left untouched.
         DumpMsg(getClass(), "handle_ksrq error: cache " + ksrq.cache_handle + " already existed");
         ksrq.release_reference();
         return MCS_ERROR_CACHE_ALREADY_EXISTED;
      }
      else
      {
         // The cache is registered before the header is sent. Confirms for this handle can only be
         // matched through get_cache.
         MCS_Cache cache = create_cache(ksrq.cache_handle);

         // set group id
         cache.set_group_id(ksrq.group_id);

         cache.handle_ksrq(user);
      }

      // fire first ksrq to upward
      if (upward_connection != null)
      {
         MCS_Data_Packet packet = new MCS_Data_Packet();
         packet.add_reference();
         packet.attach_domain_pdu(ksrq_chosen, ksrq);
         packet.encode();
         ksrq.data = null;
         upward_connection.push_back((short) 0, packet);
         upward_connection.pump_out();
         packet.release_reference();
      }

      // free ksrq
      ksrq.release_reference();

      // cache data iterator
      int iterator = 0;
      // <length> of segment
      int length = 0;
      // segmentation
      byte segmentation = 0;

      // Splits the payload into segments of up to 16344 bytes. 0x80 marks the first segment and
      // 0x40 the last. For key_len 40000 the segments are 16344 (0x80), 16344 (0) and 7312 (0x40).
      // A payload of up to 16344 bytes is one segment with 0xC0.
      while (iterator < key_len)
      {
         // segmentation
         segmentation = 0;

         // check begin bit
         if (iterator == 0)
         {
            // add begin bit to segmentation
            segmentation |= 0x80;
         }

         // segmentation length <= 16344 bytes
         length = key_len - iterator;
         if (length > 16344)
         {
            length = 16344;
         }
         else
         {
            // add end bit to segmentation
            segmentation |= 0x40;
         }

         
         MCS_Pdu_KSrq2 ksrq2 = null;

         // A nonzero key_type switches every data segment to KSrq2, choice 105, carrying
         // record_option. The header PDU above is always a plain KSrq with choice 44.
         int pdutype = ksrq_chosen;
         // record cache request
         if (key_type != 0)
         {
            ksrq2 = new MCS_Pdu_KSrq2();
            pdutype = ksrq2_chosen;
            ksrq2.record_option = key_type;      
            ksrq = ksrq2;
         }
         else
         {
            // build ksrq pdu
            ksrq = new MCS_Pdu_KSrq();
         }

         if (ksrq == null)
         {
            DumpMsg(getClass(), "ERROR, Failed to alloc memory for ksrq");
         }
         ksrq.add_reference();

         // fill the pdu
         // fill cache handle
         ksrq.cache_handle = cache_handle;
         // fill group id
         ksrq.group_id = group_id;
         // fill segmentation
         ksrq.segmentation = segmentation;
         // fill check_sum
         ksrq.check_sum = 0;

         // if is begin bit
         if ((ksrq.segmentation & 0x80) == 0x80)
         {
            // fill whole data length
            ksrq.whole_data_length = key_len;
            
            ksrq.check_sum = 0;
            // The checksum is the sum of the payload bytes read as unsigned values. It is only
            // filled in the segment that carries the begin bit.
            for (int i=0; i<key_len; i++) {
               ksrq.check_sum += (key[key_offset+i] & 0x0ff);
            }

         }

         // fill data
         ksrq.data = new byte[length];
         System.arraycopy(key,key_offset+iterator,ksrq.data,0,length);

         // fill data length
         ksrq.data_length = length;

         // next iterator
         iterator += 16344;

         // send up
         if (upward_connection != null)
         {
            // allocate packet
            MCS_Data_Packet packet = new MCS_Data_Packet();
            // add reference
            packet.add_reference();

            packet.attach_domain_pdu((short) pdutype, ksrq);

            // encode
            packet.encode();
            // The segment copy is dropped right after encode(), so encode() must stay before this
            // line. The segments go to the connection's per-handle cache queue with push_cache,
            // not push_back.
            ksrq.data = null;

            // push it into the connection's cache queue
            upward_connection.push_cache(ksrq.cache_handle, packet, ksrq.segmentation);

            // trigger the connection to send
            upward_connection.pump_out();

            // release packet
            packet.release_reference();
         }

         // free ksrq
         ksrq.release_reference();
      }

      return 0;
   }

   // set first cache
   int cache_set_first_request(
      MCS_Local_User user,
      int cache_handle
      )
   {
      if (user == null)
      {
         DumpMsg(getClass(),"WARNING, invalid user");
      }
      if (cache_handle <= 0)
      {
         DumpMsg(getClass(),"WARNING, incorrect cache handle");
      }
      DumpMsg(getClass(), "cache_set_first_request: initiator_id = " + user.get_user_id() + ", cache_handle = " + cache_handle);
      // return false if an invalid parameter found
      if (cache_handle == 0)
      {
         DumpMsg(getClass(), "cache_set_first_request rejected : INVALID_PARAMETER");
         return MCS_ERROR_INVALID_PARAMETER;
      }


      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache set first request
         DumpMsg(getClass(), "cache_retrive_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build ksfrq pdu
      MCS_Pdu_KSFrq ksfrq = new MCS_Pdu_KSFrq();

      if (ksfrq == null)
      {
         DumpMsg(getClass(), "ERROR, Failed to alloc memory for ksfrq");
      }
      ksfrq.add_reference();

      // fill the pdu
      // fill cache handle
      ksfrq.cache_handle = cache_handle;

      // Nothing is sent without an upward connection. The connection is told the first cache
      // before the KSFrq, choice 45, is queued behind it.
      if (upward_connection != null)
      {
         // set first cache
         upward_connection.set_first_cache(ksfrq.cache_handle);

         // fire ksfrq to upward
         MCS_Data_Packet pPkt = new MCS_Data_Packet();
         pPkt.add_reference();
         pPkt.attach_domain_pdu(ksfrq_chosen, ksfrq);
         pPkt.encode();

         upward_connection.push_back((short) 0, pPkt);
         upward_connection.pump_out();
         pPkt.release_reference();
      }

      // free ksfrq
      ksfrq.release_reference();

      return 0;
   }

   // clear cache
   int cache_clear_request(
      MCS_Local_User user,
      int cache_handle
      )
   {
      if (user == null)
      {
         DumpMsg(getClass(),"WARNING, invalid user");
      }
      if (cache_handle <= 0)
      {
         DumpMsg(getClass(),"WARNING, incorrect cache handle");
      }

      // return false if an invalid parameter found
      if (cache_handle == 0)
      {
         DumpMsg(getClass(), "cache_clear_request rejected : INVALID_PARAMETER");
         return MCS_ERROR_INVALID_PARAMETER;
      }

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache clear request
         DumpMsg(getClass(), "cache_clear_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build kcrq pdu
      MCS_Pdu_KSFrq ksfrq = new MCS_Pdu_KSFrq();

      if (ksfrq == null)
      {
         DumpMsg(getClass(), "ERROR, Failed to alloc memory for kcrq");
      }
      ksfrq.add_reference();

      // fill the pdu
      // fill cache handle
      ksfrq.cache_handle = cache_handle;

      // local cache to remove from cache queue
      MCS_Cache cache = get_cache(ksfrq.cache_handle);
      // The local cache is dropped first. The clear, choice 47, goes upward even when no local
      // cache existed.
      if (cache != null)
      {
         remove_cache(cache);
      }

      // fire kcrq to upward
      if (upward_connection != null)
      {
         MCS_Data_Packet pPkt = new MCS_Data_Packet();
         pPkt.add_reference();
         pPkt.attach_domain_pdu(kcrq_chosen, ksfrq);

         upward_connection.push_back((short) 0, pPkt);
         upward_connection.pump_out();
         pPkt.release_reference();
      }

      // free kcrq
      ksfrq.release_reference();

      return 0;
   }

   // clear all cache group
   int cache_clear_all_request(MCS_Local_User user, int group_id)
   {
      DumpMsg(getClass(), "cache_clear_all_request");

      if (user == null)
      {
         DumpMsg(getClass(),"WARNING, invalid user");
      }
      if (group_id <= 0)
      {
         DumpMsg(getClass(),"WARNING, incorrect group id");
      }
      DumpMsg(getClass(), "cache_clear_all_request: initiator_id = " + user.get_user_id() + ", group_id = " + group_id);

      // return false if an invalid parameter found
      if (group_id == 0)
      {
         DumpMsg(getClass(), "cache_clear_all_request rejected : INVALID_PARAMETER");
         return MCS_ERROR_INVALID_PARAMETER;
      }

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache clear all request
         DumpMsg(getClass(), "cache_clear_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build kcarq pdu
      MCS_Pdu_KCArq kcarq = new MCS_Pdu_KCArq();
      kcarq.add_reference();

      kcarq.group_id = group_id;

      // fire kcarq to upward
      if (upward_connection != null)
      {
         MCS_Data_Packet pPkt = new MCS_Data_Packet();
         pPkt.add_reference();
         pPkt.attach_domain_pdu(kcarq_chosen, kcarq);

         upward_connection.push_back((short) 0, pPkt);
         upward_connection.pump_out();
         pPkt.release_reference();
      }

      int iterator = 0;

      while (m_cache_map.size()>0 && iterator<m_cache_map.size())
      {
         // local cache to remove from cache queue
         MCS_Cache cache = (MCS_Cache)m_cache_map.elementAt(iterator);
         if (cache.get_group_id() == kcarq.group_id)
         {
            remove_cache(cache);
            // Steps back after a removal, because the next cache slides into the same index. For
            // example, [A(g1), B(g1), C(g2)] with group 1 removes A and B at index 0 and keeps C.
            iterator--;
         }
         iterator++;
      }

      // free kcarq
      kcarq.release_reference();

      return 0;
   }

   // retrive cache
   int cache_retrive_request(
                             MCS_Local_User user,
                             int cache_handle
                             )
   {
      if (user == null)
      {
         DumpMsg(getClass(),"WARNING Invalid mcs_local_user object");
      }

      // return false if an invalid parameter found
      if (cache_handle <= 0)
      {
         // Unlike the other cache requests, this one rejects negative handles as well as 0.
         DumpMsg(getClass(),"ERROR Invalid cache handle");
         return MCS_ERROR_INVALID_PARAMETER;
      }
      DumpMsg(getClass(), "cache_retrive_request: initiator_id = " + user.get_user_id() + ", cache_handle = " + cache_handle);

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache retrive request
         DumpMsg(getClass(), "cache_retrive_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build krrq pdu
      MCS_Pdu_KSFrq krrq = new MCS_Pdu_KSFrq();

      if (krrq == null)
      {
         DumpMsg(getClass(),"ERROR Failed to alloc memory for krrq");
         return 8;
      }
      krrq.add_reference();

      // fill cache handle
      krrq.cache_handle = cache_handle;

      // local cache find it
      MCS_Cache cache = get_cache(krrq.cache_handle);
      // Only the first retrieve for a handle creates the cache, registers the user and sends
      // choice 51. A repeat for an existing handle just logs. The cache is created even without an
      // upward connection.
      if (cache == null)
      {
         // create cache
         cache = create_cache(krrq.cache_handle);

         cache.handle_krrq(user);

         // fire krrq to upward
         if (upward_connection != null)
         {
            MCS_Data_Packet krrqPkt = new MCS_Data_Packet();
            krrqPkt.add_reference();
            krrqPkt.attach_domain_pdu(krrq_chosen, krrq);

            upward_connection.push_back((short) 0, krrqPkt);
            upward_connection.pump_out();
            krrqPkt.release_reference();
         }
         else
             DumpMsg(getClass(), "cache_retrive_request rejected krrq: no upward_connection");
      }
      else
      {
          DumpMsg(getClass(), "cache_retrive_request krrq: cache already exists");
      }

      // free krrq
      krrq.release_reference();

      return 0;
   }

   // retrive first cache
   int cache_retrive_first_request(MCS_Local_User user, int cache_handle
                                   )
   {
      if (user == null)
      {
         DumpMsg(getClass(),"WARNNING, invalid MCS_Local_User");
      }
      if (cache_handle <= 0)
      {
         DumpMsg(getClass(),"WARNNING, invalid cache handle");
      }
      DumpMsg(getClass(), "cache_retrive_first_request: initiator_id = " + user.get_user_id() + ", cache_handle = " + cache_handle);

      // return false if an invalid parameter found
      if (cache_handle == 0)
      {
         DumpMsg(getClass(), "cache_retrive_first_request rejected : INVALID_PARAMETER");
         return MCS_ERROR_INVALID_PARAMETER;
      }

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache retrive request
         DumpMsg(getClass(), "cache_retrive_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build krfrq pdu
      MCS_Pdu_KSFrq krfrq = new MCS_Pdu_KSFrq();

      if (krfrq == null)
      {
         DumpMsg(getClass(), "ERROR, Failed to alloc memory for krfrq");
      }

      krfrq.add_reference();

      // fill the pdu
      // fill cache handle
      krfrq.cache_handle = cache_handle;

      // if local cache not exists
      if (get_cache(krfrq.cache_handle) == null)
      {
         // With no local cache, a plain retrieve goes out first, so its choice 51 is queued before
         // the choice 52 below. Its result is ignored. With a negative handle it returns 8 and no
         // cache exists afterwards.
         cache_retrive_request(
            user,
            krfrq.cache_handle
            );
      }

      // fire krfrq to upward
      if (upward_connection != null)
      {
         MCS_Data_Packet krfrqPkt = new MCS_Data_Packet();
         krfrqPkt.add_reference();
         krfrqPkt.attach_domain_pdu(krfrq_chosen, krfrq);

         upward_connection.push_back((short) 0, krfrqPkt);
         upward_connection.pump_out();
         krfrqPkt.release_reference();
      }

      // free krfrq
      krfrq.release_reference();

      // The cache is looked up again, because the retrieve above may have just created it.
      MCS_Cache cache = get_cache(krfrq.cache_handle);

      if (cache != null)
      {
         cache.handle_krfrq();
      }

      return 0;
   }

   // retrive cancel cache
   int cache_retrive_cancel_request(
      MCS_Local_User user,
      int cache_handle
      )
   {
      if (user == null)
      {
         DumpMsg(getClass(),"WARNNING, invalid MCS_Local_User");
      }
      if (cache_handle <= 0)
      {
         DumpMsg(getClass(),"WARNNING, invalid cache handle");
      }
      DumpMsg(getClass(), "cache_retrive_first_request: initiator_id = " + user.get_user_id() + ", cache_handle = " + cache_handle);

      // return false if an invalid parameter found
      if (cache_handle == 0)
      {
         DumpMsg(getClass(), "cache_retrive_cancel_request rejected : INVALID_PARAMETER");
         return MCS_ERROR_INVALID_PARAMETER;
      }

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache retrive cancel request
         DumpMsg(getClass(), "cache_retrive_cancel_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build kfrrq pdu
      MCS_Pdu_KSFrq kfrrq = new MCS_Pdu_KSFrq();
      kfrrq.add_reference();

      // fill the pdu
      // fill cache handle
      kfrrq.cache_handle = cache_handle;

      // local cache to remove from cache queue
      MCS_Cache cache = get_cache(kfrrq.cache_handle);
      // The cancel, choice 54, is sent only when a local cache for the handle existed. An unknown
      // handle produces nothing.
      if (cache != null)
      {
         // remove this cache
         remove_cache(cache);
         if (upward_connection != null)
         {
            MCS_Data_Packet krrqPkt = new MCS_Data_Packet();
            krrqPkt.add_reference();
            krrqPkt.attach_domain_pdu(kfrq_chosen, kfrrq);

            upward_connection.push_back((short) 0, krrqPkt);
            upward_connection.pump_out();
            krrqPkt.release_reference();
         }
      }

      // free kfrrq
      kfrrq.release_reference();

      return 0;
   }

   // retrive cancel all cache
   int cache_retrive_cancel_all_request(MCS_Local_User user, int group_id)
   {
      if (user == null)
      {
         DumpMsg(getClass(),"WARNNING, invalid value of user");
      }
      if (group_id <= 0)
      {
         DumpMsg(getClass(),"WARNNING, invalid group id");
      }
      DumpMsg(getClass(), "cache_retrive_cancel_all_request: initiator_id = " + user.get_user_id() + ", group_id = " + group_id);

      // return false if an invalid parameter found
      if (group_id == 0)
      {
         DumpMsg(getClass(), "cache_retrive_cancel_all_request rejected : INVALID_PARAMETER");
         return MCS_ERROR_INVALID_PARAMETER;
      }

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject cache retrive cancel all request
         DumpMsg(getClass(), "cache_retrive_cancel_all_request rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build kfarq pdu
      MCS_Pdu_KCArq kfarq = new MCS_Pdu_KCArq();

      if (kfarq == null)
      {
         DumpMsg(getClass(),"ERROR, Failed to alloc memory for kfarq");
      }
      kfarq.add_reference();

      kfarq.group_id = group_id;

      // fire kfarq to upward
      if (upward_connection != null)
      {
         MCS_Data_Packet kfarqPkt = new MCS_Data_Packet();
         kfarqPkt.add_reference();
         kfarqPkt.attach_domain_pdu(kfarq_chosen, kfarq);

         upward_connection.push_back((short) 0, kfarqPkt);
         upward_connection.pump_out();
         kfarqPkt.release_reference();
      }

      // Matching caches are collected first and removed afterwards, so m_cache_map is not changed
      // while it is being indexed.
      Vector cache_vector = new Vector();
      for (int i=0; i<m_cache_map.size(); i++)
      {
         // local cache to remove from cache queue
         MCS_Cache cache = (MCS_Cache)m_cache_map.elementAt(i);
         if (cache.get_group_id() == kfarq.group_id)
         {
            cache_vector.addElement(cache);
         }
      }
      for (; cache_vector.size() > 0; )
      {
         // get first cache in vector
         MCS_Cache cache = (MCS_Cache)cache_vector.elementAt(0);
         // remove this cache in vector
         cache_vector.removeElementAt(0);
         // remove this cache
         remove_cache(cache);
      }

      // free kfarq
      kfarq.release_reference();

      return 0;
   }


   int cache_action_request_ex(
   MCS_Local_User user,
   short application_protocol_type,
   int session_id,
   int cache_handle,
   int group_id,
   int request_idx,
   int cache_id,
   byte cache_action,
   int cache_action_opt,
   short reserved2,
   byte[] data,
   int data_offset,
   int data_len
   )
{
   byte segmentation = 0;

   if (is_domain_merging())
   {
      // reject cache action request
      log.trace("cache_action_request_ex rejected : DOMAIN_MERGING", 0);
      return MCS_ERROR_DOMAIN_MERGING;
   }

   // if invalid parameter
   if (cache_handle == 0)
   {
      log.trace("cache_action_request_ex rejected : INVALID_PARAMETER"
         + "   cache_handle=" + cache_handle
         + "   data == null?" + (data == null)
         + "   data_length=" + data_len, 0);
      return MCS_ERROR_INVALID_PARAMETER;
   }

   int iterator = 0;
   int length = 0;
   // A data_len of 0 still enters once and sends a single PDU with flags 0xC0, no data and length
   // 0. The break below stops it there. A negative data_len sends nothing and still returns 0.
   while (iterator < data_len || data_len == 0)
   {
      // segmentation
      segmentation = 0;

      // check begin bit
      if (iterator == 0)
      {
         // add begin bit to segmentation
         segmentation |= 0x80;
      }
      
      // segmentation length <= 16312
      length = data_len - iterator;
      // Segments here are at most 16312 bytes and the iterator advances by the real length. For
      // example, data_len 20000 gives 16312 (0x80) and then 3688 (0x40).
      if (length > 16312)
      {
         length = 16312;
      }
      else
      {
         // add end bit to segmentation
         segmentation |= 0x40;
      }

      // allocate ksrq
      MCS_Pdu_KSrqEx ksrqex = new MCS_Pdu_KSrqEx();
      ksrqex.add_reference();
      // fill ksrqex
      ksrqex.cache_handle = cache_handle;
      ksrqex.group_id = group_id;
      ksrqex.request_idx = request_idx;
      ksrqex.cache_id = cache_id;
      ksrqex.cache_action = cache_action;
      ksrqex.cache_action_opt = cache_action_opt;
      // The initiator is taken from the user, so user must not be null here.
      ksrqex.initiator_node_id = user.get_user_id();
      // fill session key
      ksrqex.session_key = new GCC_Session_Key();
      ksrqex.session_key.application_protocol_type = application_protocol_type; 
      ksrqex.session_key.session_id = session_id;
      // fill segmentation
      ksrqex.segmentation = segmentation;
      // fill reserved2
      ksrqex.reserved2 = reserved2;
      // fill check_sum
      ksrqex.check_sum = 0;

      // check begin bit
      if ((ksrqex.segmentation & 0x80) == 0x80)
      {
         // fill data length
         ksrqex.whole_data_length = data_len;

         for (int i=0; i<data_len; i++) {
            ksrqex.check_sum += (data[data_offset+i] & 0x0ff);
         }
      }

      // fill data
      if (length != 0)
      {
         // The data array is only read when length is nonzero. A null data array is therefore
         // accepted together with data_len 0.
         ksrqex.data = new byte[length];
         System.arraycopy(data,data_offset+iterator,ksrqex.data,0,length);
      }
      else
      {
         ksrqex.data = null;
      }
      // fill data length
      ksrqex.data_length = length;

      iterator += length;

      // send up
      if (upward_connection != null)
      {
         // allocate packet
         MCS_Data_Packet packet = new MCS_Data_Packet();
         // add reference
         packet.add_reference();

         packet.attach_domain_pdu(ksrqex_chosen, ksrqex);

         // encode
         packet.encode();
         ksrqex.data = null;

         // push it into the connection's cache queue
         upward_connection.push_cache_ex(ksrqex.cache_handle, packet, ksrqex.segmentation, reserved2);

         // trigger the connection to send
         upward_connection.pump_out();

         // release packet
         packet.release_reference();
      }

      // free ksrqex
      ksrqex.release_reference();

      // without data only a single empty pdu is sent
      if (data_len == 0)
      {
         break;
      }      
   }

   return 0;
}

   // retrive cache
   int cache_retrieve_request_ex(
   MCS_Local_User user,
   int cache_handle,
   int cache_id,
   byte cache_request_type,
   short reserved2
   )
   {
      if (cache_handle == 0)
      {
         log.trace("cache_retrieve_request_ex rejected : INVALID_PARAMETER", 0);
         return MCS_ERROR_INVALID_PARAMETER;
      }

      if (is_domain_merging())
      {
         // reject cache retrive request
         log.trace("cache_retrieve_request_ex rejected : DOMAIN_MERGING", 0);
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // Nothing is built or sent without an upward connection. Handle 0 is rejected before the
      // merging check.
      if (upward_connection != null)
      {
         // build krrqex pdu
         MCS_Pdu_KRrqEx krrqex = new MCS_Pdu_KRrqEx();
         krrqex.add_reference();

         // fill cache handle
         krrqex.cache_handle = cache_handle;
         // fill cache_id
         krrqex.cache_id = cache_id;
         // fill cache_request_type
         krrqex.cache_request_type = cache_request_type;
         // fill reserved2
         krrqex.reserved2 = reserved2;
         // fill initiator node id
         krrqex.initiator_node_id = user.get_user_id();

         // send krrqex up
         MCS_Data_Packet krrqPkt = new MCS_Data_Packet();
         krrqPkt.add_reference();
         krrqPkt.attach_domain_pdu(krrqex_chosen, krrqex);

         upward_connection.push_back((short) 0, krrqPkt);

         // send krrqex out
         upward_connection.pump_out();
         krrqPkt.release_reference();
         krrqex.release_reference();
      }
      else
          log.trace("cache_retrieve_request_ex rejected krrq2: no upward_connection", 0);

      return 0;
   }

   // handle kscfex
   int handle_kscfex(MCS_Port port, MCS_Pdu_KScfEx kscfex)
   {
      // local user
      MCS_Local_User user = get_local_user(kscfex.initiator_node_id);
      // Confirms are routed by initiator_node_id, at priority 3, to the local user with that id.
      // Unknown initiators are dropped with 0.
      if (user == null)
      {
         log.trace("handle_kscfex warning: user == null", 0);
         return 0;
      }
      // allocate packet
      MCS_Data_Packet packet = new MCS_Data_Packet();

      // add reference
      packet.add_reference();

      packet.attach_domain_pdu(kscfex_chosen, kscfex);

      // push to user
      user.push_back((short) 3, packet);

      // send packet
      user.pump_out();

      // release packet
      packet.release_reference();
      return 0;
   }

   // handle krcfex
   int handle_krcfex(
   MCS_Port port,
   MCS_Pdu_KSrqEx krcfex
   )
   {
      // add reference to the cache
      MCS_Cache cache = get_cache(krcfex.cache_handle);
      // A confirm for an unknown handle is accepted only when its initiator is a local user. A
      // cache is then created for it, as a retrieve request would do. Otherwise the confirm is
      // dropped and 0 is returned.
      if (cache == null)
      {
         // local user object
         MCS_Local_User user = get_local_user(krcfex.initiator_node_id);
         if (user == null)
         {
            return 0;
         }

         // create cache
         cache = create_cache(krcfex.cache_handle);
         cache.set_group_id(krcfex.group_id);

         cache.handle_krrq(user);
      }
      // The extra reference keeps the cache usable after remove_cache drops the map's reference.
      // handle_krcfex then still runs on it.
      cache.add_reference();

      // remove cache whenever it is refused or its last segment arrived
      if (krcfex.result != 0
         || (krcfex.segmentation & 0x40) == 64
         )
      {
         remove_cache(cache);
      }

      // handle krcfex
      cache.handle_krcfex(krcfex);
      cache.release_reference();

      return 0;
   }


   // misc
   // begin of connection flow control
   int flow_control_flush(MCS_Local_User user, int channel_id,short CLP)
   {
      DumpMsg(getClass(), "flow_control_flush");
      DumpMsg(getClass(), "flow_control_flush: initiator_id=" + user.get_user_id() + ", channel_id=" + channel_id + ", " +
         "priority=" + CLP);

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject flow control flush
         DumpMsg(getClass(), "flow_control_flush rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build ffrq pdu
      MCS_Pdu_FFrq ffrq = new MCS_Pdu_FFrq();

      ffrq.add_reference();

      // fill pdu
      ffrq.initiator_id = user.get_user_id();
      ffrq.channel_id = channel_id;
      ffrq.priority = CLP;

      // send ffrq to user
      MCS_Data_Packet pPkt = new MCS_Data_Packet();
      pPkt.add_reference();
      pPkt.attach_domain_pdu(ffrq_chosen, ffrq);

      // send to channel
      MCS_Channel channel = get_channel(ffrq.channel_id);

      // The local channel is flushed and the FFrq goes to its joined ports except the requesting
      // user. After that the connection buffer for the same channel is flushed and the FFrq is
      // sent up.
      if (channel != null)
      {
         // flush the channel
         channel.flow_control_flush(ffrq.priority);

         // dispatch to channel port
         channel.dispatch_to_joined((short) 0, pPkt, user);
      }

      if (upward_connection != null)
      {
         // flush buffer
         upward_connection.flush_channel_packets(ffrq.channel_id, ffrq.priority);
         if ((MCS_Port) upward_connection != user)
         {
            // push packet to connection
            upward_connection.push_back((short) 0, pPkt);

            // send ffrq to connection
            upward_connection.pump_out();
         }
      }

      pPkt.release_reference();

      ffrq.release_reference();

      return 0;
   }

   // flow control set
   int flow_control_set(
   short CLP,
   int alert_buffer_size,
   int disconnect_buffer_size
   )
   {
      DumpMsg(getClass(), "flow_control_set: priority=" + CLP + ", alert_buffer_size=" + alert_buffer_size + ", " +
         "disconnect_buffer_size=" + disconnect_buffer_size);

      // if the domain is merging
      if (is_domain_merging())
      {
         // reject flow control set
         DumpMsg(getClass(), "flow_control_set rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build fsrq pdu
      MCS_Pdu_FSrq fsrq = new MCS_Pdu_FSrq();

      fsrq.add_reference();

      // fill pdu
      fsrq.priority = CLP;
      fsrq.yellow_alarm_buffer_size =
         alert_buffer_size;
      fsrq.red_alarm_buffer_size =
         disconnect_buffer_size;

      // send fsrq up
      if (upward_connection != null)
      {
         // allocate packet
         MCS_Data_Packet packet = new MCS_Data_Packet();
         packet.add_reference();
         packet.attach_domain_pdu(fsrq_chosen, fsrq);

         // push packet to connection
         upward_connection.push_back((short) 0, packet);

         // send fsrq out
         upward_connection.pump_out();

         // release packet
         packet.release_reference();
      }

      fsrq.release_reference();

      return 0;
   }

   // flow control alarm
   int flow_control_alarm(
   MCS_Connection connection,
   byte[] status_data
   )
   {
      // if the domain is merging
      if (is_domain_merging())
      {
         // reject flow control alarm
         DumpMsg(getClass(), "flow_control_alarm rejected : DOMAIN_MERGING");
         return MCS_ERROR_DOMAIN_MERGING;
      }

      // build user id list
      int[] user_list = new int[1];
      // Reports only this node, as a one-element list.
      user_list[0] = node_id;

      // provider call back
      if (provider != null)
      {
         provider.notify_flow_control_alarm(
            selector,
            node_id,
            (short)1, // number of nodes
            user_list,
            status_data
            );
      }

      return 0;
   }

   /**
    * status indexes domain_status_name, so only 0..3 are valid. Setting the current value again
    * logs nothing. cleanup_upward_connection and on_disconnect_indication write status directly
    * and bypass this log.
    */
   void set_domain_status(int status)
   {
      if (this.status != status)
      {
         DumpMsg(getClass(), "domain change status to " + domain_status_name[status]);
         this.status = status;
      }
   }

   boolean is_same_domain(int selector)
   {
      return (selector == this.selector);
   }

   /**
    * Every user request checks this and returns 21 while it is true. Losing the upward connection
    * sets status 1, so requests are refused from then on.
    */
   boolean is_domain_merging()
   {
      return (status == Domain_Merging);
   }

   boolean
      is_creating_upward_connection()
   {
      return creating_upward_connection;
   }

   void set_creating_upward_connection(boolean flag)
   {
      creating_upward_connection = flag;
   }

   void set_upward_connection(MCS_Connection upward_connection)
   {
      // A connection equal to the current one keeps its single reference. A different one or null
      // releases the old reference first. This does not change status.
      if (this.upward_connection == null
         || !this.upward_connection.equals(upward_connection)
         )
      {
         // release up connection
         if (this.upward_connection != null)
         {
            this.upward_connection.release_reference();
         }

         // assign to new one
         this.upward_connection = upward_connection;

         // add reference
         if (this.upward_connection != null)
         {
            this.upward_connection.add_reference();
         }
      }
   }

   MCS_Connection
      get_upward_connection()
   {
      return upward_connection;
   }

   /**
    * Status becomes 1 only when a connection was actually held.
    */
   void cleanup_upward_connection()
   {
      if (upward_connection != null)
      {
         upward_connection.release_reference();
         upward_connection = null;
         creating_upward_connection = false;
         status = Domain_Merging;
      }
   }

   int get_domain_selector()
   {
      return selector;
   }

   // on_disconnect_indication
   int on_disconnect_indication(
   MCS_Connection connection,
   short disconnect_reason
   )
   {
      // Only the current upward connection is acted on. Other connections only log.
      DumpMsg(getClass(), "on_disconnect_indication");
      if (connection == null)
      {
         DumpMsg(getClass(), "WARNING, invalid connection");
      }

      // flag the reason (not used further)
      disconnect_reason |= 0x40;

      // up connection disconnected
      if (connection != null
         && upward_connection == connection
         )
      {
         DumpMsg(getClass(), "Up connection disconnected...");

         upward_connection.release_reference();
         upward_connection = null;
         creating_upward_connection = false;
         status = Domain_Merging;
      }

      return 0;
   }


   // private interface
   int add_local_user(MCS_Local_User user)
   {
      // The list holds its own reference, which remove_local_user or cleanup_local_users releases.
      user.add_reference();
      this.local_user_list.addElement(user);
      return 0;
   }

   int remove_local_user(MCS_Local_User user)
   {
      if (user == null)
      {
         DumpMsg(getClass(), "WARNING, invalid value of user");
      }
      // find user in list
      for (int i = 0; i < local_user_list.size(); i++)
      {
         MCS_Local_User pUserInList = (MCS_Local_User)local_user_list.elementAt(i);
         // The match is by identity. The reference is released only when the user was found, so
         // removing twice releases once.
         if (pUserInList != null && pUserInList == user )
         {
            // remove it
            local_user_list.removeElement(user);
            // release user object
            user.release_reference();
            break;
         }
      }
      return 0;
   }

   MCS_Local_User
      get_local_user(int user_id)
   {
      // find user
      for (int i = 0; i < local_user_list.size(); i++)
      {
         MCS_Local_User pUserInList = (MCS_Local_User)local_user_list.elementAt(i);
         if (pUserInList.get_user_id() == user_id)
         {
            return pUserInList;
         }
      }
      return null;
   }

   void cleanup_local_users()
   {
      // Each user is taken out of the list, closed, and then its list reference is released.
      for (; !local_user_list.isEmpty(); )
      {
         // get value of first
         MCS_Local_User user = (MCS_Local_User)local_user_list.elementAt(0);
         // remove it from list
         local_user_list.removeElementAt(0);
         if (user != null)
         {
            user.close();

            // release user
            user.release_reference();
         }
      }
   }

   int add_channel(MCS_Channel channel)
   {
      DumpMsg(getClass(), "add_channel, channel id:" + channel.id);
      channel.add_reference();
      channel_map.addElement(channel);
      return 0;
   }

   int remove_channel(MCS_Channel channel)
   {
      // The reference is released only when the channel was still in the map, so a second call has
      // no effect.
      if (channel_map.removeElement(channel))
      {
         channel.release_reference();
      }
      return 0;
   }

   MCS_Channel
      get_channel(int channel_id)
   {
      for (int i = 0; i < channel_map.size(); i++)
      {
         MCS_Channel pChannelInList = (MCS_Channel)channel_map.elementAt(i);
         if (pChannelInList.id == channel_id)
         {
            return pChannelInList;
         }
      }
      return null;
   }

   void cleanup_channels()
   {
      for (; !channel_map.isEmpty(); )
      {
         // get first channel
         MCS_Channel channel = (MCS_Channel)channel_map.elementAt(0);
         // remove it from list
         channel_map.removeElementAt(0);

         if (channel != null)
         {
            channel.close();
            channel.release_reference();
         }
      }
      channel_map.removeAllElements();
   }


   void set_node_id(int id)
   {
      node_id = id;
   }

   // create a new user id
   int create_user_id()
   {
      // search a user id available in local list
      for (int i = 0; i < 4095; i++)
      {
         // current value
         int temp_user_id = next_user_index;
         // next value
         next_user_index++;
         // if value exceed the threshold
         if (next_user_index > 4095)
         {
            // reset value
            next_user_index = 1;
         }
         // translate temp value to user id
         temp_user_id = temp_user_id | node_id;

         // is_able_user_id
         MCS_Local_User user = get_local_user(temp_user_id);

         // if user is not found
         if (user == null)
         {
            // return user id
            return temp_user_id;
         }
      }

      // return 0 if no valid user id available
      DumpMsg(getClass(), "attach user failed - overflow.");
      // Reached only after all 4095 indexes, 1..4095, are in use for this node. next_user_index
      // keeps advancing between calls, so indexes rotate instead of reusing the lowest free one.
      return 0;
   }

   // get local node id
   int get_local_node_id()
   {
      return node_id;
   }

   /**
    * Ids with the upper 16 bits clear are treated as channel ids. For example 0x0000ABCD is a
    * channel and 0x00013005 is not.
    */
   boolean is_channel_id(int iID)
   {
      return 0 == (iID & 0xffff0000); // channel bits
   }

   /**
    * A user id carries node_id in the bits above the low 12 and the user index in the low 12. For
    * node_id 0x3000 and index 5 the id is 0x3005, and 0x3005 & 0xfffff000 gives 0x3000, so it
    * counts as local.
    */
   boolean is_local_user(int user_id)
   {
      return (user_id & (0xfffff000)) == node_id;
   }

   // handle domain pdu
   int handle_domain_pdu(
   MCS_Connection connection,
   MCS_Pdu_Domain domain_pdu
   )
   {
      DumpMsg(getClass(), "handle_domain_pdu, choice:" + domain_pdu.choice);
      if (domain_pdu == null
         || domain_pdu.pdu == null
         )
      {
         return MCS_ERROR_INVALID_PARAMETER;
      }

      // handle different pdu according to choice
      switch (domain_pdu.choice)
      {
         // The incoming choice selects the handler. Any other choice, or a missing PDU, returns 8.
         case dnin_chosen:
            return handle_dnin(connection, (MCS_Pdu_DNrq)domain_pdu.pdu);

         case cjcf_chosen:
            return handle_cjcf(connection, (MCS_Pdu_CJcf)domain_pdu.pdu);

         case sdin_chosen:
            return handle_sdin(connection, (MCS_Pdu_SDrq)domain_pdu.pdu,false);

         case kscf_chosen:
            return handle_kscf(connection, (MCS_Pdu_KScf)domain_pdu.pdu);

         case kcin_chosen:
            return handle_kcin(connection, (MCS_Pdu_KSFrq)domain_pdu.pdu);

         case kcain_chosen:
            return handle_kcain(connection, (MCS_Pdu_KCArq)domain_pdu.pdu);

         case krcf_chosen:
            return handle_krcf(connection, (MCS_Pdu_KSrq)domain_pdu.pdu);

         case ffrq_chosen:
            return handle_ffrq(connection, (MCS_Pdu_FFrq)domain_pdu.pdu);

         case fain_chosen:
            return handle_fain(connection, (MCS_Pdu_FAin)domain_pdu.pdu);

         // 62 and 63 share the extended handler. 68 and 70 are the version-2 forms of 27 and
         // 62/63.
         case sdrqex_chosen:
         case sdinex_chosen:
            return handle_sdin_ex(connection, (MCS_Pdu_SDrq_Ex)domain_pdu.pdu, false);

         case sdinpki_chosen:
            return handle_sdin(connection, (MCS_Pdu_SDrq)domain_pdu.pdu,true);

         case sdinexpki_chosen:
            return handle_sdin_ex(connection, (MCS_Pdu_SDrq_Ex)domain_pdu.pdu, true);

         case kscfex_chosen:
            return handle_kscfex(connection, (MCS_Pdu_KScfEx)domain_pdu.pdu);

         case krcfex_chosen:
            return handle_krcfex(connection, (MCS_Pdu_KSrqEx)domain_pdu.pdu);

         // token confirms and the give indication go to the user they name; a please indication
         // goes to the local users holding the token
         case tgcf_chosen:
         case ticf_chosen:
         case tvcf_chosen:
         case trcf_chosen:
            return handle_token_pdu(domain_pdu, ((MCS_Pdu_TGcf)domain_pdu.pdu).initiator, (short) 0);

         case tvin_chosen:
            return handle_token_pdu(domain_pdu, ((MCS_Pdu_TVrq)domain_pdu.pdu).recipient, (short) 0);

         case tpin_chosen:
            return handle_token_pdu(domain_pdu, 0, ((MCS_Pdu_TGrq)domain_pdu.pdu).token_id);

         case ttcf_chosen:
            return handle_token_pdu(domain_pdu, ((MCS_Pdu_TTcf)domain_pdu.pdu).initiator, (short) 0);

         default:
            DumpMsg(getClass(), "handle_domain_pdu - not handled pdu type :" + domain_pdu.choice);
      }
      return 8;
   }

   //
   // pdu handlers
   int handle_dnin(
   MCS_Port port,
   MCS_Pdu_DNrq pdu
   )
   {
      DumpMsg(getClass(), "handle_dnin");

      // allocate packet
      MCS_Data_Packet packet = new MCS_Data_Packet();
      if (packet == null)
      {
         DumpMsg(getClass(), "handle_dnin, failed to alloc memory for packet");
      }

      // add reference
      packet.add_reference();

      // Sent to every local user except the port it arrived on.
      packet.attach_domain_pdu(dnin_chosen, pdu);

      // broadcast to all local users except the source port
      dispatch_to_local_users(packet, port);

      packet.release_reference();

      return 0;
   }

   int handle_token_pdu(MCS_Pdu_Domain domain_pdu, int user_id, short token_id)
   {
      MCS_Data_Packet packet = new MCS_Data_Packet();
      packet.add_reference();
      packet.attach_domain_pdu(domain_pdu.choice, domain_pdu.pdu);
      for (int i = 0; i < local_user_list.size(); i++)
      {
         MCS_Local_User user = (MCS_Local_User)local_user_list.elementAt(i);
         if (user.get_user_id() == user_id || (user_id == 0 && user.holding_token_list.contains(Short.valueOf(token_id))))
         {
            user.push_back((short) 0, packet);
            user.pump_out();
         }
      }
      packet.release_reference();
      return 0;
   }

   int handle_cjcf(
   MCS_Port port,
   MCS_Pdu_CJcf pdu
   )
   {
      DumpMsg(getClass(), "handle_cjcf");
      MCS_Channel pChannel;

      // pdu.requested names the channel. A failed join closes and drops the channel created by
      // channel_join_request.
      pChannel = get_channel(pdu.requested);

      if (pChannel != null)
      {
         // call the channel to add to ChannelList
         pChannel.confirm(pdu.result, null);

         // if join failed
         if (pdu.result != 0)
         {
            pChannel.close();
            remove_channel(pChannel);
         }
      }

      return 0;
   }

   int handle_sdin(
   MCS_Port port,
   MCS_Pdu_SDrq pdu,
   boolean isVersion2
   )
   {
      DumpMsg(getClass(), "handle_sdin");
      if (pdu == null)
      {
         DumpMsg(getClass(), "null value of sdin packet");
      }
      // allocate packet
      MCS_Data_Packet packet = new MCS_Data_Packet();

      // add reference
      packet.add_reference();

      // Re-attached under the same choice it arrived with, 68 or 27.
      if (isVersion2)
         packet.attach_domain_pdu(sdinpki_chosen, pdu);
      else
         packet.attach_domain_pdu(sdin_chosen, pdu);

      // if is for channel dispatch
      if (is_channel_id(pdu.channel_id))
      {
         DumpMsg(getClass(), "channel id channelid=" + pdu.channel_id);
         // get channel
         MCS_Channel channel = get_channel(pdu.channel_id);
         // if channel is found
         if (channel != null)
         {
            // dispatch packet to local joined ports
            channel.dispatch_to_joined(pdu.priority, packet);
         }
         else
         {
            DumpMsg(getClass(), "ERROR couldn't get channel");
         }
      }
      else    // for individual user channel
      {
         // Ids outside the channel range reach a port only when they belong to a local user. Other
         // ids are logged and dropped.
         DumpMsg(getClass(), "port dispatch packet channelid=" + pdu.channel_id);
         // get dispatch port
         MCS_Port dispatch_port = get_sub_user_port(pdu.channel_id);
         // if dispatch port found
         if (dispatch_port != null)
         {
            DumpMsg(getClass(), "push data");
            // push packet
            dispatch_port.push_back(pdu.priority, packet);
            // trigger port out
            dispatch_port.pump_out();
         }
         else
         {
            DumpMsg(getClass(), "ERROR couldn't get the dispatch port");
         }
      }
      packet.release_reference();
      return 0;
   }

   int handle_sdin_ex(
   MCS_Port port,
   MCS_Pdu_SDrq_Ex pdu,
   boolean isVersion2
   )
   {
      // allocate packet
      MCS_Data_Packet packet = new MCS_Data_Packet();
      packet.add_reference();

      // Re-attached as 70 when it arrived as 70, otherwise as 63.
      if (isVersion2)
         packet.attach_domain_pdu(sdinexpki_chosen, pdu);
      else
         packet.attach_domain_pdu(sdinex_chosen, pdu);

      // if is dispatch to channel
      if (is_channel_id(pdu.channel_id))
      {
         // get channel
         MCS_Channel channel = get_channel(pdu.channel_id);
         if (channel != null)
         {
            // dispatch packet to local joined ports
            channel.dispatch_to_joined(pdu.priority, packet);
         }
      }
      else	// channel is for sub tree
      {
         // get dispatch port
         MCS_Port dispatch_port = get_sub_user_port(pdu.channel_id);
         if (dispatch_port != null)
         {
            // push packet
            dispatch_port.push_back(pdu.priority, packet);
            // trigger port out
            dispatch_port.pump_out();
         }
      }

      packet.release_reference();

      return 0;
   }

   int handle_kscf(
   MCS_Port port,
   MCS_Pdu_KScf pdu
   )
   {
      MCS_Cache cache = get_cache(pdu.cache_handle);
      if (cache == null)
      {
         DumpMsg(getClass(), "handle_kscf warning: cache " + pdu.cache_handle + " not exist");
         return 0;
      }
      // The reference keeps the cache alive through remove_cache until handle_kscf has finished.
      cache.add_reference();

      cache.handle_kscf(pdu);

      // remove cache
      remove_cache(cache);

      cache.release_reference();

      // The connection's queued segments for this handle are cleared after the local cache is
      // gone.
      if (upward_connection != null)
      {
         upward_connection.clear_cache(pdu.cache_handle);
      }

      return 0;
   }


   int handle_kcin(
   MCS_Port port,
   MCS_Pdu_KSFrq pdu
   )
   {
      // get waiting cache first
      MCS_Cache cache = get_cache(pdu.cache_handle);
      if (cache != null)
      {
         cache.add_reference();

         cache.handle_kcin();

         remove_cache(cache);

         cache.release_reference();
      }

      return 0;
   }

   int handle_kcain(
   MCS_Port port,
   MCS_Pdu_KCArq pdu
   )
   {
      // cache vector for removing unfragmented cache by group id
      Vector cache_vector = new Vector();
      // Matching caches are collected first, then each is notified and removed, so the map is not
      // changed while it is being indexed.
      for (int i=0; i<m_cache_map.size(); i++)
      {
         // get cache to remove
         MCS_Cache cache = (MCS_Cache)m_cache_map.elementAt(i);
         // if group id is same
         if (cache.get_group_id() == pdu.group_id)
         {
            cache_vector.addElement(cache);
         }
      }
      for (; !cache_vector.isEmpty(); )
      {
         // get value of first
         MCS_Cache cache = (MCS_Cache)cache_vector.elementAt(0);
         // remove this cache
         cache_vector.removeElementAt(0);

         cache.add_reference();

         cache.handle_kcin();

         remove_cache(cache);

         cache.release_reference();
      }
      return 0;
   }

   int handle_krcf(
   MCS_Port port,
   MCS_Pdu_KSrq pdu
   )
   {
      DumpMsg(getClass(), "handle_krcf");
      if (pdu == null)
      {
         DumpMsg(getClass(), "WARNING Invalid krcf");
      }
      // add reference to the cache
      MCS_Cache cache = get_cache(pdu.cache_handle);
      if (cache == null)
      {
         DumpMsg(getClass(), "handle_krcf warning: cache " + pdu.cache_handle + " not exist");
         return 0;
      }
      cache.add_reference();

      cache.handle_krcf(pdu);

      if (pdu.reserved != 0
         || (pdu.segmentation & 0x40) == 64
         )
      {
         remove_cache(cache);
      }

      cache.release_reference();

      return 0;
   }

   int handle_fain(
   MCS_Port port,
   MCS_Pdu_FAin pdu
   )
   {
      // provider call back
      if (provider != null)
      {
         provider.notify_flow_control_alarm(
            selector,
            pdu.initiator_node,
            pdu.number_of_nodes,
            pdu.node_list,
            pdu.status
            );
      }

      return 0;
   }

   int handle_ffrq(
   MCS_Port port,
   MCS_Pdu_FFrq pdu
   )
   {
      // the local ports joined to the channel drop what they hold for it
      MCS_Channel channel = get_channel(pdu.channel_id);
      if (channel != null)
      {
         MCS_Data_Packet pPkt = new MCS_Data_Packet();
         pPkt.add_reference();
         pPkt.attach_domain_pdu(ffrq_chosen, pdu);
         channel.dispatch_to_joined((short) 0, pPkt, port);
         pPkt.release_reference();
      }
      return 0;
   }

   //
   // dispatch to subtree local users
   int dispatch_to_local_users(
      MCS_Data_Packet packet,
      MCS_Port port
      )
   {
      // dispatch packet to other local users
      for (int index = 0; index < local_user_list.size(); index++)
      {
         // get user
         MCS_Local_User user = (MCS_Local_User)local_user_list.elementAt(index);
         // Always priority 0. The source port is skipped by identity.
         if (user != null && user != port)
         {
            user.push_back((short) 0, packet);
            user.pump_out();
         }
      }

      return 0;
   }

   // get user port
   MCS_Port
      get_sub_user_port(int user_id)
   {
      // if is local user
      if (is_local_user(user_id))
      {
         // get local user
         MCS_Local_User user = get_local_user(user_id);
         if (user != null)
         {
            // return user
            return user;
         }
      }

      // if not found
      return null;
   }

   // create cache
   MCS_Cache create_cache(int cache_handle)
   {
      MCS_Cache cache = new MCS_Cache(cache_handle);
      if (cache == null)
      {
         DumpMsg(getClass(), "ERROR Failed to alloc cache");
      }
      // The map holds the only reference added here. Callers check get_cache first, because
      // get_cache returns the first match and would hide a second cache with the same handle.
      cache.add_reference();
      m_cache_map.addElement(cache);
      return cache;
   }

   // remove cache
   void remove_cache(MCS_Cache cache)
   {
      if (cache == null)
      {
         DumpMsg(getClass(), "ERROR Invalid cache object");
         return;
      }

      // The reference is released only when the cache was still in the map, so a second call has
      // no effect.
      if (m_cache_map.removeElement(cache))
      {
         cache.release_reference();
      }
   }

   // get cache
   MCS_Cache
      get_cache(int cache_handle)
   {
      // search cache in cache map
      for (int index = 0; index < m_cache_map.size(); index++)
      {
         MCS_Cache cache = (MCS_Cache)m_cache_map.elementAt(index);
         // if cache is match
         if (cache != null
            && cache_handle == cache.get_cache_handle()
            )
         {
            return cache;
         }
      }

      // if not found
      return null;
   }

   // remove all caches
   void remove_all_caches()
   {
      // cleanup caches
      for (; !m_cache_map.isEmpty(); )
      {
         // get value of first
         MCS_Cache cache = (MCS_Cache)m_cache_map.elementAt(0);
         // remove this cache
         m_cache_map.remove(0);
         if (cache != null)
         {
            // release cache
            cache.release_reference();
         }
      }
      // Only the map references are released. Nothing is sent upward.
      m_cache_map.removeAllElements();
   }

   // clean unfragmented cache
   void clean_caches(MCS_Port user)
   {
      // The index advances only when a cache is kept, because a removal shifts the next cache into
      // slot i.
      for (int i=0; i<m_cache_map.size();)
      {
         MCS_Cache cache = (MCS_Cache)m_cache_map.elementAt(i);

         // if the port was removed from the cache
         if (cache != null
            && cache.remove_port(user)
            )
         {
            // clean upper cache
            if (upward_connection != null
               && upward_connection != user
               )
            {
               // kcrq
               MCS_Pdu_KSFrq kcrq = new MCS_Pdu_KSFrq();
               kcrq.add_reference();
               kcrq.cache_handle = cache.get_cache_handle();
               MCS_Data_Packet pPkt = new MCS_Data_Packet();
               if (pPkt != null)
               {
                  pPkt.add_reference();
                  pPkt.attach_domain_pdu(kcrq_chosen, kcrq);

                  // The clear for the upper node goes at priority 3, and never back to the port
                  // being cleaned.
                  upward_connection.push_back((short) 3, pPkt);
                  upward_connection.pump_out();
                  pPkt.release_reference();
                  kcrq.release_reference();
               }
            }
            remove_cache(cache);
         }
         else
         {
            i++;
         }
      }
   }

   // PKI functions
   public void set_pki_conference_key(byte[] key)
   {
      // Stores the given array as passed. From then on the flag stays set, and cache_set_request
      // skips the AES step.
      m_conf_key = key;
      m_PKI_conf_flag = true;
   }
   public boolean is_pki_conference()
   {
      return m_PKI_conf_flag;
   }
   byte[] encrypt(byte[] input, int off, int len, boolean isSNC)
   {
      // The null test comes before input.length is read, so a null input returns null. Zero length
      // or an out-of-range offset also return null.
      if (len == 0 || input == null || input.length < len+off || off < 0)
         return null;

      byte[] result = null;
      // A slice is copied only when the range is not the whole array. For example, off 2 and len 5
      // on 10 bytes copies 5 bytes, while off 0 and len 10 passes the array itself.
      if (input.length > len || off > 0)
      {
         byte[] inBuf = new byte[len];
         System.arraycopy(input, off, inBuf, 0, len);
         result = cmcrypto.EncryptDataEx(inBuf, m_conf_key, isSNC);
         inBuf = null;
      }
      else
         result = cmcrypto.EncryptDataEx(input, m_conf_key, isSNC);
      return result;
   }
   byte[] decrypt(byte[] input, int off, int len, boolean isSNC)
   {
      // Same rules as encrypt: null for zero length, null input or an out-of-range offset, and a
      // copied slice unless the range covers the whole array.
      if (len == 0 || input == null || input.length < len+off || off < 0)
         return null;

      byte[] result = null;
      if (input.length > len || off > 0)
      {
         byte[] inBuf = new byte[len];
         System.arraycopy(input, off, inBuf, 0, len);
         result = cmcrypto.DecryptDataEx(inBuf, m_conf_key, isSNC);
         inBuf = null;
      }
      else
         result = cmcrypto.DecryptDataEx(input, m_conf_key, isSNC);
      return result;
   }
}
