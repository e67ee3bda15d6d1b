package ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fenlarel.CSThread;
import fenlarel.CentralStationPeer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

public class JsonTlsTest {
	/**
	 * Password for both keystores, also used to unlock server.jks's key.
	 */
	static final char[] PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	static final String CID = "{\"event\":\"E130\",\"subscriber\":\"1234\",\"area\":1,\"zone\":5}";

	static KeyStore store(String file) throws Exception {
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(file)) {
			ks.load(in, PASSWORD);
		}
		return ks;
	}

	/** Sends one line over TLS (trusting clienttrust.jks) once the port listens, and reads the answer. */
	public static String sendJson(int port, String line) throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store("clienttrust.jks"));
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		// Only a refused connection is retried, every 100 ms; the refusal at i = 101, the 102nd,
		// is thrown.
		for (int i = 0; ; i++) {
			try (Socket s = ctx.getSocketFactory().createSocket(LOOPBACK, port)) {
				new PrintWriter(s.getOutputStream(), true).println(line);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				String answer = in.readLine();
				// Set only after the answer arrives, so the drain below fails after 5 s if the
				// gateway keeps the connection open.
				s.setSoTimeout(5000);
				while (in.readLine() != null)
					; // the gateway closes the connection after answering
				return answer;
			} catch (ConnectException e) {
				if (i > 100)
					throw e;
				CentralStationPeer.sleep(100);
			}
		}
	}

	static String nextLine(BufferedReader in) throws Exception {
		String line;
		// Skips blank lines; returns the first non-empty line, or null at end of stream.
		while ((line = in.readLine()) != null && line.isEmpty())
			;
		return line;
	}

	@Test
	void serverJsonAcknowledgesAndForwardsEachEvent() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("SURGARD", "011", "KEEP");
		int port = CentralStationPeer.freePort();
		// ServerJSON is built on a daemon thread, and sendJson's retries cover the time until it
		// listens.
		CentralStationPeer.background(() -> {
			try {
				new ServerJSON(String.valueOf(port), th);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		String sia = "{\"event\":\"NBA\",\"subscriber\":\"1234\",\"area\":1,\"zone\":5}";
		// Both events in one array get a single <ACK> and are forwarded in array order.
		assertEquals("<ACK>", sendJson(port, "[" + CID + "," + sia + "]"));
		assertEquals("5011 181234E13001005\u0014", cs.next());
		assertEquals("S011 [#1234|Nri01/BA0005]\u0014", cs.next());
	}

	@Test
	void cloudLinkForwardsEventsAndKeepaliveBringsHeartbeat() throws Exception {
		CentralStationPeer cs = CentralStationPeer.listen();
		CSThread th = cs.link("SURGARD", "011", "KEEP");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store("server.jks"), PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Fixed port 11112, the one ClientJSON dials, so the port must be free; the 10 s accept
		// timeout fails the test if no client comes.
		try (SSLServerSocket cloud = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(11112, 1, LOOPBACK)) {
			cloud.setSoTimeout(10000);
			cloudClient("127.0.0.1", th);
			try (Socket other = cloud.accept()) {
				assertThrows(IOException.class, () -> other.getInputStream().read(),
						"the certificate, for localhost, does not name 127.0.0.1");
			}
			cloudClient("localhost", th);
			try (Socket link = cloud.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()));
				PrintWriter out = new PrintWriter(link.getOutputStream(), true);
				// The client opens with the id passed to cloudClient.
				assertEquals("{\"csId\":\"CS1\"}", nextLine(in));
				out.println("[" + CID + "]");
				assertEquals("5011 181234E13001005\u0014", cs.next());
				assertEquals("{\"ack\":true}", nextLine(in));
				out.println("[{\"keepalive\":1}]");
				// A keepalive entry yields a heartbeat frame on the central-station link.
				assertEquals("101000           @    \u0014", cs.next());
			}
		}
	}

	static void cloudClient(String host, CSThread th) {
		CentralStationPeer.background(() -> {
			try {
				// Exceptions are only printed; the test sees them as a failed accept or read.
				new ClientJSON(host, "CS1", th, "ALLCERTS");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
}
