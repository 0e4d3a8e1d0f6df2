package im.civo.client.util;

/**
 * The Object payload is untyped. Caller and listener must agree on its type.
 */
public interface ResultListener {

	void onSuccess(Object obj);

	void onFailure(Object obj);
}
