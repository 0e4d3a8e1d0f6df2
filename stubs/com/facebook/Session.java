/*
 * Stand-in for the Facebook Android SDK 3.x Session, as a sign-in service on this machine: no
 * session is open until a test's own call, openForTest, opens one for a given user. Opening
 * then succeeds for that user, and fails while none is open. No login screen is shown.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.io.Serializable;
import java.util.UUID;

public class Session implements Serializable {

	/** Request code of the SDK's login screen. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	/** Hears an opening: exception is null when the session is open. */
	public interface StatusCallback {
		void call(Session session, Exception exception);
	}

	private static Session active;

	final transient GraphUser user;
	private final String accessToken = UUID.randomUUID().toString();
	boolean opened = true;

	private Session(GraphUser user) {
		this.user = user;
	}

	/** Signs the user in and opens the active session for him (tests only). */
	public static void openForTest(GraphUser user) {
		active = new Session(user);
	}

	public static Session getActiveSession() {
		return active;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = active;
		callback.call(session, session != null && session.opened ? null
				: new IllegalStateException("No Facebook user is signed in"));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			bundle.putSerializable("com.facebook.sdk.Session.saveSessionKey", session);
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
		if (active == this) {
			active = null;
		}
	}

	/** Opening never starts a login screen here, so no result is ever pending. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
