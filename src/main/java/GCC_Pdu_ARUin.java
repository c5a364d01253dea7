/*
 * Serializes an APE roster update: a session key, a refresh flag, an MCU node id and a local APE
 * total, then three lists of APE records (added, removed, modified). Each list is sent as a short
 * count followed by encode_ar records. decode reads the same order and appends to the existing
 * vectors without clearing them, so decoding into a used instance accumulates records.
 * calc_encode_buf_size adds each record's size to a 32-byte base.
 */
import java.util.Vector;

//////////////////////////////////////////////////
//	ARUin
//////////////////////////////////////////////////

class GCC_Pdu_ARUin  extends GCC_Pdu {
	GCC_Session_Key session_key = new GCC_Session_Key();
	byte refresh_flag;
    int  mcu_node_id;
    short num_of_total_local_apes;
    /**
     * Each vector must hold only GCC_APE_Record objects, because encode and calc_encode_buf_size
     * cast every element.
     */
    Vector added_ape_rec_list = new Vector();
	Vector removed_ape_rec_list = new Vector();
	Vector modified_ape_rec_list = new Vector();

//////////////////////////////////////////////////
//	encode/decode
//////////////////////////////////////////////////

	boolean encode(CByteStream strm) {
	  strm.writeShort(session_key.application_protocol_type);
	  strm.writeInt(session_key.session_id);
	  strm.writeByte(refresh_flag);
	  strm.writeInt(mcu_node_id);
	  strm.writeShort( num_of_total_local_apes );
	  // added
	  strm.writeShort( (short)added_ape_rec_list.size() );
	  for( int i = 0; i < added_ape_rec_list.size(); i++ )   {
		  encode_ar( strm, (GCC_APE_Record)added_ape_rec_list.elementAt(i) );
	  }

	  // removed
	  strm.writeShort( (short)removed_ape_rec_list.size() );
	  for( int i = 0; i < removed_ape_rec_list.size(); i++ )   {
		  encode_ar( strm, (GCC_APE_Record)removed_ape_rec_list.elementAt(i) );
	  }

	  // modifed
	  strm.writeShort( (short)modified_ape_rec_list.size() );
	  for( int i = 0; i < modified_ape_rec_list.size(); i++ )   {
		  encode_ar( strm, (GCC_APE_Record)modified_ape_rec_list.elementAt(i) );
	  }

	  return true;
	}
	
	boolean decode(CByteStream strm) {
	  int  count;
	  int reserved_a = 0;
	  int reserved_b = 0;
	  
	  // Session Key
	  session_key.application_protocol_type = strm.readShort();
	  session_key.session_id	=	strm.readInt();
	  
	  refresh_flag				= strm.readByte();
	  mcu_node_id	= strm.readInt();
	  num_of_total_local_apes	=	strm.readShort();
	  // 더이상 안씀 "reserved_a" , reserved_b
	  
	  // added	 
	  count = strm.readShort();
	  // The count is read as a short, so a negative value skips the loop and adds nothing.
	  for( int i = 0; i < count; i++ ) {
		  GCC_APE_Record ape_rec = new GCC_APE_Record();
		  // decode_ar overwrites ape_info from the stream either way and sets ape_info_length from
		  // it.
		  ape_rec.ape_info = null;
		  decode_ar( strm, ape_rec );
		  added_ape_rec_list.addElement(ape_rec);
	  }

	  // removed
	  count = strm.readShort();
	  for( int i = 0; i < count; i++ ) {
		  GCC_APE_Record ape_rec = new GCC_APE_Record();
		  ape_rec.ape_info = null;
		  decode_ar( strm, ape_rec );
		  removed_ape_rec_list.addElement(ape_rec);
	  }

	  // modifed
	  count = strm.readShort();
	  for( int i = 0; i < count; i++ ) {
		  GCC_APE_Record ape_rec = new GCC_APE_Record();
		  ape_rec.ape_info = null;
		  decode_ar( strm, ape_rec );
		  modified_ape_rec_list.addElement(ape_rec);
	  }

	  return true;
	}

	short calc_encode_buf_size()
	{
	  // The 32-byte base covers the fixed fields and the three counts. One added record with 10
	  // bytes of ape_info gives 32+34=66, and the short sum wraps past 32767.
	  short encode_size = 32;

	  // added
	  for( int i = 0; i < added_ape_rec_list.size(); i++ )
	  {
		  encode_size += calc_ar_encode_size( (GCC_APE_Record)added_ape_rec_list.elementAt(i));
	  }
	  
	  // removed
	  for( int i = 0; i < removed_ape_rec_list.size(); i++ )
	  {
		  encode_size += calc_ar_encode_size( (GCC_APE_Record)removed_ape_rec_list.elementAt(i));
	  }
	  
	  // modifed
	  for( int i = 0; i < modified_ape_rec_list.size(); i++ )	
	  {
		  encode_size += calc_ar_encode_size( (GCC_APE_Record)modified_ape_rec_list.elementAt(i));
	  }
	  
	  return encode_size;
	}
}
