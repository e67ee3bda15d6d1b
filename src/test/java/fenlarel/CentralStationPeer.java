package fenlarel;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tests' central-station socket on loopback: it keeps each frame it reads and answers it with
 * one byte 0x06, as a receiver acknowledges.
 */
public class CentralStationPeer {
	public final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
	public final AtomicInteger connections = new AtomicInteger();
	private ServerSocket server;

	/** Listens on a free loopback port, for a CSThread that dials out. */
	public static CentralStationPeer listen() throws IOException {
		CentralStationPeer cs = new CentralStationPeer();
		cs.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		background(() -> {
			while (true) {
				try {
					cs.serve(cs.server.accept());
				} catch (IOException e) {
					return;
				}
			}
		});
		return cs;
	}

	/** Connects to a CSThread that listens on the port (its address "SERVER"). */
	public static CentralStationPeer connect(int port) {
		CentralStationPeer cs = new CentralStationPeer();
		background(() -> {
			for (int i = 0; i < 200; i++) {
				try {
					cs.serve(new Socket(InetAddress.getLoopbackAddress(), port));
					return;
				} catch (IOException e) {
					sleep(50);
				}
			}
		});
		return cs;
	}

	public String port() {
		return String.valueOf(server.getLocalPort());
	}

	/** A CSThread that dials this central station. */
	public CSThread link(String protocol, String line, String mode) throws IOException {
		return new CSThread("127.0.0.1", port(), protocol, line, mode);
	}

	/** The next frame that reached the central station; fails after 10 s without one. */
	public String next() throws InterruptedException {
		String frame = frames.poll(10, TimeUnit.SECONDS);
		assertNotNull(frame, "no frame reached the central station");
		return frame;
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve(Socket sock) {
		connections.incrementAndGet();
		background(() -> {
			byte[] buf = new byte[4096];
			try (Socket s = sock) {
				int n;
				while ((n = s.getInputStream().read(buf)) > 0) {
					frames.add(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
					s.getOutputStream().write(6);
				}
			} catch (IOException e) {
				// the gateway closed or reset the link
			}
		});
	}

	public static void background(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
