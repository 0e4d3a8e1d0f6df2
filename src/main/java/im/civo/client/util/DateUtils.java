package im.civo.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** The date in the given SimpleDateFormat pattern, in the local time zone. */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String format(Date date) {
		return format(date, DEFAULT_PATTERN);
	}

	/** Digits only, such as 20140131235959, for use in a file name. */
	public static String formatTimestamp(Date date) {
		return format(date, "yyyyMMddHHmmss");
	}
}
