package fenlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrenor.server.models.TEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class CSThreadTest {

	static TEvent event(String code) {
		TEvent ev = new TEvent();
		ev.setSubscriber("1234");
		ev.setevent(code);
		ev.setArea(1);
		ev.setZone(5);
		return ev;
	}

	@Test
	void manitouXmlBatchesQueuedEventsIntoOnePacket() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("ManitouXML", "01", "KEEP");
		th.AddEvent(event("E130"));
		th.AddEvent(event("NBA"));
		String packet = cs.next();
		assertEquals(2, packet.charAt(0));
		assertEquals(3, packet.charAt(packet.length() - 1));
		assertTrue(packet.contains("<Packet ID=\"1234\" Line=\"01\">"), packet);
		assertTrue(packet.contains("<Signal EvType=\"CID\" Event= \"E130\">"), packet);
		assertTrue(packet.contains("<Signal EvType=\"SIA\" Event= \"BA\">"), packet);
		assertTrue(packet.contains("<Zone>5</Zone>"), packet);
	}

	@Test
	void manitouXmlPacketShowsTheEventTimeAndEndsWithByte3() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("ManitouXML", "\u00d11", "KEEP");
		TEvent ev = event("E130");
		// createdAt is Moscow's wall time read as UTC: 2012-06-01 12:00, when Moscow was UTC+4 (now +3)
		ev.settimeZone("Europe/Moscow");
		ev.setcreatedAt(1338552000000L);
		assertEquals(1338552000000L - 4 * 3600000, ev.getcreatedAtUTC());
		th.AddEvent(ev);
		String packet = cs.next();
		assertTrue(packet.contains("<Date>01-06-2012 12:00:00"), packet);
		assertTrue(packet.endsWith("</Packet>\u0003"), "a non-ASCII line leaves byte 3 at the end: " + packet);
	}

	@Test
	void manitouXmlPacketWhoseSendFailedTakesLaterEventsBeforeItsEnd() throws Exception {
		ManitouXML xml = new ManitouXML();
		xml.iniXML("01", "1234");
		xml.addXML(xml.ToManitouCIDEvent(event("E130"), true));
		xml.endXml();
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket unanswered = new Socket(InetAddress.getLoopbackAddress(), silent.getLocalPort())) {
			xml.cfgXML(sender(unanswered));
			assertEquals(0, xml.sendXML(), "no ack within 4 s");
		}
		xml.iniXML("01", "1234");
		xml.addXML(xml.ToManitouCIDEvent(event("E131"), true));
		xml.endXml();
		CentralStationPeer cs = CentralStationPeer.listen();
		xml.cfgXML(sender(new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(cs.port()))));
		assertEquals(1, xml.sendXML());
		String packet = cs.next();
		assertTrue(packet.contains("Event= \"E130\"") && packet.contains("Event= \"E131\""), packet);
		assertTrue(packet.endsWith("</Signal>\r\n</Packet>\u0003"), packet);
		assertEquals(packet.indexOf("</Packet>"), packet.lastIndexOf("</Packet>"), packet);
	}

	static CSsender sender(Socket sock) {
		CSsender sender = new CSsender();
		sender.setCSsock(sock);
		return sender;
	}

	@Test
	void manitouXmlHeartbeatIsWellFormed() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("ManitouXML", "01", "KEEP");
		th.setRemoteConnected(true);
		th.setDoHeartbeat(true);
		assertEquals("\u0002<?xml version=\"1.0\"?><Heartbeat/>\u0003", cs.next());
	}

	@Test
	void ademco685SendsCidLine() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("ADEMCO685", "01", "KEEP");
		th.AddEvent(event("E130"));
		assertEquals("\n01 1234 18 E130 01 Z005 \r", cs.next());
	}

	@Test
	void surgardSendsCidAndSiaFrames() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("SURGARD", "011", "KEEP");
		th.AddEvent(event("E130"));
		th.AddEvent(event("NBA"));
		assertEquals("5011 181234E13001005\u0014", cs.next());
		assertEquals("S011 [#1234|Nri01/BA0005]\u0014", cs.next());
	}

	@Test
	void linkClosedByTheCentralStationIsDialledAgain() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			CSThread th = new CSThread("127.0.0.1", String.valueOf(server.getLocalPort()), "SURGARD", "011", "KEEP");
			th.setRemoteConnected(true);
			server.accept().close();
			server.accept().close(); // throws SocketTimeoutException if the gateway does not dial again
			th.setRemoteConnected(false);
		}
	}

	@Test
	void closeModeOpensTheLinkAgainForAnEvent() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("ManitouXML", "01", "CLOSE");
		th.AddEvent(event("E130"));
		assertTrue(cs.next().contains("Event= \"E130\""));
		assertEquals(2, cs.connections.get());
	}

	@Test
	void serverModeWaitsForTheCentralStationToConnect() throws Exception {
		int port = CentralStationPeer.freePort();
		CentralStationPeer cs = CentralStationPeer.connect(port);
		CSThread th = new CSThread("SERVER", String.valueOf(port), "SURGARD", "011", "KEEP");
		th.AddEvent(event("E130"));
		assertEquals("5011 181234E13001005\u0014", cs.next());
	}
}
