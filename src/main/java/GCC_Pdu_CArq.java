//////////////////////////////////////////////////
//	CArq
//////////////////////////////////////////////////

public class GCC_Pdu_CArq extends GCC_Pdu implements ARMMacro {
   public int action = 0;
   public int initiator_id = 0;
   public int destination_id = 0;
   /**
    * When resource_list is non-null, encode needs at least this many entries in it; decode sets
    * this value from the list length.
    */
   public int num_of_resource = 0;
   public GCC_Resource[] resource_list= null;
  
   GCC_Pdu_CArq(){
   }

//////////////////////////////////////////////////
//	encode/decode
//////////////////////////////////////////////////

	boolean encode(CByteStream strm) {
      strm.writeInt( action );
      strm.writeInt( initiator_id );
      strm.writeInt( destination_id );
      // The count written comes from num_of_resource, not from resource_list.length.
      encode_sr_list( strm, num_of_resource, resource_list);
      return true;
   }
	
	boolean decode(CByteStream strm) {
      action = strm.readInt();
      initiator_id = strm.readInt();
      destination_id = strm.readInt();
      resource_list = decode_sr_list(strm);
      //	resource_list NULL 인 경우 num_of_resource를 0으로 처리
	  num_of_resource = (short)(resource_list!=null?resource_list.length:0);
      return true;
   }
	
	short calc_encode_buf_size() {
       // Adds a base of 32 to the list size, so one plain resource gives 32+2+96=130.
       return (short)(32+calc_sr_list_encode_size(num_of_resource, resource_list));
	}
}
