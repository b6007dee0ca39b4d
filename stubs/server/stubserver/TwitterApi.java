/*
 * Stand-in for the Twitter API (api.twitter.com), part of StubServer. Written from the game's
 * TwitterActivity, which signs its requests with signpost (OAuth 1.0a, Authorization header):
 *   POST /oauth/request_token             a new request token for the oauth_callback
 *   GET  /oauth/authorize?oauth_token=T   the player's browser page: the player allows the game,
 *                                         it redirects to the callback with T and a verifier
 *   POST /oauth/access_token              the access token, for a request token and its verifier
 *   POST /1/statuses/update.json          posts the form's status on the access token's timeline
 *   GET  /1/statuses/user_timeline.json   the access token's timeline, newest first
 * A signed request needs oauth_consumer_key and oauth_signature in its header; the signature itself
 * is not checked. Tokens and timelines are kept while the server runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TwitterApi implements HttpHandler {

	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final String FORM = "application/x-www-form-urlencoded";

	private final SecureRandom random = new SecureRandom();
	/** Request token to its callback, then (once authorized) to its verifier. */
	private final Map<String, String> callbacks = new ConcurrentHashMap<>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<>();
	/** Access token to its timeline. */
	private final Map<String, List<String>> timelines = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/oauth/authorize")) {
			authorize(ex);
			return;
		}
		Map<String, String> oauth = oauthParams(ex);
		if (!oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_signature")) {
			StubServer.fail(ex, 401, "Could not authenticate you.");
			return;
		}
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
			String requestToken = token();
			callbacks.put(requestToken, oauth.get("oauth_callback"));
			replyForm(ex, "oauth_token=" + requestToken + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token")) {
			String verifier = token == null ? null : verifiers.remove(token);
			if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
				StubServer.fail(ex, 401, "Invalid request token or verifier.");
				return;
			}
			String accessToken = token();
			timelines.put(accessToken, new ArrayList<>());
			// The screen name is always kiko_player and no user_id is sent, whereas Twitter's
			// access-token reply names the account that signed in and gives its user_id.
			replyForm(ex, "oauth_token=" + accessToken + "&oauth_token_secret=" + token() + "&screen_name=kiko_player");
		} else if (token == null || !timelines.containsKey(token)) {
			StubServer.fail(ex, 401, "Invalid or expired token.");
		} else if (path.equals("/1/statuses/update.json") && ex.getRequestMethod().equals("POST")) {
			String status = StubServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("status");
			if (status == null || status.isEmpty()) {
				StubServer.fail(ex, 403, "Missing status.");
				return;
			}
			List<String> timeline = timelines.get(token);
			// Any status is stored, even a repeat of the last one or one over 140 characters;
			// Twitter refuses both.
			timeline.add(0, status);
			// A status holds only an id and its text. The id counts from the oldest, so the third
			// post gets 3, unlike Twitter's unique ids, and the user, date and other fields that
			// Twitter sends are absent.
			replyJson(ex, status(timeline.size(), status));
		} else if (path.equals("/1/statuses/user_timeline.json")) {
			List<String> timeline = timelines.get(token);
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < timeline.size(); i++)
				sb.append(i == 0 ? "" : ",").append(status(timeline.size() - i, timeline.get(i)));
			replyJson(ex, sb.append("]").toString());
		} else
			StubServer.fail(ex, 404, "Sorry, that page does not exist.");
	}

	/** The player allows the game: back to the game's callback with the token and a verifier. */
	private void authorize(HttpExchange ex) throws IOException {
		String requestToken = StubServer.query(ex).get("oauth_token");
		String callback = requestToken == null ? null : callbacks.remove(requestToken);
		if (callback == null) {
			StubServer.fail(ex, 401, "Invalid request token.");
			return;
		}
		String verifier = token();
		verifiers.put(requestToken, verifier);
		// The redirect comes at once, with no sign-in or consent page such as Twitter shows.
		StubServer.reply(ex, 302, "text/plain", new byte[0], "Location",
				callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	/** The oauth_* parameters of the Authorization header, decoded. */
	private static Map<String, String> oauthParams(HttpExchange ex) {
		Map<String, String> params = new HashMap<>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth "))
			return params;
		Matcher m = HEADER_PARAM.matcher(header);
		while (m.find())
			params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		return params;
	}

	private static String status(int id, String text) {
		return "{\"id\":" + id + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	private static void replyForm(HttpExchange ex, String body) throws IOException {
		StubServer.reply(ex, 200, FORM, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void replyJson(HttpExchange ex, String body) throws IOException {
		StubServer.reply(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
