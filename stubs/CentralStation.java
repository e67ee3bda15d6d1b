/*
 * Stand-in for the central station's receiving software, for trying the gateway on this machine;
 * it is not the real receiver. It prints each frame that fenlarel.CSThread forwards, control bytes
 * shown readably, and answers each frame with one byte 0x06 (ACK), which CSsender waits for.
 *   java stubs/CentralStation.java PORT        listens on loopback for the gateway
 *   java stubs/CentralStation.java HOST PORT   connects to a gateway started with SERVER as address
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CentralStation {
	public static void main(String[] args) throws IOException {
		if (args.length == 2) {
			serve(new Socket(args[0], Integer.parseInt(args[1])));
			return;
		}
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("central station listening on port " + args[0]);
			while (true)
				serve(server.accept());
		}
	}

	static void serve(Socket link) {
		System.out.println("gateway connected: " + link.getRemoteSocketAddress());
		try (Socket s = link) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = s.getInputStream().read(buf)) > 0) {
				System.out.println("<= " + readable(buf, n));
				s.getOutputStream().write(6);
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		System.out.println("gateway disconnected");
	}

	static String readable(byte[] buf, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			int c = buf[i] & 0xFF;
			if (c == '\n')
				sb.append("<LF>\n");
			else if (c == '\r')
				sb.append("<CR>");
			else if (c == '\t')
				sb.append('\t');
			else if (c < 32 || c == 127)
				sb.append(String.format("<%02X>", c));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}
}
