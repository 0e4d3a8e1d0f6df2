package im.civo.stub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the service (StubServer): one request, with its parameters (from the
 * query, and from the form body of a POST), its raw body and the state it works on.
 */
public class Request {
	public final String method;
	/** The path without its leading "/", such as "user/me". */
	public final String path;
	public final byte[] body;
	public final Store store;
	private final Map<String, String> params = new HashMap<String, String>();

	Request(String method, String path, String query, byte[] body, Store store) throws Refusal {
		this.method = method;
		this.path = path;
		this.body = body;
		this.store = store;
		try {
			params.putAll(form(query));
			if ("POST".equals(method)) {
				params.putAll(form(new String(body, "UTF-8")));
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new Refusal("invalid_request");
		}
	}

	/** The names and values of a query or form body. */
	static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> form = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				form.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** A parameter the request must carry. */
	public String param(String name) throws Refusal {
		String value = params.get(name);
		if (value == null) {
			throw new Refusal("missing_" + name);
		}
		return value;
	}

	public String opt(String name, String otherwise) {
		return params.containsKey(name) ? params.get(name) : otherwise;
	}

	public long longParam(String name) throws Refusal {
		try {
			return Long.parseLong(param(name));
		} catch (NumberFormatException e) {
			throw new Refusal("invalid_" + name);
		}
	}

	public double doubleParam(String name) throws Refusal {
		try {
			return Double.parseDouble(param(name));
		} catch (NumberFormatException e) {
			throw new Refusal("invalid_" + name);
		}
	}

	/** Puts the parameters among names that the request carries into target. */
	public void copy(Map<String, Object> target, String... names) {
		for (String name : names) {
			if (params.containsKey(name)) {
				target.put(name, params.get(name));
			}
		}
	}

	/** The id of the user whose access token came with the request. */
	public long uid() throws Refusal {
		Long uid = store.tokens.get(opt("token", ""));
		if (uid == null) {
			throw new Refusal("invalid_token", 401);
		}
		return uid;
	}

	/** The user whose access token came with the request. */
	public Map<String, Object> me() throws Refusal {
		return store.users.get(uid());
	}
}
