/*
 * Runs one JavaDaemon against a loopback central station and checks that a SIA frame over UDP and
 * a JSON event over TLS are each acknowledged and forwarded as SURGARD frames.
 */
package daemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fenlarel.CentralStationPeer;
import receiver.SIADC09ReceiverTest;
import ssl.JsonTlsTest;

import org.junit.jupiter.api.Test;

class JavaDaemonTest {

	@Test
	void startJoinsReceiversToTheCentralStation() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		int sia = CentralStationPeer.freePort();
		int json = CentralStationPeer.freePort();
		JavaDaemon daemon = new JavaDaemon();
		// Arguments, in this order: central-station address and port, protocol, line, link mode,
		// SIA UDP port, SIA key, JSON port.
		daemon.init(new String[] {"127.0.0.1", cs.port(), "SURGARD", "011", "KEEP",
				String.valueOf(sia), SIADC09ReceiverTest.KEY, String.valueOf(json)});
		daemon.start();
		String ack = SIADC09ReceiverTest.udp(sia, SIADC09ReceiverTest.frame("\"ADM-CID\"0001L0#1234[#1234|1130 01 005]"));
		assertTrue(ack.contains("\"ACK\"0001L0#1234[]"), ack);
		assertEquals("5011 181234E13001005\u0014", cs.next());
		assertEquals("<ACK>", JsonTlsTest.sendJson(json, "[{\"event\":\"NBA\",\"subscriber\":\"4321\",\"area\":2,\"zone\":7}]"));
		assertEquals("S011 [#4321|Nri02/BA0007]\u0014", cs.next());
	}
}
