/*
 * Stand-in for the game's web servers, run on this machine: stubs/hosts maps their host names to
 * 127.0.0.1 and this server listens on port 80 there. It serves the levels.example level-pack
 * store (catalog, products, packs), computing each reply from the request and from the files in
 * stubs/server (catalog.properties, images/, packs/<pack>/); level sharing (LevelShare); and the
 * Twitter API, a sign-in service (TwitterApi). Each service is one handler class and its
 * createContext lines in start().
 *
 * By hand (root, for port 80), from the project root:
 *   javac -d target/stubserver stubs/server/stubserver/*.java && java -cp target/stubserver stubserver.StubServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

	/** The folder holding the served files; the system property stubs.server.dir, else stubs/server. */
	public static final File ROOT = new File(System.getProperty("stubs.server.dir", "stubs/server"));

	/**
	 * The running server's stopper is kept in the system properties, so that it is one per JVM even
	 * when several class loaders (test sandboxes) load this class.
	 */
	private static final String RUNNING = "stubserver.running";

	/**
	 * Starts the server once; later calls return at once while it runs. When another process holds
	 * the port (a server started by hand, another test run), that one serves and stop cannot end it.
	 */
	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().containsKey(RUNNING))
				return;
			HttpServer s;
			try {
				s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			} catch (BindException e) {
				System.out.println("stub server: port 80 is already served by another process");
				return;
			}
			LevelsStore store = new LevelsStore(ROOT);
			s.createContext("/get_catalog.php", store::catalog);
			s.createContext("/get_product.php", store::product);
			s.createContext("/kk", new LevelShare());
			TwitterApi twitter = new TwitterApi();
			s.createContext("/oauth/", twitter);
			s.createContext("/1/statuses/", twitter);
			s.start();
			System.getProperties().put(RUNNING, (Runnable) () -> s.stop(0));
		}
	}

	/** Stops it, so that the game finds no server (until start is called again). */
	public static void stop() {
		synchronized (System.getProperties()) {
			Object stopper = System.getProperties().remove(RUNNING);
			if (stopper != null)
				((Runnable) stopper).run();
		}
	}

	/** The query parameters of a request, decoded. */
	static Map<String, String> query(HttpExchange ex) {
		String q = ex.getRequestURI().getRawQuery();
		return q == null ? new HashMap<>() : form(q);
	}

	/** The pairs of a URL-encoded form or query string, decoded. */
	static Map<String, String> form(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	/** Sends a reply; extra headers come as name, value pairs. */
	static void reply(HttpExchange ex, int status, String contentType, byte[] body, String... headers) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		for (int i = 0; i + 1 < headers.length; i += 2)
			ex.getResponseHeaders().set(headers[i], headers[i + 1]);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void fail(HttpExchange ex, int status, String message) throws IOException {
		reply(ex, status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on http://127.0.0.1:80/, files from " + ROOT.getAbsolutePath());
	}
}
