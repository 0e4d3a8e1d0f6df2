/*
 * Global session values shared through static fields, each starting as an empty string.
 */
package im.civo.client.session;

public class SessionState {
	public static String token = "";
	public static String imageDir = "";
	public static String account = "";
}
