package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the servers that the app reaches over http: its own server (proxy.example/NeTr)
 * and the transit operators' sites. It is not their code: it listens on this machine, receives
 * the absolute-form requests that the JVM's http.proxyHost/http.proxyPort setting sends it, and
 * computes each reply from the request and the small data set in stubs/data/. Each area of the
 * app has its own class here that answers its hosts and paths.
 */
public class StandInServer {

	/** One area's pages: the reply to a request, or null when the request is not its own. */
	public interface Pages {
		Reply answer(Request request) throws IOException;
	}

	/** A request as the app sent it: host, path and the query's parameters. */
	public static class Request {
		public final String host;
		public final String path;
		public final String rawQuery;
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(URI uri, String hostHeader) {
			host = uri.getHost() != null ? uri.getHost() : hostHeader.replaceAll(":.*", "");
			path = uri.getRawPath();
			rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		}

		/** A query parameter decoded with the given charset, or "" when absent. */
		public String param(String name, Charset charset) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name))
					return URLDecoder.decode(pair.substring(eq + 1), charset);
			}
			return "";
		}

		public String param(String name) {
			return param(name, StandardCharsets.UTF_8);
		}

		/** The path decoded with the given charset. */
		public String path(Charset charset) {
			return URLDecoder.decode(path.replace("+", "%2B"), charset);
		}
	}

	/** A reply: status, content type and body. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply text(String text, Charset charset) {
			return new Reply(200, "text/html; charset=" + charset.name(), text.getBytes(charset));
		}

		/** A text in UTF-8, of the given content type. */
		public static Reply utf8(String type, String text) {
			return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply notFound() {
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
		}

		public static Reply file(File file) throws IOException {
			if (!file.isFile())
				return notFound();
			return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		}
	}

	/** The text with the characters that HTML and XML reserve escaped. */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The data folder, stubs/data of the project. */
	public static File data(String name) {
		return new File(System.getProperty("standin.data", "stubs/data"), name);
	}

	private static final Pages[] PAGES = { new Alerts(), new ItinerairesLyon(),
			new ItinerairesAlsace(), new Horaires(), new Cartes(), new Acces() };

	private static HttpServer server;

	/**
	 * Starts the server once, on the port of the http.proxyPort setting, or on a free port when
	 * another run holds that one; the setting then names the port taken.
	 */
	public static synchronized void ensureStarted() throws IOException {
		if (server != null)
			return;
		int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		System.setProperty("http.proxyPort", String.valueOf(PathFront.start(port, server.getAddress().getPort())));
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Reply reply = null;
		try {
			Request request = new Request(exchange.getRequestURI(),
					String.valueOf(exchange.getRequestHeaders().getFirst("Host")));
			for (int i = 0; reply == null && i < PAGES.length; i++)
				reply = PAGES[i].answer(request);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (reply == null)
			reply = Reply.notFound();
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}
}
