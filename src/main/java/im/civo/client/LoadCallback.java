package im.civo.client;

import im.civo.client.model.User;

/**
 * Told on the UI thread whether ApplicationCivo.loadUser got the current user.
 */
public interface LoadCallback {

	void onLoaded(User user);

	void onFailed();
}
