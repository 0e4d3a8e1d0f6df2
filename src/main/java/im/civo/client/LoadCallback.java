package im.civo.client;

import im.civo.client.model.User2;

/**
 * Told on the UI thread whether ApplicationCivo.loadUser got the current user.
 */
public interface LoadCallback {

	void onLoaded(User2 user);

	void onFailed();
}
