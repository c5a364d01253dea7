/**
 * Carries one MCS domain PDU inside a T120 data packet and produces its wire bytes on demand.
 * attach_domain_pdu installs a new PDU and clears the encoded flag. get_packet_length then calls
 * encode lazily, so the first length query builds the buffer. Send-data and send-key choices whose
 * PDU already holds a referenced data packet get no buffer; their length comes from that inner
 * packet. Every other PDU is written into a fresh CTpPdu buffer, and its size is recorded on both
 * that buffer and this packet.
 */
public class MCS_Data_Packet extends T120_Data_Packet implements ARMMacro{
	
	MCS_Pdu_Domain ref_domain_pdu;
	boolean encoded;
	
	public int priority;
	
	MCS_Data_Packet(){
		ref_domain_pdu = null;
		encoded = false;
		priority = 0;
	}
	
	
	void on_t120_object_destroy(){
		// Frees the encoded buffer held by the inner PDU before dropping this packet's reference
		// to the wrapper.
		if ( ref_domain_pdu !=null ) {
			if (ref_domain_pdu.pdu.pdu != null)
				ref_domain_pdu.pdu.pdu.release_buffer();
			ref_domain_pdu.release_reference();
			ref_domain_pdu = null;
		}
	}
	
	int get_packet_length(){
		/* Encode the pdu information. */
		if (!encoded) encode();
		if ( ref_domain_pdu == null || ref_domain_pdu.pdu == null)
			return super.get_packet_length();
		
		// Choices that point at a separate data packet report that packet's length; when the
		// pointer is null, control breaks out and the length set by encode is used.
		switch ( ref_domain_pdu.choice ) {
		case sdrq_chosen:
		case sdin_chosen:
		case sdrqpki_chosen:
		case sdinpki_chosen:
		case sdrq2_chosen:
			MCS_Pdu_SDrq pSendData = (MCS_Pdu_SDrq)ref_domain_pdu.pdu;
			if ( pSendData.ref_data_packet != null )
				return pSendData.ref_data_packet.get_packet_length();
			break;
		case ksrq_chosen:
		case krcf_chosen:
		case ksrq2_chosen:
			MCS_Pdu_KSrq pSendKey = (MCS_Pdu_KSrq)ref_domain_pdu.pdu;
			if ( pSendKey.ref_data_packet != null )
				return pSendKey.ref_data_packet.get_packet_length();
			break;
		case sdrqex_chosen:
		case sdinex_chosen:
		case sdrqexpki_chosen:
		case sdinexpki_chosen:
			MCS_Pdu_SDrq_Ex pExSendData = (MCS_Pdu_SDrq_Ex)ref_domain_pdu.pdu;
			if ( pExSendData.ref_data_packet != null )
				return pExSendData.ref_data_packet.get_packet_length();
			break;
		case ksrqex_chosen:
		case krcfex_chosen:
			MCS_Pdu_KSrqEx pExSendKey = (MCS_Pdu_KSrqEx)ref_domain_pdu.pdu;
			if ( pExSendKey.ref_data_packet != null )
				return pExSendKey.ref_data_packet.get_packet_length();
			break;
		case sdrqflv_chosen:
			MCS_Pdu_SDrq_Flv pFlowData = (MCS_Pdu_SDrq_Flv)ref_domain_pdu.pdu;
			if ( pFlowData.ref_data_packet != null )
				return pFlowData.ref_data_packet.get_packet_length();
			break;
		}

		return  super.get_packet_length();
	}


	/**
	 * The old wrapper loses this packet's reference; the new wrapper takes one, held until destroy
	 * or the next attach.
	 */
	void attach_domain_pdu(short choice, MCS_Pdu pdu ){	
		if ( ref_domain_pdu != null ){
			ref_domain_pdu.release_reference();
			ref_domain_pdu = null;
		}

		ref_domain_pdu = new MCS_Pdu_Domain();
		ref_domain_pdu.add_reference();
		ref_domain_pdu.attach_pdu(choice, pdu);
		encoded = false;
	}


	boolean encode(){
		if (ref_domain_pdu == null || ref_domain_pdu.pdu == null)
			return true;
		
		// Set before the checks below, so a PDU carrying its own data packet counts as encoded
		// without any buffer being built.
		encoded = true;

		switch ( ref_domain_pdu.choice ) {
			case sdrq_chosen:
			case sdin_chosen:
			case sdrqpki_chosen:
			case sdinpki_chosen:
			case sdrq2_chosen:
				if ( ((MCS_Pdu_SDrq)ref_domain_pdu.pdu).ref_data_packet != null )
					return true;
				break;
			case ksrq_chosen:
			case krcf_chosen:
			case ksrq2_chosen:
				if ( ((MCS_Pdu_KSrq)ref_domain_pdu.pdu).ref_data_packet != null)
					return true;
				break;
			case sdrqex_chosen:
			case sdinex_chosen:
			case sdrqexpki_chosen:
			case sdinexpki_chosen:
				if ( ((MCS_Pdu_SDrq_Ex)ref_domain_pdu.pdu).ref_data_packet != null)
					return true;
				break;
			case ksrqex_chosen:
			case krcfex_chosen:
				if ( ((MCS_Pdu_KSrqEx)ref_domain_pdu.pdu).ref_data_packet != null)
					return true;
				break;
			case sdrqflv_chosen:
				if ( ((MCS_Pdu_SDrq_Flv)ref_domain_pdu.pdu).ref_data_packet != null)
					return true;
				break;
		}

		// The wrapper adds 2 bytes for the choice to the PDU's estimate. A size of zero or less
		// skips encoding and leaves this packet's offset and length unchanged.
		short nBufferLength = ref_domain_pdu.calc_encode_buf_size();
		if ( nBufferLength > 0 ){
			ref_domain_pdu.pdu.pdu = new CTpPdu();
			ref_domain_pdu.pdu.pdu.alloc_buffer(nBufferLength);

			/*
			 * This is a normal data packet, so we cannot need a second PDU
		 	 * Instead we use the PDU's packet buffer
		 	 */
			CByteStream stream = new CByteStream(ref_domain_pdu.pdu.pdu.get_packet_buffer(), 0);

			// Writing starts at offset 0, so the stream position afterward is the byte count; both
			// packets record that same span.
			ref_domain_pdu.encode(stream);
			set_packet_offset(0);
			set_packet_length(stream.tell());
			ref_domain_pdu.pdu.pdu.set_packet_offset(0);
			ref_domain_pdu.pdu.pdu.set_packet_length(stream.tell());
		}

		return true;
	}


	/**
	 * True only for send-data choices whose channel id matches; key choices or a missing PDU give
	 * false.
	 */
	boolean	is_sd_and_to_channel(int channel_id){
		if ( ref_domain_pdu == null || ref_domain_pdu.pdu == null )
			return false;

		switch ( ref_domain_pdu.choice ){
		case sdrq_chosen:
		case sdin_chosen:
		case sdrqpki_chosen:
		case sdinpki_chosen:
		case sdrq2_chosen:{
				if( ((MCS_Pdu_SDrq)ref_domain_pdu.pdu).channel_id == channel_id )
					return true;
		}break;
		case sdrqex_chosen:
		case sdinex_chosen:
		case sdrqexpki_chosen:
		case sdinexpki_chosen: {
				if( ((MCS_Pdu_SDrq_Ex)ref_domain_pdu.pdu).channel_id == channel_id )
					return true;
		}break;
		case sdrqflv_chosen:{
				if( ((MCS_Pdu_SDrq_Flv)ref_domain_pdu.pdu).channel_id == channel_id )
					return true;
		}break;
		}

		return false;
	}
}
