/*
 * Stand-in for the levels.example level-sharing service, part of StubServer. Written from the
 * game's KKShareLevel (upload) and LevelDownloadingActivity (download of a link):
 *   POST /kkpostlevelandroid.php?ver=V&device=D   multipart/form-data, part "data" = the share bundle;
 *                                                 keeps it under a new code, answers "OK <code>"
 *   GET  /kkgetlevel.php?code=C                   the bundle kept under C, as it was posted
 * The bundle is the level plist with its tab-indented, "\n"-ended <key>/<data> entries, which the
 * link reader cuts out again; it is served back byte for byte. Levels are kept while the server runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class LevelShare implements HttpHandler {

	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final Map<String, byte[]> levels = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/kkpostlevelandroid.php") && ex.getRequestMethod().equals("POST"))
			post(ex);
		else if (path.equals("/kkgetlevel.php") && ex.getRequestMethod().equals("GET"))
			get(ex);
		else
			StubServer.fail(ex, 404, "no such page " + path);
	}

	private void post(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] level = part(ex.getRequestHeaders().getFirst("Content-Type"), body, "data");
		if (level == null || level.length == 0) {
			text(ex, "ERROR no level in part data");
			return;
		}
		String code;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++)
				sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
			code = sb.toString();
		} while (levels.putIfAbsent(code, level) != null);
		text(ex, "OK " + code);
	}

	private void get(HttpExchange ex) throws IOException {
		String code = StubServer.query(ex).get("code");
		byte[] level = code == null ? null : levels.get(code);
		if (level == null) {
			StubServer.fail(ex, 404, "no level for code " + code);
			return;
		}
		StubServer.reply(ex, 200, "application/x-plist", level);
	}

	private static void text(HttpExchange ex, String s) throws IOException {
		StubServer.reply(ex, 200, "text/plain; charset=us-ascii", s.getBytes(StandardCharsets.US_ASCII));
	}

	/** The content of the multipart/form-data part of the given name, or null. */
	static byte[] part(String contentType, byte[] body, String name) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return null;
		String boundary = "--" + contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so the offsets found are byte offsets.
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (int at = s.indexOf(boundary); at >= 0; at = s.indexOf(boundary, at + boundary.length())) {
			int headersEnd = s.indexOf("\r\n\r\n", at);
			int next = s.indexOf("\r\n" + boundary, at + boundary.length());
			if (headersEnd < 0 || next < 0)
				return null;
			if (next < headersEnd)
				continue;
			String headers = s.substring(at, headersEnd);
			if (headers.contains("name=\"" + name + "\""))
				return s.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}
}
