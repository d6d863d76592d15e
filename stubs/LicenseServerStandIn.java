/*
 * Stand-in for the licence server, which cannot be reached from here: a loopback HTTPS proxy that
 * refuses every request with "HTTP/1.1 403 Forbidden". It never answers as a licence server.
 * Point a JVM at it with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>; licence activation
 * then ends in its download error and writes no licence file.
 *
 * Start: java stubs/LicenseServerStandIn.java [port]   (no port, or 0, takes a free one)
 * It prints "listening on 127.0.0.1:<port>", then the first line of each request it refuses.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LicenseServerStandIn
{
	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0, 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				String requestLine = in.readLine();
				for (String line = requestLine; line != null && !line.isEmpty(); line = in.readLine()) {
					// read the request head up to the blank line
				}
				System.out.println("refused: " + requestLine);
				socket.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			catch (IOException ex) {
				System.out.println("error: " + ex.getMessage());
			}
		}
	}
}
