/*
 * Queues MCS_Data_Packet objects in FIFO order under a cache handle. push_back takes a reference
 * and appends, setting end_flag once a packet carries the segmentation-end bit. pop_front removes
 * the head and marks that part of the cache has been sent.
 */
import java.util.Vector;

/**
 * A cache of data packets kept under a cache handle.
 */

public class MCS_Temporary_Cache extends T120_Object
      implements ARMMacro {

    int cache_handle;

    boolean end_flag;

    boolean send_part;

    Vector packet_list; // of MCS_Data_Packet

    MCS_Temporary_Cache(int handle) {
        packet_list = new Vector();
        cache_handle = handle;
        end_flag = false;
        send_part = false;
    }

    //---------------------------------------------------------------------
    //		   attribute set and get
    //---------------------------------------------------------------------
    int get_cache_handle() {
        return cache_handle;
    }

    //---------------------------------------------------------------------
    //		   container operators
    //---------------------------------------------------------------------
    void push_back(byte sendFlag, MCS_Data_Packet packet) {
        if (packet == null) {
            return;
        }
        // Once set, end_flag stays true; later packets are still appended.
        if ( (sendFlag & MCS_SEGMENTATION_END) == MCS_SEGMENTATION_END) {
            end_flag = true;
        }
        //push packet into cache
        packet.add_reference();
        packet_list.addElement(packet);
    }

    /**
     * Does not release the reference that push_back took; it passes to the caller along with the
     * packet.
     */
    MCS_Data_Packet pop_front() {
        if (packet_list.size() > 0) {
            MCS_Data_Packet packet = (MCS_Data_Packet) packet_list.elementAt(0);
            packet_list.removeElementAt(0);
            send_part = true;
            return packet;
        }
        return null;
    }

    MCS_Data_Packet front() {
        if (packet_list.size() > 0) {
            return (MCS_Data_Packet) packet_list.elementAt(0);
        }
        return null;
    }

    boolean empty() {
        return (packet_list.size() == 0);
    }

    boolean end() {
        return end_flag;
    }

    boolean is_sent_part() {
        // True only when at least one packet was popped and others remain; send_part is never
        // reset.
        return !empty() && send_part;
    }

}
