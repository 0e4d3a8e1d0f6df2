/*
 * Runs the OAuth 1.0a handshake (request token, authorize, access token) and then answers two REST
 * 1.1 calls for the user of an access token, keeping all tokens, ids and posts in memory for the
 * life of the object; start() must come first, since user JSON builds its picture address from
 * base.
 */
package im.civo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for Twitter's OAuth 1.0a and REST 1.1 endpoints that twitter4j 3.0.6 calls for
 * SocialConnectHelper, served on loopback by the JDK's HttpServer. Signatures are not verified;
 * consumer keys, tokens and verifiers are. The authorize page signs in the user whose screen_name
 * it is given and redirects to the request's callback with a verifier. Statuses, posted with
 * media as the app posts them, are kept in posts; each user's profile picture is a plain square.
 */
public class TwitterStub {

	/** Posted statuses: "user" (screen name), "status", "lat", "long" and "media" (byte count). */
	public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private HttpServer server;
	private String base;
	/** Request token: its callback URL, verifier and the screen name that approved it. */
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> approvers = new ConcurrentHashMap<String, String>();
	/** Access token: screen name. */
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, Long> ids = new ConcurrentHashMap<String, Long>();

	/** Starts the server on a free loopback port and returns its base URL, ending in "/". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = Request.form(ex.getRequestURI().getRawQuery());
		Map<String, String> oauth = new HashMap<String, String>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		Map<String, String> form = type != null && type.startsWith("multipart/form-data")
				? decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9))
				: Request.form(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		String user = accessTokens.get(String.valueOf(oauth.get("oauth_token")));

		if (path.equals("/oauth/authorize")) {
			String token = query.get("oauth_token");
			// Twitter's authorize page has the user sign in; here the screen_name query parameter
			// is taken as that sign-in, and the redirect follows at once.
			String name = query.get("screen_name");
			if (token == null || !callbacks.containsKey(token) || name == null || name.isEmpty()) {
				reply(ex, 401, "Invalid request token or screen name");
			} else {
				String verifier = newToken();
				verifiers.put(token, verifier);
				approvers.put(token, name);
				String callback = callbacks.get(token);
				ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
						+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
				reply(ex, 302, "");
			}
		} else if (path.startsWith("/profile_images/")) {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			// Every profile image is the same all-black 48x48 PNG, whichever user it is asked for.
			ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
			StubServer.send(ex, 200, picture.toByteArray());
		} else if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_consumer_key").isEmpty()) {
			// Only an absent or empty consumer key is refused here; Twitter also rejects keys it
			// did not issue.
			error(ex, 401, 32, "Could not authenticate you");
		} else if (path.equals("/oauth/request_token")) {
			if (form.get("oauth_callback") == null) {
				reply(ex, 400, "oauth_callback missing");
				return;
			}
			String token = newToken();
			callbacks.put(token, form.get("oauth_callback"));
			reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token")) {
			String token = String.valueOf(oauth.get("oauth_token"));
			String verifier = verifiers.get(token);
			if (verifier == null || !verifier.equals(form.get("oauth_verifier"))) {
				reply(ex, 401, "Invalid request token or verifier");
			} else {
				String name = approvers.remove(token);
				verifiers.remove(token);
				callbacks.remove(token);
				String access = newToken();
				accessTokens.put(access, name);
				reply(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + newToken() + "&user_id="
						+ idOf(name) + "&screen_name=" + name);
			}
		} else if (user == null) {
			error(ex, 401, 89, "Invalid or expired token");
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			reply(ex, 200, userJson(user).toString());
		} else if (path.equals("/1.1/statuses/update_with_media.json")) {
			String status = form.get("status");
			if (status == null || status.isEmpty() || !form.containsKey("media[]")) {
				error(ex, 403, 189, "Status or media missing");
			} else {
				Map<String, String> post = new HashMap<String, String>();
				post.put("user", user);
				post.put("status", status);
				post.put("lat", form.get("lat"));
				post.put("long", form.get("long"));
				post.put("media", String.valueOf(form.get("media[]").length()));
				posts.add(post);
				Map<String, Object> json = new HashMap<String, Object>();
				// The status id is the number of posts so far (1 for the first), not a Twitter
				// snowflake id.
				json.put("id", (long) posts.size());
				json.put("text", status);
				json.put("created_at", now());
				json.put("user", userJson(user));
				reply(ex, 200, new JSONObject(json).toString());
			}
		} else {
			error(ex, 404, 34, "Sorry, that page does not exist");
		}
	}

	private long idOf(String name) {
		if (!ids.containsKey(name)) {
			ids.put(name, 1000L + ids.size());
		}
		return ids.get(name);
	}

	private JSONObject userJson(String name) {
		long id = idOf(name);
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", id);
		user.put("id_str", String.valueOf(id));
		user.put("name", name);
		user.put("screen_name", name);
		user.put("profile_image_url", base + "profile_images/" + id + ".png");
		// created_at is the time of the call, where Twitter gives when the account was made.
		user.put("created_at", now());
		return new JSONObject(user);
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Parts of a multipart body read as ISO-8859-1; text parts are turned back into UTF-8, files stay as bytes. */
	private static Map<String, String> decodeMultipart(String body, String boundary) {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			String value = part.substring(end + 4, part.length() - 2);
			map.put(name.group(1), part.substring(0, end).contains("filename=") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void error(HttpExchange ex, int code, int twitterCode, String message) throws IOException {
		reply(ex, code, "{\"errors\":[{\"message\":\"" + message + "\",\"code\":" + twitterCode + "}]}");
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		StubServer.send(ex, code, text.getBytes(StandardCharsets.UTF_8));
	}
}
