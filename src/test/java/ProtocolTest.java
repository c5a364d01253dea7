/*
 * Round-trips PDUs through the project's encoders and decoders and checks what comes back, field
 * by field. The first test puts a GCC join request inside the user data of an MCS Connect-Initial.
 * It encodes both layers, decodes the outer PDU and then the inner one, and then feeds in damaged
 * or short bytes that must be refused. The second test covers how a channel-leave request drops
 * zero ids, and how a cache PDU and its data packet count references. The third captures Smac's
 * standard output and compares the printed digests with calculate_smac's result.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ProtocolTest {

    /** An MCS Connect-Initial carrying a GCC join request, encoded and decoded by the project's PDU classes. */
    @Test
    void connectInitialCarriesJoinRequest() {
        // The request carries a non-ASCII name, a negative user id and a slice of user data, and
        // the decode must give each of them back unchanged.
        GCC_Pdu_Conf_Join_Req req = new GCC_Pdu_Conf_Join_Req();
        req.conference_name = "Réunion";
        req.conference_key = "key-1";
        req.conference_id = 0x12345678;
        req.conference_password = "";
        req.site_id = 7;
        req.user_id = -2;
        req.user_name = "ann";
        req.top_address = "tcp://127.0.0.1:1270";
        // Offset 1 and length 2 select only {8, 7} from these four bytes, and the decoded request
        // is expected to hold just that slice.
        req.user_data = new byte[] {9, 8, 7, 6};
        req.user_data_offset = 1;
        req.user_data_length = 2;
        GCC_Resource r = new GCC_Resource();
        r.rsc_key.rsc_id = "client_sdk_version";
        r.rsc_key.rsc_type = 12;
        r.dw_value = 3009000;
        req.num_of_resource = 1;
        req.resource_list = new GCC_Resource[] {r};
        GCC_Connect_Pdu gcc = new GCC_Connect_Pdu();
        gcc.choice = 7;
        gcc.pdu = req;
        // The buffer is the request's calc_encode_buf_size plus two spare bytes; the bytes
        // actually written are measured with os.tell(), not taken from the array length.
        byte[] ud = new byte[req.calc_encode_buf_size() + 2];
        CByteStream os = new CByteStream(ud, 0);
        assertTrue(gcc.encode(os));

        MCS_Pdu_Connect_Initial ci = new MCS_Pdu_Connect_Initial();
        ci.calling_domain_selector = ci.called_domain_selector = req.conference_id;
        ci.upward_flag = true;
        ci.user_data.data = ud;
        // Using the written length rather than ud.length keeps the unused tail of the buffer out
        // of the outer PDU.
        ci.user_data.length = os.tell();
        MCS_Pdu_Connect connect = new MCS_Pdu_Connect();
        connect.attach_pdu(MCS_Pdu_Connect.connect_initial_chosen, ci);
        byte[] wire = new byte[connect.calc_encode_buf_size()];
        CByteStream ws = new CByteStream(wire, 0);
        assertTrue(connect.encode(ws));
        // The wire buffer was sized from the same estimate, so an encoder that wrote fewer bytes
        // than estimated fails here.
        assertEquals(wire.length, ws.tell(), "calc_encode_buf_size is exact");

        MCS_Pdu_Connect back = new MCS_Pdu_Connect();
        assertTrue(back.decode(new CByteStream(wire, 0)));
        MCS_Pdu_Connect_Initial ci2 = (MCS_Pdu_Connect_Initial) back.pdu;
        assertEquals(1, back.choice);
        assertEquals(req.conference_id, ci2.called_domain_selector);
        assertTrue(ci2.upward_flag);
        assertEquals(os.tell(), ci2.user_data.length);

        GCC_Connect_Pdu gcc2 = new GCC_Connect_Pdu();
        // The inner decode starts at the offset the outer decoder recorded for the user data, not
        // at zero.
        assertTrue(gcc2.decode(new CByteStream(ci2.user_data.data, ci2.user_data.offset)));
        GCC_Pdu_Conf_Join_Req req2 = (GCC_Pdu_Conf_Join_Req) gcc2.pdu;
        assertEquals("Réunion", req2.conference_name);
        assertEquals("key-1", req2.conference_key);
        assertEquals(req.conference_id, req2.conference_id);
        assertEquals("", req2.conference_password);
        assertEquals(-2, req2.user_id);
        assertEquals("tcp://127.0.0.1:1270", req2.top_address);
        assertArrayEquals(new byte[] {8, 7}, req2.user_data);
        assertEquals(1, req2.num_of_resource);
        assertEquals("client_sdk_version", req2.resource_list[0].rsc_key.rsc_id);
        assertEquals(3009000, req2.resource_list[0].dw_value);

        // Decode must answer false here instead of reading beyond the array.
        wire[16] = 0x7f; // a user data length past the end
        assertFalse(new MCS_Pdu_Connect().decode(new CByteStream(wire, 0)));
        assertFalse(new MCS_Pdu_Connect().decode(new CByteStream(new byte[] {0, 3}, 0)), "neither initial nor response");
    }

    /** A channel leave request skips zero ids, and its count says so; a record cache PDU releases its packet. */
    @Test
    void channelLeaveAndCachePdus() {
        MCS_Pdu_CLrq clrq = new MCS_Pdu_CLrq();
        // The zero in the middle is dropped when encoding, so the decoded list holds two ids.
        for (int id : new int[] {5, 0, 7}) clrq.channel_ids.addElement(id);
        byte[] buf = new byte[clrq.calc_encode_buf_size()];
        assertTrue(clrq.encode(new CByteStream(buf, 0)));
        MCS_Pdu_CLrq back = new MCS_Pdu_CLrq();
        assertTrue(back.decode(new CByteStream(buf, 0)));
        assertEquals(java.util.List.of(5, 7), back.channel_ids);

        // The packet holds only the reference taken here. After the PDU releases its own
        // reference, whatever the attach took must have been given back, which leaves the count at
        // 1.
        T120_Data_Packet packet = new T120_Data_Packet();
        packet.add_reference();
        MCS_Pdu_KSrq2 ksrq2 = new MCS_Pdu_KSrq2();
        ksrq2.add_reference();
        ksrq2.attach_ref_data_packet(packet);
        ksrq2.release_reference();
        assertEquals(1, packet.get_reference());
    }

    /** S1: Smac's own main prints its digests, and calculate_smac fills the caller's buffer. */
    @Test
    void smac() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is restored in the finally block, so a failing main cannot leave later output
        // going into this buffer.
        System.setOut(new PrintStream(buf, true));
        try {
            Smac.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        assertTrue(printed.contains("abc  =900150983cd24fb0d6963f7d28e17f72"), printed);
        byte[] smac = new byte[16];
        // The hex form of this result must appear in main's output under both labels.
        byte[] result = Smac.calculate_smac(1111, "2222", "3333", "4444", 5555, 6666, "7777", 8888, smac);
        StringBuilder hex = new StringBuilder();
        for (byte b : result) hex.append(Smac.byteToHexString(b));
        assertTrue(printed.contains("smac_result =" + hex), printed);
        assertTrue(printed.contains("smac        =" + hex), printed);
    }
}
