package receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fenlarel.CSThread;
import fenlarel.CentralStationPeer;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class SIADC09ReceiverTest {
	/**
	 * Sixteen-byte key in hex, used by SiaParse for encrypted frames and by aes to build and read
	 * them.
	 */
	public static final String KEY = "000102030405060708090A0B0C0D0E0F";
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	static CentralStationPeer cs;
	static CSThread th;

	@BeforeAll
	static void link() throws Exception {
		cs = CentralStationPeer.listen();
		// Made before any test so that both servers and SiaParse forward over this one link.
		th = cs.link("SURGARD", "011", "KEEP");
	}

	/** LF, 4 hex CRC, 4 hex length, body, CR. */
	public static byte[] frame(String body) {
		// The CRC covers the body alone; the length field is hex, so the first test's 39-character
		// body gets 0027.
		int crc = SIADC09Receiver.Calc_CrcSIA(body.getBytes(StandardCharsets.ISO_8859_1), 0, body.length());
		return String.format("\n%04X%04X%s\r", crc, body.length(), body).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A UDP frame to the port, and the reply. */
	public static String udp(int port, byte[] frame) throws Exception {
		// Bound to an ephemeral loopback port; the 5 s timeout makes receive throw rather than
		// hang, and a reply over 512 bytes would be cut.
		try (DatagramSocket s = new DatagramSocket(0, LOOPBACK)) {
			s.setSoTimeout(5000);
			s.send(new DatagramPacket(frame, frame.length, LOOPBACK, port));
			DatagramPacket reply = new DatagramPacket(new byte[512], 512);
			s.receive(reply);
			return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.ISO_8859_1);
		}
	}

	static String parse(byte[] frame, CSThread link) {
		// SiaParse gets a buffer two zero bytes longer than the frame, along with the frame's own
		// length; a null result, meaning no acknowledgement, stays null.
		byte[] ack = SIADC09Receiver.SiaParse(Arrays.copyOf(frame, frame.length + 2), frame.length, KEY, link);
		return ack == null ? null : new String(ack, StandardCharsets.ISO_8859_1);
	}

	static Cipher aes(int mode) throws Exception {
		// NoPadding requires inputs in whole 16-byte blocks, hence the padding loop in the
		// encrypted test; the IV is 16 zero bytes.
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(mode, new SecretKeySpec(HexFormat.of().parseHex(KEY), "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}

	@Test
	void udpAdmCidFrameIsAcknowledgedAndForwarded() throws Exception {
		int port = CentralStationPeer.freePort();
		new UdpSIADC09ServerThread(th, String.valueOf(port), KEY);
		String ack = udp(port, frame("\"ADM-CID\"0001L0#1234[#1234|1130 01 005]"));
		assertTrue(ack.startsWith("\n") && ack.endsWith("\r"), ack);
		// The ack repeats the sequence number, line and account, with an empty data block.
		assertTrue(ack.contains("\"ACK\"0001L0#1234[]"), ack);
		assertEquals("5011 181234E13001005\u0014", cs.next());
	}

	@Test
	void tcpSiaDcsFrameIsAcknowledgedOnTheConnectionAndForwarded() throws Exception {
		int port = CentralStationPeer.freePort();
		new ServerTCP(th, String.valueOf(port), KEY);
		try (Socket s = new Socket(LOOPBACK, port)) {
			s.getOutputStream().write(frame("\"SIA-DCS\"0002L0#1234[#1234|Nri01/BA005]"));
			InputStream in = s.getInputStream();
			StringBuilder ack = new StringBuilder();
			int c;
			while ((c = in.read()) != -1 && c != '\r')
				ack.append((char) c);
			assertTrue(ack.toString().contains("\"ACK\"0002L0#1234[]"), ack.toString());
			// Half-closing lets the gateway read end of stream; it must then close its side within
			// the 5 s timeout.
			s.shutdownOutput();
			s.setSoTimeout(5000);
			assertEquals(-1, in.read(), "the gateway closes the connection that the panel ended");
		}
		// The SIA zone 005 is widened to four digits, 0005.
		assertEquals("S011 [#1234|Nri01/BA0005]\u0014", cs.next());
	}

	@Test
	void encryptedFrameGetsEncryptedAckAndIsForwarded() throws Exception {
		String data = "|#1234|Nri01/BA005]_12:00:00,12-16-2026";
		// Zeros are prepended until the length is a multiple of 16, so these 39 characters become
		// 48 bytes, three AES blocks.
		while (data.length() % 16 != 0)
			data = "0" + data;
		String hex = HexFormat.of().withUpperCase().formatHex(aes(Cipher.ENCRYPT_MODE).doFinal(data.getBytes()));
		TimeZone local = TimeZone.getDefault();
		// SiaParse runs under a UTC+5:30 default zone, so an ack stamped in local time would fail
		// the 60 s check below; the finally restores the zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		String ack;
		try {
			ack = parse(frame("\"*SIA-DCS\"0003L0#1234[" + hex), th);
		} finally {
			TimeZone.setDefault(local);
		}
		assertNotNull(ack);
		// 18 is the length of the "*ACK"0003L0#1234[ prefix, so at points at the encrypted block;
		// 64 hex digits make 32 bytes, two blocks.
		int at = ack.indexOf("\"*ACK\"0003L0#1234[") + 18;
		byte[] plain = aes(Cipher.DECRYPT_MODE).doFinal(HexFormat.of().parseHex(ack.substring(at, at + 64)));
		String text = new String(plain, StandardCharsets.ISO_8859_1);
		// The 32 bytes are 11 leading characters, then ]_ and an HH:mm:ss,MM-dd-yyyy stamp;
		// substring(13) below skips to that stamp.
		assertTrue(text.matches(".{11}\\]_\\d\\d:\\d\\d:\\d\\d,\\d\\d-\\d\\d-\\d{4}"), text);
		SimpleDateFormat gmt = new SimpleDateFormat("HH:mm:ss,MM-dd-yyyy");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		long stamp = gmt.parse(text.substring(13)).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 60000, "the ack's time is GMT: " + text);
		assertEquals("S011 [#1234|Nri01/BA0005]\u0014", cs.next());
	}

	@Test
	void siaParseBranchesAndErrorPaths() throws Exception {
		byte[] bad = frame("\"ADM-CID\"0004L0#1234[#1234|1130 01 006]");
		// Flipping the low bit of the first CRC digit makes the CRC no longer match the body.
		bad[1] ^= 1;
		assertNull(parse(bad, th), "a wrong CRC gets no ACK");
		assertTrue(parse(frame("\"NULL\"0005L0#1234[]"), th).contains("\"ACK\"0005L0#1234[]"));

		String body = "\"ADM-CID\"0006L0#1234[#1234|1130 01 007]";
		int crc = SIADC09Receiver.Calc_CrcSIA(body.getBytes(), 0, body.length());
		// The same frame shape, but with the CRC as two raw bytes, high then low, in place of four
		// hex digits.
		byte[] binary = ("\n" + (char) (crc >> 8) + (char) (crc & 0xFF) + "0026" + body + "\r").getBytes(StandardCharsets.ISO_8859_1);
		assertTrue(parse(binary, th).contains("\"ACK\"0006L0#1234[]"), "2-byte binary CRC");

		// The whole frame, LF and CR included, is Base64-encoded before parsing.
		byte[] base64 = Base64.getEncoder().encode(frame("\"ADM-CID\"0007L0#1234[#1234|1130 01 008]"));
		assertTrue(parse(base64, th).contains("\"ACK\"0007L0#1234[]"), "base64-wrapped frame");

		String sixDigitAccount = new String(frame("\"ACK\"0011L0#123456[]"), StandardCharsets.ISO_8859_1);
		// The ack is a frame built the same way frame() builds one, keeping all six account
		// digits.
		assertEquals(sixDigitAccount, parse(frame("\"NULL\"0011L0#123456[]"), th), "the ack carries the whole account");

		// the wrong-CRC and NULL frames forwarded nothing: the next events are the accepted ones
		assertEquals("5011 181234E13001007\u0014", cs.next());
		assertEquals("5011 181234E13001008\u0014", cs.next());

		// Without the ri area group, the forwarded frame keeps only NBA and the zone, widened to
		// 0009.
		assertTrue(parse(frame("\"SIA-DCS\"0012L0#1234[#1234|NBA009]"), th).contains("\"ACK\"0012L0#1234[]"), "no area field");
		assertEquals("S011 [#1234|NBA0009]\u0014", cs.next());
	}

	@Test
	void admCidIpTestIsNotForwardedAnd60CBecomes602() throws Exception {
		assertTrue(parse(frame("\"ADM-CID\"0008L0#1234[#1234|1610 01 000]"), th).contains("\"ACK\"0008L0#1234[]"));
		assertTrue(parse(frame("\"ADM-CID\"0009L0#1234[#1234|160C 01 000]"), th).contains("\"ACK\"0009L0#1234[]"));
		// Only the 160C event arrives, turned into E602; the 1610 frame was acknowledged but
		// forwarded nothing.
		assertEquals("5011 181234E60201000\u0014", cs.next());
	}

	@Test
	void forwardedSiaEventCarriesTheTimeOfReception() throws Exception {
		// A ManitouXML link on its own station, because its packets include a <Date> element.
		CentralStationPeer xmlcs = CentralStationPeer.listen();
		CSThread xml = xmlcs.link("ManitouXML", "01", "KEEP");
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The SIA frame has no time stamp, so the packet's date must be the UTC day of reception.
		String today = day.format(new Date());
		parse(frame("\"SIA-DCS\"0010L0#1234[#1234|Nri01/BA005]"), xml);
		String packet = xmlcs.next();
		assertTrue(packet.contains("<Date>" + today), packet);
	}
}
