/**
 * Wraps one domain PDU behind a short choice tag. encode writes the tag and then delegates to the
 * body. The two-argument decode reads the tag and builds the matching body class. For send-data
 * and send-key tags it also hands that body the received data packet, takes a reference and lets
 * the body decode the rest. attach_pdu installs a sender's body instead, and calc_encode_buf_size
 * adds the 2-byte tag to the body's estimate.
 */
public class MCS_Pdu_Domain extends T120_Object implements ARMMacro{

	/* Attributes */
	short	choice;
	MCS_Pdu	pdu;

   	MCS_Pdu_Domain (){
		choice = 0;
		pdu = null;
	}

	
	void on_t120_object_destroy(){
		if ( pdu != null ) {
			pdu.release_reference();
			pdu = null;
		}
	}


	/**
	 * pdu must already be set, by attach_pdu or decode.
	 */
	boolean encode(CByteStream stream) {
		stream.writeShort( choice );
		return pdu.encode(stream);
	}


	/**
	 * Always returns false; only the two-argument form builds a body.
	 */
	boolean decode( CByteStream stream) {
		return false;
	}


	boolean decode( CByteStream stream, T120_Data_Packet ref_data_packet) {
		choice = stream.readShort();
		DumpMsg(getClass(),"decode, choice:" + choice);
		// Several tags share one class; for example, tgcf, ticf, tvcf and trcf all build
		// MCS_Pdu_TGcf. The tag stays in choice, so encode writes back the one that was read.
		switch( choice ){		
			case dnin_chosen:
				DumpMsg(getClass(),"Decode, dnin_chosen");
				pdu = new MCS_Pdu_DNrq();
				break;
			case cjcf_chosen:
				pdu = new MCS_Pdu_CJcf();
				break;
			case sdin_chosen:
				{
				DumpMsg(getClass(),"decode, sdin_chosen");
				pdu = new MCS_Pdu_SDrq();
				((MCS_Pdu_SDrq)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case tgcf_chosen:
			case ticf_chosen:
			case tvcf_chosen:
			case trcf_chosen:
				pdu = new MCS_Pdu_TGcf();
				break;
			case tvin_chosen:
				pdu = new MCS_Pdu_TVrq();
				break;
			case tpin_chosen:
				pdu = new MCS_Pdu_TGrq();
				break;
			case ttcf_chosen:
				pdu = new MCS_Pdu_TTcf();
				break;
			case kscf_chosen:
				pdu = new MCS_Pdu_KScf();
				break;
			case kcin_chosen:
				pdu = new MCS_Pdu_KSFrq();
				break;
			case kcain_chosen:
				pdu = new MCS_Pdu_KCArq();
				break;
			case krcf_chosen:
				{
				pdu = new MCS_Pdu_KSrq();
				pdu.attach_ref_data_packet(ref_data_packet);
				break;
			}
			case fsrq_chosen:
				pdu = new MCS_Pdu_FSrq();
				break;
			case ffrq_chosen:
				pdu = new MCS_Pdu_FFrq();
				break;
			case fain_chosen:
				pdu = new MCS_Pdu_FAin();
				break;
			case sdrqex_chosen:
			case sdinex_chosen:
				{
				DumpMsg(getClass(),"decode, sdinex_chosen");
				pdu = new MCS_Pdu_SDrq_Ex();
				((MCS_Pdu_SDrq_Ex)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case sdrqpki_chosen:
			case sdinpki_chosen:
				{
				pdu = new MCS_Pdu_SDrq();
				((MCS_Pdu_SDrq)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case sdrqexpki_chosen:
			case sdinexpki_chosen:
				{
				pdu = new MCS_Pdu_SDrq_Ex();
				((MCS_Pdu_SDrq_Ex)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case ksrqex_chosen:
			case krcfex_chosen:
				{
				pdu = new MCS_Pdu_KSrqEx();
				((MCS_Pdu_KSrqEx)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case kscfex_chosen:
				pdu = new MCS_Pdu_KScfEx();
				break;
			case krrqex_chosen:
				pdu = new MCS_Pdu_KRrqEx();
				break;
			// An unknown tag returns false, with pdu unchanged and no reference taken.
			default:
				DumpMsg(getClass(),"not recognized pdu type:" + choice);
				return false;
		}
		// The reference is taken before decoding, so a body that fails to decode is still held and
		// released on destroy.
		pdu.add_reference();
		return pdu.decode(stream);
	}

	
	/**
	 * Releases any current body first, then takes a reference on the new one, which must be
	 * non-null.
	 */
	void attach_pdu( short choice, MCS_Pdu pdu){
		if ( this.pdu != null ) {
			this.pdu.release_reference();
			this.pdu = null;
		}
		this.pdu = pdu;
		this.choice = choice;
		this.pdu.add_reference();
	}


	short calc_encode_buf_size() {
		return((short)(2 + pdu.calc_encode_buf_size()));
	}
}
