/*
 * Stand-in for the Sina Weibo SDK (authorization, users/show and statuses/upload), as a sign-in
 * service on this machine: nobody is signed in until a test's own call, signInForTest, signs a
 * user in. Authorizing then gives that user's access token, and calls made with it complete for
 * him; without one they fail. Uploads are kept in uploads so that a test can see them. Listeners
 * are called at once on the calling thread.
 */
package com.weiboapi.sdk.client;

import android.app.Activity;

import com.weiboapi.sdk.client.net.RequestListener;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Weibo {

	/** The uploaded statuses: "text", "pic" (image path), "lat", "long" and "user". */
	public static final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());

	private static JSONObject user;
	private static String accessToken;

	/**
	 * Signs a user in (tests only), given as Weibo's user JSON: "id", "screen_name", "gender",
	 * "profile_image_url".
	 */
	public static void signInForTest(JSONObject weiboUser) {
		user = weiboUser;
		accessToken = UUID.randomUUID().toString();
	}

	/** Hands the signed-in user's access token to listener.onComplete. */
	public static void authorize(Activity activity, RequestListener listener) {
		if (user == null) {
			listener.onError(new WeiboException("No Weibo user is signed in"));
		} else {
			listener.onComplete(accessToken);
		}
	}

	/** users/show: the user the token belongs to. */
	public static void showUser(String token, RequestListener listener) {
		if (check(token, listener)) {
			listener.onComplete(user.toString());
		}
	}

	/** statuses/upload: posts text with the image at imagePath. */
	public static void upload(String token, String text, String imagePath, double lat, double lng,
			RequestListener listener) {
		if (imagePath == null || !new File(imagePath).isFile()) {
			listener.onError(new WeiboException("No image at " + imagePath));
		} else if (check(token, listener)) {
			Map<String, Object> status = new HashMap<String, Object>();
			status.put("text", text);
			status.put("pic", imagePath);
			status.put("lat", lat);
			status.put("long", lng);
			status.put("user", user);
			JSONObject post = new JSONObject(status);
			uploads.add(post);
			listener.onComplete(post.toString());
		}
	}

	private static boolean check(String token, RequestListener listener) {
		if (user == null || !accessToken.equals(token)) {
			listener.onError(new WeiboException("Invalid access token"));
			return false;
		}
		return true;
	}
}
