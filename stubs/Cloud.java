/*
 * Stand-in for the cloud server that ssl.ClientJSON connects to, for trying the gateway on this
 * machine; it is not the real cloud service. Run from the project root: java stubs/Cloud.java
 * It listens with TLS on loopback port 11112 (the port written in ClientJSON) with server.jks,
 * prints each line the gateway sends (the {"csId":...} greeting, {"ack":true} replies), sends each
 * line typed on standard input to the gateway (a JSON array of events, [{"keepalive":1}],
 * [{"undeploy":1}]), and every 5 s sends a line shorter than 10 characters, which ClientJSON takes
 * as a ping, so that its 15 s read timeout does not drop the link.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Cloud {
	static volatile PrintWriter gateway;

	public static void main(String[] args) throws Exception {
		char[] password = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream("server.jks")) {
			keystore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keystore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		ServerSocket server = context.getServerSocketFactory().createServerSocket(11112, 50, InetAddress.getLoopbackAddress());
		System.out.println("cloud listening on port 11112");
		background(() -> {
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = stdin.readLine()) != null)
				send(line);
		});
		background(() -> {
			while (true) {
				Thread.sleep(5000);
				if (gateway != null)
					send("ping");
			}
		});
		while (true) {
			Socket link = server.accept();
			System.out.println("gateway connected: " + link.getRemoteSocketAddress());
			gateway = new PrintWriter(link.getOutputStream(), true);
			background(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()))) {
					String line;
					while ((line = in.readLine()) != null)
						if (!line.isEmpty())
							System.out.println("<= " + line);
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
				System.out.println("gateway disconnected");
			});
		}
	}

	static void send(String line) {
		PrintWriter out = gateway;
		if (out == null)
			System.out.println("no gateway connected");
		else
			out.println(line);
	}

	interface Job {
		void run() throws Exception;
	}

	static void background(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
