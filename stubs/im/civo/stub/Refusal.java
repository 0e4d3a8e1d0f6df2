package im.civo.stub;

/**
 * Part of the stand-in for the service (StubServer): the service refuses a request; the message
 * is the error code it answers with, which the app's RemoteHelper turns into ApiException.
 */
public class Refusal extends Exception {
	final int status;

	public Refusal(String code) {
		this(code, 400);
	}

	public Refusal(String code, int status) {
		super(code);
		this.status = status;
	}
}
