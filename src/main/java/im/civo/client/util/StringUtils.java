package im.civo.client.util;

import java.util.regex.Pattern;

import im.civo.client.config.AppConfig;

public class StringUtils {
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	/** False for null and "". */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** True for null and "". */
	public static boolean isEmpty(String s) {
		return !isNotEmpty(s);
	}

	public static boolean isValidEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * A full URL for a URI the server gave: a path is taken against AppConfig.serverUrl, and an
	 * http or https URL is returned as it is.
	 */
	public static String resolveUrl(String uri) {
		if (uri == null || uri.startsWith("http://") || uri.startsWith("https://")) {
			return uri;
		}
		return AppConfig.serverUrl + (uri.startsWith("/") ? uri.substring(1) : uri);
	}
}
