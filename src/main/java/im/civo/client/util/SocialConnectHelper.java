package im.civo.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.facebook.Request;
import com.facebook.Session;
import com.weiboapi.sdk.client.Weibo;
import com.weiboapi.sdk.client.WeiboException;
import com.weiboapi.sdk.client.net.RequestListener;

import im.civo.client.ApplicationCivo;
import im.civo.client.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The app's link to its social networks: binds a Facebook, Twitter or Weibo account (the binding
 * is kept in the "social" preferences), reads the bound account and shares images to the networks
 * and to WeChat. Facebook and Weibo go through their SDKs; Twitter through twitter4j's OAuth, which
 * sends the user to the browser and comes back as
 * {@code <scheme>://twitter?oauth_token=…&oauth_verifier=…}, handed to connectTwitter.
 */
public class SocialConnectHelper {

	private static SocialConnectHelper instance;

	/** The Twitter sign-in under way: its request token and the bind callback connectTwitter ends. */
	private RequestToken twitterRequest;
	private RequestCallback twitterCallback;

	public static synchronized SocialConnectHelper getInstance() {
		if (instance == null) {
			instance = new SocialConnectHelper();
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("social", Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return prefs(ApplicationCivo.getContext());
	}

	public boolean isFacebookBound() {
		return prefs().contains("facebook_token");
	}

	public boolean isTwitterBound() {
		return prefs().contains("twitter_token");
	}

	public boolean isWeiboBound() {
		return prefs().contains("weibo_token");
	}

	/** "" when Weibo is not bound. */
	public String getWeiboAccessToken() {
		return prefs().getString("weibo_token", "");
	}

	public void clearFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		prefs().edit().remove("facebook_token").commit();
	}

	public void clearTwitterToken() {
		prefs().edit().remove("twitter_token").remove("twitter_secret").commit();
	}

	/** Forgets the Weibo binding. */
	public void clearWeiboToken(Context context) {
		prefs(context).edit().remove("weibo_token").commit();
	}

	public void unbindAll(Activity activity) {
		clearWeiboToken(activity);
		clearFacebookSession();
		clearTwitterToken();
	}

	/** Ends a bind: onSuccess, or onError when error is set, then onFinish. */
	private static void finish(RequestCallback callback, Exception error) {
		if (error == null) {
			callback.onSuccess();
		} else {
			callback.onError(error);
		}
		callback.onFinish();
	}

	/**
	 * Binds the Facebook account that is signed in. forceLogin, here and in bindWeibo and
	 * bindTwitter, is true from the login and settings screens and false from the share screens;
	 * each binds only a network that is not bound, so the sign-in runs either way.
	 */
	public void bindFacebook(Activity activity, boolean forceLogin, final RequestCallback callback) {
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, Exception exception) {
				if (exception == null) {
					prefs().edit().putString("facebook_token", session.getAccessToken()).commit();
				}
				finish(callback, exception);
			}
		});
	}

	public void bindWeibo(Activity activity, boolean forceLogin, final RequestCallback callback) {
		Weibo.authorize(activity, new RequestListener() {
			@Override
			public void onComplete(String accessToken) {
				prefs().edit().putString("weibo_token", accessToken).commit();
				finish(callback, null);
			}

			@Override
			public void onError(WeiboException error) {
				finish(callback, error);
			}
		});
	}

	/**
	 * Asks Twitter for a request token and opens its authorization page in the browser, which
	 * returns to scheme://twitter; the screen that receives it calls connectTwitter.
	 */
	public void bindTwitter(final Activity activity, boolean forceLogin, final String scheme,
			final RequestCallback callback) {
		twitterCallback = callback;
		final Twitter twitter = twitter(null);
		new TwitterTask() {
			@Override
			Object call() throws TwitterException {
				return twitter.getOAuthRequestToken(scheme + "://twitter");
			}

			@Override
			void done(Object result) {
				if (result instanceof TwitterException) {
					twitterCallback = null;
					finish(callback, (TwitterException) result);
				} else {
					twitterRequest = (RequestToken) result;
					// Not twitterRequest.getAuthorizationURL(): that reads twitter4j's global configuration.
					String url = twitterConfiguration().getOAuthAuthorizationURL() + "?oauth_token=" + twitterRequest.getToken();
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		}.execute();
	}

	/**
	 * Completes bindTwitter with the browser's return: trades the verifier for an access token and
	 * ends the pending callback. A return without a verifier (the user said no) only finishes it;
	 * one with no sign-in pending is ignored.
	 */
	public void connectTwitter(Activity activity, final String verifier, String token) {
		final RequestCallback callback = twitterCallback;
		if (callback == null) {
			return;
		}
		twitterCallback = null;
		if (verifier == null) {
			callback.onFinish();
			return;
		}
		final Twitter twitter = twitter(null);
		final RequestToken request = new RequestToken(token, twitterRequest.getTokenSecret());
		new TwitterTask() {
			@Override
			Object call() throws TwitterException {
				return twitter.getOAuthAccessToken(request, verifier);
			}

			@Override
			void done(Object result) {
				if (result instanceof AccessToken) {
					AccessToken access = (AccessToken) result;
					prefs().edit().putString("twitter_token", access.getToken())
							.putString("twitter_secret", access.getTokenSecret()).commit();
				}
				finish(callback, result instanceof TwitterException ? (TwitterException) result : null);
			}
		}.execute();
	}

	public void getFacebookMe(Request.GraphUserCallback callback) {
		Request.newMeRequest(Session.getActiveSession(), callback).executeAsync();
	}

	/**
	 * Hands the bound Twitter account to callback.verifiedCredentials, or the failure to
	 * callback.onException, on the UI thread.
	 */
	public void getTwitterMe(final TwitterAdapter callback) {
		final Twitter twitter = twitter(twitterToken());
		new TwitterTask() {
			@Override
			Object call() throws TwitterException {
				return twitter.verifyCredentials();
			}

			@Override
			void done(Object result) {
				if (result instanceof User) {
					callback.verifiedCredentials((User) result);
				} else {
					callback.onException((TwitterException) result, TwitterMethod.VERIFY_CREDENTIALS);
				}
			}
		}.execute();
	}

	/** Hands the bound Weibo account (users/show JSON) to listener.onComplete. */
	public void getWeiboMe(RequestListener listener) {
		Weibo.showUser(getWeiboAccessToken(), listener);
	}

	public void uploadFacebookPhoto(File image, String text, Request.Callback callback) throws FileNotFoundException {
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, callback);
		request.getParameters().putString("message", text);
		request.executeAsync();
	}

	public void uploadImageToWeibo(String text, String imagePath, double lat, double lng, RequestListener listener) {
		Weibo.upload(getWeiboAccessToken(), text, imagePath, lat, lng, listener);
	}

	/** Tweets text with the image; listener hears it on twitter4j's thread. */
	public void postTwitterStatus(String text, File image, double lat, double lng, TwitterAdapter listener) {
		StatusUpdate update = new StatusUpdate(text);
		update.setMedia(image);
		update.setLocation(new GeoLocation(lat, lng));
		AsyncTwitter twitter = new AsyncTwitterFactory(twitterConfiguration()).getInstance(twitterToken());
		twitter.addListener(listener);
		twitter.updateStatus(update);
	}

	/** Hands the image to WeChat's own share screen. */
	public void shareImageToWeixin(Context context, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.tencent.mm");
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		context.startActivity(intent);
	}

	/** The app's account on the network, as a post names it (the pages of ActivitySettingsContact). */
	public String getShareName(ShareTarget target) {
		switch (target) {
		case ShareToSina:
			return "@examplelife";
		case ShareToTwitter:
			return "@exampleapp";
		case ShareToFacebook:
			return "exampleapp";
		default:
			return "";
		}
	}

	/** The app's page on the network. */
	public String getShareUrl(ShareTarget target) {
		switch (target) {
		case ShareToSina:
			return "http://weibo.com/examplelife";
		case ShareToTwitter:
			return "https://twitter.com/exampleapp";
		case ShareToFacebook:
			return "http://www.facebook.com/exampleapp";
		default:
			return "";
		}
	}

	private static AccessToken twitterToken() {
		return new AccessToken(prefs().getString("twitter_token", ""), prefs().getString("twitter_secret", ""));
	}

	private static Twitter twitter(AccessToken token) {
		return new TwitterFactory(twitterConfiguration()).getInstance(token);
	}

	/** twitter4j pointed at AppConfig.twitterUrl. */
	private static Configuration twitterConfiguration() {
		return new ConfigurationBuilder().setOAuthConsumerKey(AppConfig.twitterKey)
				.setOAuthConsumerSecret(AppConfig.twitterSecret)
				.setOAuthRequestTokenURL(AppConfig.twitterUrl + "oauth/request_token")
				.setOAuthAuthorizationURL(AppConfig.twitterUrl + "oauth/authorize")
				.setOAuthAccessTokenURL(AppConfig.twitterUrl + "oauth/access_token")
				.setRestBaseURL(AppConfig.twitterUrl + "1.1/").build();
	}

	/** A twitter4j call made off the UI thread; done hears its result, or its TwitterException, on the UI thread. */
	private abstract static class TwitterTask extends AsyncTask<Void, Void, Object> {

		abstract Object call() throws TwitterException;

		abstract void done(Object result);

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return call();
			} catch (TwitterException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			done(result);
		}
	}
}
