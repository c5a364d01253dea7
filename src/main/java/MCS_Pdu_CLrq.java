/*
 * Encodes a reason and a list of channel ids, dropping zero ids so that the written count matches
 * the ids that follow.
 */
import java.util.Vector;

public class MCS_Pdu_CLrq extends MCS_Pdu{

	short reason;
	Vector	channel_ids;
	
	MCS_Pdu_CLrq() {
		reason = 0;
		channel_ids = new Vector();
	}

	void on_mcs_pdu_destroy(){
		channel_ids = null;
		super.on_mcs_pdu_destroy();
	}


	/**
	 * For ids [5, 0, 7], the count written is 2, followed by 5 and 7.
	 */
	boolean encode(CByteStream stream) {
		stream.writeShort(reason);
		int nCount = 0;
		for(int i=0;i<channel_ids.size();i++){
			if ( ((Integer)channel_ids.elementAt(i)).intValue()!=0 ) nCount++;
		}
		stream.writeInt(nCount);
		for(int i=0;i<channel_ids.size();i++){
			int nCur = ((Integer)channel_ids.elementAt(i)).intValue();
			if ( nCur!=0 ) {
				stream.writeInt( nCur );
			}
		}
		return true;
	}

	/**
	 * Appends to the existing vector; a count of zero or less adds nothing.
	 */
	boolean decode(CByteStream stream) {
		reason = stream.readShort();
		int	nChannelId = 0;
		int nCount = stream.readInt();
		for(int i=0;i<nCount;i++){
			nChannelId = stream.readInt();
			channel_ids.addElement( new Integer( nChannelId ) );
		}
		return true;
	}

	/**
	 * Counts every element, zeros included: three ids give 6 + 12 = 18.
	 */
	short calc_encode_buf_size(){
		return (short)(6 + (4 * channel_ids.size()));
	}
}
