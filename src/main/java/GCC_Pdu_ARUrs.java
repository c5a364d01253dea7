//////////////////////////////////////////////////
//	ARUrs
//////////////////////////////////////////////////

class GCC_Pdu_ARUrs extends GCC_Pdu {
	/**
	 * Only application_protocol_type and session_id of the key go on the wire.
	 */
	GCC_Session_Key session_key = new GCC_Session_Key();
    int node_id;
    int ape_user_id;
    short result;

//////////////////////////////////////////////////
//	encode/decode
//////////////////////////////////////////////////

	boolean encode(CByteStream strm) {
	    // decode reads these five fields back in this same order, so the two methods must change
	    // together.
	    strm.writeShort(session_key.application_protocol_type);
	    strm.writeInt( session_key.session_id );
	    strm.writeInt( node_id	);
	    strm.writeInt( ape_user_id	);
	    strm.writeShort( result );
	    return true;
	}
	
	boolean decode(CByteStream strm) {
	    // Session Key
		session_key.application_protocol_type = strm.readShort();
		session_key.session_id	=	strm.readInt();
	    
	    node_id	=	strm.readInt();
	    ape_user_id	=	strm.readInt();
	    result	=	strm.readShort();
	    return true;
	}
	
	/**
	 * A constant 32, since every field here is a fixed-width number and no record or list is
	 * carried.
	 */
	short calc_encode_buf_size() {
	  return 32; 
	}

}
