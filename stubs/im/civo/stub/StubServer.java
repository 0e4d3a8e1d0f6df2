package im.civo.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the photo-sharing service that the app's RemoteHelper calls, and for the upload
 * and geocoding hosts the app names: a small working HTTP server that keeps all its state in
 * memory (Store). Requests are GETs with a query or POSTs with a form body; each answer is a JSON
 * object in the keys JsonMapper reads, or {"error": code} with an error status when the service
 * refuses. Each domain's handlers sit in their own class, whose install() puts its paths in the
 * routes; a path ending in "/" takes every path below it.
 * <p>
 * Tests: {@code AppConfig.setServerUrl(StubServer.start())}, then {@code StubServer.stop()}. Run
 * alone: {@code java -cp target/classes im.civo.stub.StubServer [port]} (port 8080 by default).
 */
public class StubServer {
	/** Answers one request with a Map (sent as JSON) or a byte[] (sent as it is). */
	public interface Handler {
		Object handle(Request req) throws Refusal;
	}

	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	static {
		AccountApi.install();
		UserApi.install();
		AppApi.install();
		FileApi.install();
		GeoApi.install();
		CommentApi.install();
		HonorApi.install();
		ContentApi.install();
		PalApi.install();
		MatchApi.install();
		HomeApi.install();
		PostApi.install();
	}

	/** The lowest app version the service serves; older ones are told to upgrade. */
	public static String minVersion = System.getProperty("civo.minVersion", "1.0");

	private static HttpServer server;
	private static Store store;

	static void route(String path, Handler handler) {
		ROUTES.put(path, handler);
	}

	/** Starts a fresh service on a free loopback port and returns its base address. */
	public static String start() throws IOException {
		return start(0);
	}

	public static synchronized String start(int port) throws IOException {
		store = new Store();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StubServer::serve);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The running service's state. */
	public static Store store() {
		return store;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Serving at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Handler handler = ROUTES.get(path);
		if (handler == null) {
			handler = ROUTES.get(path.substring(0, path.indexOf('/') + 1));
		}
		int status = 200;
		Object answer;
		try {
			if (handler == null) {
				throw new Refusal("not_found", 404);
			}
			Request req = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
					readAll(exchange.getRequestBody()), store);
			synchronized (store) {
				answer = handler.handle(req);
			}
		} catch (Refusal refusal) {
			status = refusal.status;
			answer = answer("error", refusal.getMessage());
		}
		boolean raw = answer instanceof byte[];
		byte[] body = raw ? (byte[]) answer : json(answer).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", raw ? "application/octet-stream" : "application/json; charset=utf-8");
		send(exchange, status, body);
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A JSON object of names and values in turn. */
	public static Map<String, Object> answer(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return map;
	}

	/** Writes maps, collections, strings, numbers and booleans as JSON; null members are left out. */
	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() != null) {
					out.append(out.length() == 0 ? "{" : ",").append(json(String.valueOf(entry.getKey())))
							.append(':').append(json(entry.getValue()));
				}
			}
			return out.length() == 0 ? "{}" : out.append('}').toString();
		} else if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				out.append(out.length() == 0 ? "[" : ",").append(json(item));
			}
			return out.length() == 0 ? "[]" : out.append(']').toString();
		} else if (value instanceof Number || value instanceof Boolean || value == null) {
			return String.valueOf(value);
		}
		out.append('"');
		for (char c : value.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < ' ') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			data.write(buffer, 0, n);
		}
		in.close();
		return data.toByteArray();
	}
}
