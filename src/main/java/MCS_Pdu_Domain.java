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


	boolean encode(CByteStream stream) {
		stream.writeShort( choice );
		return pdu.encode(stream);
	}


	boolean decode( CByteStream stream) {
		return false;
	}


	boolean decode( CByteStream stream, T120_Data_Packet ref_data_packet) {
		choice = stream.readShort();
		DumpMsg(getClass(),"decode, choice:" + choice);
		switch( choice ){		
			case 14:
				DumpMsg(getClass(),"Decode, dnin_chosen");
				pdu = new MCS_Pdu_DNrq();
				break;
			case 16:
				pdu = new MCS_Pdu_CJcf();
				break;
			case 27:
				{
				DumpMsg(getClass(),"decode, sdin_chosen");
				pdu = new MCS_Pdu_SDrq();
				((MCS_Pdu_SDrq)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case 31:
			case 33:
			case 37:
			case 41:
				pdu = new MCS_Pdu_TGcf();
				break;
			case 35:
				pdu = new MCS_Pdu_TVrq();
				break;
			case 39:
				pdu = new MCS_Pdu_TGrq();
				break;
			case 43:
				pdu = new MCS_Pdu_TTcf();
				break;
			case 46:
				pdu = new MCS_Pdu_KScf();
				break;
			case 49:
				pdu = new MCS_Pdu_KSFrq();
				break;
			case 50:
				pdu = new MCS_Pdu_KCArq();
				break;
			case 53:
				{
				pdu = new MCS_Pdu_KSrq();
				pdu.attach_ref_data_packet(ref_data_packet);
				break;
			}
			case 56:
				pdu = new MCS_Pdu_FSrq();
				break;
			case 57:
				pdu = new MCS_Pdu_FFrq();
				break;
			case 58:
				pdu = new MCS_Pdu_FAin();
				break;
			case 62:
			case 63:
				{
				DumpMsg(getClass(),"decode, sdinex_chosen");
				pdu = new MCS_Pdu_SDrq_Ex();
				((MCS_Pdu_SDrq_Ex)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case 67:
			case 68:
				{
				pdu = new MCS_Pdu_SDrq();
				((MCS_Pdu_SDrq)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case 69:
			case 70:
				{
				pdu = new MCS_Pdu_SDrq_Ex();
				((MCS_Pdu_SDrq_Ex)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case 71:
			case 74:
				{
				pdu = new MCS_Pdu_KSrqEx();
				((MCS_Pdu_KSrqEx)pdu).attach_ref_data_packet(ref_data_packet);
				break;
			}
			case 72:
				pdu = new MCS_Pdu_KScfEx();
				break;
			case 73:
				pdu = new MCS_Pdu_KRrqEx();
				break;
			default:
				DumpMsg(getClass(),"not recognized pdu type:" + choice);
				return false;
		}
		pdu.add_reference();
		return pdu.decode(stream);
	}

	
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
