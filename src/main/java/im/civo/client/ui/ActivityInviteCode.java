/*
 * Shows the user's invite code and lets them post it with a bundled image to Facebook, Twitter,
 * Weibo or Weixin. Each button checks through SocialConnectHelper whether that network is bound;
 * if not, it binds first and shares only from the bind's onSuccess callback. shareTo writes the
 * image to a file, builds the localized message and hands both to the helper, while a
 * non-cancelable progress dialog stays open until a network callback dismisses it. Twitter's OAuth
 * redirect comes back through onNewIntent and Facebook's login through onActivityResult, and when
 * no invite code is stored, onCreate starts InviteCodeTask.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.weiboapi.sdk.client.WeiboException;
import com.weiboapi.sdk.client.net.RequestListener;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.util.RequestCallback;
import im.civo.client.util.ShareTarget;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityInviteCode extends Activity {
	private static final String LOG_TAG = ActivityInviteCode.class.getName();

	/**
	 * Null whenever no loading dialog is open, so a second dismissLoadingDialog call does nothing.
	 */
	private ProgressDialog progressDialog;

	private ImageView facebookButton;
	private ImageView twitterButton;
	private ImageView weiboButton;
	private ImageView weixinButton;

	TextView inviteCodeText;

	/**
	 * Posts to the UI thread so the share callbacks can call it whatever thread they run on; the
	 * prompt is built with a 2000 ms duration.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				new PromptDialog(ActivityInviteCode.this, R.style.transparent_dialog, 2000L, text)
						.dismissPrompt(text, false);
			}
		});
	}

	final void shareTo(final ShareTarget target) {
		double lat = 0, lng = 0;
		// Weixin gets no loading dialog because its branch registers no callback that could
		// dismiss one.
		if (target != ShareTarget.ShareToWeixin) {
			showLoadingDialog();
		}
		String savedFile = saveShareImage(target);
		// Without a last known location the post is sent with coordinates 0, 0.
		if (ApplicationCivo.lastLocation != null) {
			lat = ApplicationCivo.lastLocation.getLatitude();
			lng = ApplicationCivo.lastLocation.getLongitude();
		}

		SocialConnectHelper helper = SocialConnectHelper.getInstance();
		String platform = helper.getShareName(target);
		String shareUrl = helper.getShareUrl(target);
		String inviteCode = UserPrefs.getInstance().getInviteCode();

		// The format arguments are, in order, the share name, the invite code and the getShareUrl()
		// result.
		String message = getResources().getString(R.string.share_invite_default_message, platform, inviteCode, shareUrl);

		switch (target) {
		case ShareToSina: {
			helper.uploadImageToWeibo(message, savedFile, lat, lng, new RequestListener() {

				@Override
				public void onError(WeiboException e) {
					// Errors close the dialog but show no prompt; only onComplete reports success
					// to the user.
					Log.e("onError", e.toString());
					dismissLoadingDialog();
				}

				@Override
				public void onComplete(String response) {
					Log.e("onComplete", "onComplete");
					dismissLoadingDialog();
					showToast(getResources().getString(R.string.operation_suc));
				}
			});
			break;
		}

		case ShareToTwitter: {
			helper.postTwitterStatus(message, new File(savedFile), lat, lng, new TwitterAdapter() {

				@Override
				public void updatedStatus(Status status) {
					dismissLoadingDialog();
					showToast(getResources().getString(R.string.operation_suc));
				}

				@Override
				public void onException(TwitterException e, TwitterMethod method) {
					dismissLoadingDialog();
				}
			});
			break;
		}

		case ShareToFacebook: {
			// Exceptions thrown while starting the upload are only printed.
			try {
				helper.uploadFacebookPhoto(new File(savedFile), message, new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						// Every completed response, whatever its content, closes the dialog and
						// shows the success prompt.
						dismissLoadingDialog();
						showToast(getResources().getString(R.string.operation_suc));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case ShareToWeixin: {
			helper.shareImageToWeixin(this, savedFile);
			break;
		}
		}
	}

	final void shareToWeixin() {
		shareTo(ShareTarget.ShareToWeixin);
	}

	/**
	 * An unbound account is bound first, with "civo-share-invite" passed to bindTwitter, which is
	 * the prefix onNewIntent matches on the Twitter redirect. shareTo runs only on a successful
	 * bind, and bind errors are ignored.
	 */
	final void shareToTwitter() {
		SocialConnectHelper helper = SocialConnectHelper.getInstance();
		if (helper.isTwitterBound()) {
			shareTo(ShareTarget.ShareToTwitter);
		} else {
			helper.bindTwitter(this, false, "civo-share-invite", new RequestCallback() {

				@Override
				public void onSuccess() {
					shareTo(ShareTarget.ShareToTwitter);
				}

				@Override
				public void onError(Exception e) {

				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onFinish() {

				}
			});

		}
	}

	/**
	 * Each call replaces the field with a new dialog. Because it cannot be cancelled, only
	 * dismissLoadingDialog closes it.
	 */
	private void showLoadingDialog() {
		String loading = getResources().getString(R.string.common_loading);
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.setMessage(loading);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	final void dismissLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Decodes the bundled drawable and writes it as JPEG to one fixed path under
	 * AppConfig.imageDir, so each share overwrites the last file. Quality is 23 for Weixin and 100
	 * for the other targets. Returns null if the output file cannot be opened.
	 */
	public String saveShareImage(ShareTarget target) {
		String outputPath = AppConfig.imageDir + "share_invite_img.jpg";
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.invite_code_share_img)).getBitmap();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outputPath);
			// Weixin gets a strongly compressed image
			bitmap.compress(Bitmap.CompressFormat.JPEG, target == ShareTarget.ShareToWeixin ? 23 : 100, out);
		} catch (IOException e) {
			Log.d(LOG_TAG, "error", e);
			return null;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return outputPath;
	}

	/**
	 * Same bind-then-share pattern as Twitter: only a successful bindWeibo triggers shareTo, and
	 * bind errors do nothing.
	 */
	public void shareToSina() {
		SocialConnectHelper helper = SocialConnectHelper.getInstance();
		if (helper.isWeiboBound()) {
			shareTo(ShareTarget.ShareToSina);
		} else {
			helper.bindWeibo(this, false, new RequestCallback() {

				@Override
				public void onSuccess() {
					Log.e("bind weibo", "on complete");
					shareTo(ShareTarget.ShareToSina);
				}

				@Override
				public void onError(Exception e) {

				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onFinish() {
				}
			});
		}
	}

	/**
	 * If the account is not bound, binding starts first and shareTo runs only on success. Bind
	 * errors are logged and nothing is shared.
	 */
	public void shareToFacebook() {
		SocialConnectHelper helper = SocialConnectHelper.getInstance();
		if (helper.isFacebookBound()) {
			shareTo(ShareTarget.ShareToFacebook);
		} else {
			helper.bindFacebook(this, false, new RequestCallback() {
				@Override
				public void onSuccess() {
					shareTo(ShareTarget.ShareToFacebook);
				}

				@Override
				public void onError(Exception e) {
					Log.e("shareToFacebook bindFacebook", e.toString());
				}

				@Override
				public void onError(Throwable e) {
					Log.e("shareToFacebook bindFacebook", e.toString());
				}

				@Override
				public void onFinish() {
				}
			});
		}
	}

	/**
	 * Target of a view click that closes this screen.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the Facebook login activity
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			// Forwards the login result to the active Facebook session so a bind started by
			// shareToFacebook can complete.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite_code);

		facebookButton = (ImageView) findViewById(R.id.img_invite_code_facebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToFacebook();
			}
		});

		twitterButton = (ImageView) findViewById(R.id.img_invite_code_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToTwitter();
			}
		});

		weiboButton = (ImageView) findViewById(R.id.img_invite_code_weibo);
		weiboButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToSina();
			}
		});

		weixinButton = (ImageView) findViewById(R.id.img_invite_code_weixin);
		weixinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWeixin();
			}
		});

		inviteCodeText = (TextView) findViewById(R.id.tv_invite_code);
		String inviteCode = UserPrefs.getInstance().getInviteCode();
		// A stored code is shown at once; otherwise the task is started to get one.
		if (StringUtils.isNotEmpty(inviteCode)) {
			inviteCodeText.setText(inviteCode);
		} else {
			new InviteCodeTask(this).execute();
		}
		// Passing the launch intent to onNewIntent means a Twitter redirect that starts this
		// activity fresh is handled the same way as one delivered to a running instance.
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri url = intent.getData();
		// Only URIs that begin with the Twitter callback prefix are handled; the verifier and
		// token from its query string are passed to connectTwitter to finish the bind.
		if (url != null && url.toString().startsWith("civo-share-invite://twitter")) {
			String verifier = url.getQueryParameter("oauth_verifier");
			String token = url.getQueryParameter("oauth_token");
			SocialConnectHelper.getInstance().connectTwitter(this, verifier, token);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the Facebook session in the bundle so it outlives re-creation of the activity
		// during login.
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}
}
