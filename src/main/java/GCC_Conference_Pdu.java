/**
 * Wraps one GCC conference message made of a conference ID, a short choice tag and a body PDU
 * picked by that tag. encode writes the ID and the tag, then has the body write itself. decode
 * reads the ID and the tag, creates the matching body class, takes a reference on it and lets it
 * read the rest of the stream. attach_pdu swaps in a body for sending and releases any previous
 * one, and calc_encode_buf_size adds the header size to the body's size.
 */
public class GCC_Conference_Pdu extends GCC_Pdu implements ARMMacro{

	/**
	 * These are choice tags for the body. decode also accepts tags not declared here, some by
	 * inherited names and some as bare numbers.
	 */
	public static final int conf_term_rq_chosen = 1;
	public static final int conf_term_rs_chosen = 2;
	public static final int conf_term_in_chosen = 3;
	public static final int conf_lock_rq_chosen = 5;
	public static final int conf_lock_report_in_chosen = 6;
	public static final int conf_eject_user_rq_chosen = 7;
	public static final int conf_eject_user_rs_chosen = 9;
	public static final int conf_eject_user_in_chosen = 10;
	public static final int conf_host_assign_rq_chosen = 11;
	public static final int conf_host_assign_rs_chosen = 12;
	public static final int conf_host_change_in_chosen = 13;
	public static final int conf_presentor_assign_rq_chosen = 14;
	public static final int conf_presentor_assign_rs_chosen = 15;
	public static final int conf_presentor_change_in_chosen = 16;
	public static final int conf_roster_update_rq_chosen = 17;
	public static final int conf_roster_update_in_chosen = 18;
	public static final int conf_msg_in_chosen = 19;
	public static final int sess_create_rq_chosen = 20;
	public static final int sess_create_rs_chosen = 21;
	public static final int sess_create_in_chosen = 22;
	public static final int sess_close_rq_chosen = 23;
	public static final int sess_close_rs_chosen = 24;
	public static final int sess_close_in_chosen = 25;
	public static final int app_roster_update_rq_chosen = 26;
	public static final int app_roster_update_in_chosen = 27;
	public static final int app_roster_update_rs_chosen = 28;
	public static final int reg_rsc_set_rq = 29;
	public static final int reg_rsc_set_in = 30;
	public static final int reg_handle_alloc_rq = 31;
	public static final int reg_handle_alloc_rs = 32;
	public static final int conf_action_rq_chosen = 63;


	/**
	 * pdu stays null until decode or attach_pdu sets it, so encode and calc_encode_buf_size need
	 * one of those calls first.
	 */
	int conference_id = 0;
	int choice = 0;
	GCC_Pdu pdu = null;

	GCC_Conference_Pdu()
	{
	}

	/**
	 * The field order must mirror decode: the int conference ID, then the short choice, then the
	 * body's own encoding. The method returns true once the body has written itself.
	 */
	boolean encode(CByteStream bufStream)
	{
		bufStream.writeInt(conference_id);
		bufStream.writeShort((short)choice);
		pdu.encode(bufStream);
		return true;
	}

	boolean decode(CByteStream bufStream)
	{
		conference_id = bufStream.readInt();
		choice =  bufStream.readShort();
		log.trace("GCC_Conference_Pdu :::decode "+ " choice="+choice, 0);
		// Each tag creates a fresh body instance, and several tags share a class. For example,
		// presentor assign tags 14 to 16 reuse the host assign classes, and reg_rsc_set_in reuses
		// the set request class.
		switch (choice) {
		case conf_term_rq_chosen :
			pdu = new GCC_Pdu_CTrq();
			break;
		case conf_term_rs_chosen :
			pdu = new GCC_Pdu_CTrs();
			break;
		case conf_term_in_chosen :
			pdu = new GCC_Pdu_CTin();
			break;
		case conf_lock_rq_chosen :
			pdu = new GCC_Pdu_CLrq();
			break;
		case conf_lock_report_in_chosen :
			pdu = new GCC_Pdu_CLin();
			break;
	    case conf_eject_user_rq_chosen:
			pdu = new GCC_Pdu_CEUrq();
			break;
		case conf_eject_user_rs_chosen :
			pdu = new GCC_Pdu_CEUrs();
			break;
		case conf_eject_user_in_chosen :
			pdu = new GCC_Pdu_CEUin();
			break;
		case conf_host_assign_rq_chosen :
			pdu = new GCC_Pdu_CHArq();
			break;
		case conf_host_assign_rs_chosen :
			pdu = new GCC_Pdu_CHArs();
			break;
		case conf_host_change_in_chosen :
			pdu = new GCC_Pdu_CHAin();
			break;
		case conf_presentor_assign_rq_chosen :
			pdu = new GCC_Pdu_CHArq();
			break;
		case conf_presentor_assign_rs_chosen :
			pdu = new GCC_Pdu_CHArs();
			break;
		case conf_presentor_change_in_chosen :
			pdu = new GCC_Pdu_CHAin();
			break;
		case conf_roster_update_rq_chosen :
			pdu = new GCC_Pdu_CRUrq();
			break;
		case conf_roster_update_in_chosen :
			pdu = new GCC_Pdu_CRUin();
			break;
		case conf_msg_in_chosen :
			pdu = new GCC_Pdu_CMin();
			break;
		case sess_create_rq_chosen :
			pdu = new GCC_Pdu_SCRrq();
			break;
		case sess_create_rs_chosen :
			pdu = new GCC_Pdu_SCRrs();
			break;
		case sess_create_in_chosen :
			pdu = new GCC_Pdu_SCRin();
			break;
		case sess_close_rq_chosen :
			pdu = new GCC_Pdu_SCLrq();
			break;
		case sess_close_rs_chosen :
			pdu = new GCC_Pdu_SCLrs();
			break;
		case sess_close_in_chosen :
			pdu = new GCC_Pdu_SCLin();
			break;
		case app_roster_update_rq_chosen :
			pdu = new GCC_Pdu_ARUrq();
			break;
		case app_roster_update_in_chosen :
			pdu = new GCC_Pdu_ARUin();
			break;
		case app_roster_update_rs_chosen :
			pdu = new GCC_Pdu_ARUrs();
			break;
		case reg_rsc_set_rq:
			pdu = new GCC_Pdu_RRSrq();
			break;
		case reg_rsc_set_in:
			pdu = new GCC_Pdu_RRSrq();
			break;
		case reg_handle_alloc_rq:
			pdu = new GCC_Pdu_RRHrq();
			break;
		case reg_handle_alloc_rs:
			pdu = new GCC_Pdu_RRHrs();
      break;
    case conf_action_rq_chosen:
      pdu = new GCC_Pdu_CArq();
      break;	
    // The app up and down choices share one body class, and so do the two name-handle choices.
    case 35:
    	pdu = new GCC_Pdu_Lic();
    	break;
    case conf_appup_chosen:
    	pdu = new GCC_Pdu_APP();
    	break;
    case conf_appdown_chosen:
    	pdu = new GCC_Pdu_APP();
    	break;
    case 38:
    	pdu = new GCC_Pdu_Lic2();
    	break;
        case conf_roster_update2_rq_chosen:
            pdu = new GCC_Pdu_CRUrq2();
            break;
        case conf_roster_update2_in_chosen:
            pdu = new GCC_Pdu_CRUin2();
            break;
        case query_conf_key_rq_chosen:
            pdu = new GCC_Pdu_QCKrq();
            break;
        case query_conf_key_rs_chosen:
            pdu = new GCC_Pdu_QCKrs();
            break;
        
        case 45:
            pdu = new GCC_Pdu_LICrq();
            break;
        
        case 46:
            pdu = new GCC_Pdu_LICrs();
            break;
        
        case reg_namehandle_alloc_rq:
            pdu = new GCC_Pdu_RRNHrq();
            break;
        
        case reg_namehandle_alloc_rs:
            pdu = new GCC_Pdu_RRNHrq();
            break;
        
		// An unknown tag returns false before any body is created, and pdu keeps whatever it held
		// before.
		default:
			return false;
		}
		
		// The reference is taken before decoding, so this wrapper holds the body even when the
		// body's decode returns false.
		pdu.add_reference();
		return pdu.decode(bufStream);
	}

	/**
	 * Any current body is released and dropped before the new one is stored. The new body then
	 * gets its own reference, so this wrapper holds it independently of the caller's reference.
	 */
	void attach_pdu(int new_choice, GCC_Pdu pdu)
	{
		if ( this.pdu != null ) {
			this.pdu.release_reference();
			this.pdu = null;
		}
		
		this.pdu = pdu;
		this.choice = new_choice;
		this.pdu.add_reference();      
	}

	short calc_encode_buf_size()

	{

	  // The 6 covers the int conference ID and the short choice that encode writes; for example, a
	  // 10-byte body gives 16. The sum is cast to short.
	  return (short)(6 + pdu.calc_encode_buf_size());

	}

    /**
     * Traces the message, prefixed with the runtime class name.
     */
    public void DumpMsg(String msg)
    {
        log.trace("["+this.getClass().getName()+"] "+msg, 1);
    }
};
