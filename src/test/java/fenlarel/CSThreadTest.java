package fenlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrenor.server.models.TEvent;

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
