package im.civo.client.config;

/**
 * App-wide settings. The service's address comes from the system property "civo.server", and
 * points at this machine when none is given; the upload and geocoding hosts follow it.
 */
public class AppConfig {
	/** A writable folder for the images the app makes, ending in "/"; set when the app starts. */
	public static String imageDir = "";
	/** The service's base address, ending in "/". */
	public static String serverUrl;
	/** The host that uploaded files are sent to and served from, ending in "/". */
	public static String uploadHost;
	/** The folder of uploaded images on the upload host, ending in "/". */
	public static String imageUrl;
	/** The folder of uploaded photos, ending in "/". */
	public static String storageUrl;
	/** The geocoding service, which answers in the JSON of Google's geocode API. */
	public static String geocodeUrl;
	/** Twitter's base address for OAuth and REST calls, ending in "/"; "civo.twitter" or this machine. */
	public static String twitterUrl = System.getProperty("civo.twitter", "http://localhost:8081/");
	/** The app's Twitter consumer key and secret. */
	public static String twitterKey = System.getProperty("civo.twitter.key", "civo");
	public static String twitterSecret = System.getProperty("civo.twitter.secret", "civo");

	static {
		setServerUrl(System.getProperty("civo.server", "http://localhost:8080/"));
	}

	/** Points the service, and the hosts on its machine, at url (ending in "/"). */
	public static void setServerUrl(String url) {
		serverUrl = url;
		uploadHost = url + "files/";
		imageUrl = uploadHost + "squarec_images/";
		storageUrl = uploadHost + "uploads/";
		geocodeUrl = url + "maps/api/geocode/json";
	}
}
