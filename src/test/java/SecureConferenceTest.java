/*
 * Runs a PKI conference, 121, on a private ConferenceServer whose send-data hook copies each
 * relayed payload into wire and counts relays of choice 68. It checks three things: the joiner
 * obtains the creator's 32-byte key, the controllers' encrypt and decrypt round-trip a large
 * buffer, and entity sends after config 103 arrive intact with no plain text visible in the
 * relayed bytes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** J21: a secure (PKI) conference through the stand-in server and the stand-in crypto library. */
class SecureConferenceTest
{
	@Test
	void secureConference() throws Exception
	{
		// the bytes of all send-data the stand-in relays, and how many went as encrypted (68)
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		AtomicInteger encrypted = new AtomicInteger();
		// Port 0 lets start bind a free port. The hook runs under the server's monitor, so writes
		// to wire never overlap.
		ConferenceServer server = new ConferenceServer("127.0.0.1", 0)
		{
			void on_send_data(Node n, int choice, MCS_Pdu pdu, int channel_id, short priority, MCS_User_Data data)
			{
				if (data != null)
					wire.write(data.data, data.offset, data.length);
				if (choice == 68)
					encrypted.incrementAndGet();
				super.on_send_data(n, choice, pdu, channel_id, priority, data);
			}
		}.start();
		try
		{
			PKI_Data pki = new PKI_Data();
			pki.user_certificate_format = 5;
			pki.mpw = new MCS_User_Data();
			pki.mpw.data = "meeting password".getBytes();
			pki.mpw.length = pki.mpw.data.length;
			Harness.Node a = new Harness.Node(server), b = new Harness.Node(server);
			// Both nodes share one PKI_Data carrying the meeting password.
			a.pki = b.pki = pki;
			a.enter(121, true);
			b.enter(121, false);

			byte[] key = a.gcc.config(17, 121, null);
			assertEquals(32, key.length);
			assertArrayEquals(key, b.gcc.config(17, 121, null), "the joiner got the creator's key");
			// The buffer is 13 characters times 1500, or 19500 bytes, which is more than the
			// server's 16000-byte segment.
			byte[] plain = "secret data, ".repeat(1500).getBytes();
			byte[] sealed = a.gcc.encrypt(121, plain, 0, plain.length, false);
			assertArrayEquals(plain, b.gcc.decrypt(121, sealed, 0, sealed.length, false));

			Harness.Recorder sa = new Harness.Recorder(), sb = new Harness.Recorder();
			ARM_APE pa = a.enroll(121, sa);
			b.enroll(121, sb);
			sa.await("on_session_enroll_confirm");
			sb.await("on_session_enroll_confirm");
			assertEquals(0, pa.config(103), "encrypt all the entity sends");
			assertEquals(0, pa.send_data_request(100, (short) 0, plain, plain.length, 0, false));
			assertArrayEquals(plain, Harness.data(sb.await("on_data_indication"), 6));
			assertTrue(encrypted.get() > 0, "relayed as encrypted send-data (68)");
			// ISO-8859-1 maps each byte to one character, so contains works as a byte search.
			assertFalse(wire.toString(StandardCharsets.ISO_8859_1).contains("secret data"), "no plain bytes on the wire");
			// a uniform send of the data from offset 2 of a larger buffer
			byte[] padded = ("xx" + new String(plain)).getBytes();
			// Offset 2 skips the "xx" prefix, and the length is that of plain.
			assertEquals(0, pa.send_data_request(100, (short) 0, padded, plain.length, 2, true));
			assertArrayEquals(plain, Harness.data(sb.await("on_data_indication"), 6));
		}
		finally
		{
			server.stop();
		}
	}
}
