package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (not the operators' code): the front that listens on the proxy
 * port. Through a proxy, HttpURLConnection sends a URL without a path as it is written
 * ("GET http://www.acces.tcl.fr HTTP/1.1"); the JDK's HttpServer finds no context for an empty
 * path and answers 404 itself. The front adds the "/" to such request lines and passes every
 * other byte through, both ways, to the HttpServer.
 */
class PathFront {

	/** A request line whose absolute URL has no path: method, scheme and host, then "?" or a space. */
	private static final Pattern NO_PATH = Pattern.compile("^([A-Z]+ http://[^/?\\s]+)([?\\s])");

	/**
	 * Listens on the port, or on a free port when another run holds that one, and forwards each
	 * connection to the server's port. Returns the port taken.
	 */
	static int start(int port, int serverPort) throws IOException {
		ServerSocket front;
		try {
			front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (BindException e) {
			front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		}
		final ServerSocket listening = front;
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = listening.accept();
					Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort);
					pipe(client, server, true);
					pipe(server, client, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "stand-in front");
		accept.setDaemon(true);
		accept.start();
		return front.getLocalPort();
	}

	/** Copies from one socket to the other (mending request lines on the way in), then closes both. */
	private static void pipe(Socket from, Socket to, boolean requests) {
		Thread copy = new Thread(() -> {
			try {
				InputStream in = new BufferedInputStream(from.getInputStream());
				OutputStream out = to.getOutputStream();
				if (!requests) {
					in.transferTo(out);
					return;
				}
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;) {
					line.write(b);
					if (b == '\n' || in.available() == 0) {
						String text = line.toString(StandardCharsets.ISO_8859_1);
						out.write(NO_PATH.matcher(text).replaceFirst("$1/$2").getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
						line.reset();
					}
				}
			} catch (IOException e) {
				// the other side closed the connection
			} finally {
				close(from);
				close(to);
			}
		}, "stand-in front pipe");
		copy.setDaemon(true);
		copy.start();
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
