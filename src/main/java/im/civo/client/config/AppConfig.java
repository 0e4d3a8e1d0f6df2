package im.civo.client.config;

/**
 * App-wide settings. The service's address comes from the system property "civo.server", and
 * points at this machine when none is given.
 */
public class AppConfig {
	/** A writable folder for the images the app makes, ending in "/"; set when the app starts. */
	public static String imageDir = "";
	/** The service's base address, ending in "/". */
	public static String serverUrl = System.getProperty("civo.server", "http://localhost:8080/");
	/** Twitter's base address for OAuth and REST calls, ending in "/"; "civo.twitter" or this machine. */
	public static String twitterUrl = System.getProperty("civo.twitter", "http://localhost:8081/");
	/** The app's Twitter consumer key and secret. */
	public static String twitterKey = System.getProperty("civo.twitter.key", "civo");
	public static String twitterSecret = System.getProperty("civo.twitter.secret", "civo");
}
