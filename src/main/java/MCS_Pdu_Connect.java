/**
 * Puts a short choice ahead of a connect body: 1 selects the initial form and 2 the response. The
 * body is built by decode from the tag or installed by attach_pdu. Either way this object holds
 * one reference to it, dropped on destroy.
 */
public class MCS_Pdu_Connect extends T120_Object{ 

	int		choice;
	MCS_Pdu	pdu;

	public static final int connect_initial_chosen = 1;
	public static final int connect_response_chosen = 2;

	MCS_Pdu_Connect() {
		choice = 0;
		pdu = null;
	}

	boolean encode(CByteStream stream){
		stream.writeShort((short) choice);
		return pdu.encode(stream);
	}

	boolean decode(CByteStream stream){
		choice = stream.readShort();
		
		// An unknown tag returns false and creates no body.
		switch( choice ){
			case connect_initial_chosen:{
				pdu = new MCS_Pdu_Connect_Initial();
				pdu.add_reference();
				return pdu.decode(stream);
			}
			case connect_response_chosen:{
				pdu = new MCS_Pdu_Connect_Response();
				pdu.add_reference();
				return pdu.decode(stream);
			}
		}
		return false;
	}
	
	void on_t120_object_destroy() {
		if ( pdu != null ) {
			pdu.release_reference();
			pdu = null;
		}
		super.on_t120_object_destroy();
	}

	/**
	 * pdu must be non-null, because a reference is taken on it after the old one is released.
	 */
	void attach_pdu(int choice, MCS_Pdu pdu) {
		if ( this.pdu != null ) {
			this.pdu.release_reference();
			this.pdu = null;
		}
		this.pdu = pdu;
		this.choice = choice;
		this.pdu.add_reference();
	}



	int calc_encode_buf_size() {
		return(2 + pdu.calc_encode_buf_size());
	}

}
