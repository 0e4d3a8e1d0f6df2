package im.civo.client.util;

/**
 * The service refused a request; the message is the error code it answered with.
 */
public class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}
}
