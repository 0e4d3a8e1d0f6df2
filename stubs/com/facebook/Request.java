/*
 * Stand-in for the Facebook Android SDK 3.x Request: a request completes for the user of an open
 * Session (see Session.openForTest) and fails while none is open. Photo uploads are kept in
 * uploads so that a test can see them. Callbacks run at once on the calling thread.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/** The uploaded photos, each with the parameters "picture" (file path), "message" and "user" (id). */
	public static final List<Request> uploads = Collections.synchronizedList(new ArrayList<Request>());

	private final Session session;
	private final Bundle parameters = new Bundle();
	private final Callback callback;
	private final GraphUserCallback userCallback;

	private Request(Session session, Callback callback, GraphUserCallback userCallback) {
		this.session = session;
		this.callback = callback;
		this.userCallback = userCallback;
	}

	public static Request newUploadPhotoRequest(Session session, File file, Callback callback)
			throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		Request request = new Request(session, callback, null);
		request.parameters.putString("picture", file.getPath());
		return request;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, null, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void executeAsync() {
		boolean open = session != null && session.opened;
		Response response = new Response(open ? null : "No open Facebook session");
		if (userCallback != null) {
			userCallback.onCompleted(open ? session.user : null, response);
			return;
		}
		if (open) {
			parameters.putString("user", session.user.getId());
			uploads.add(this);
		}
		callback.onCompleted(response);
	}
}
