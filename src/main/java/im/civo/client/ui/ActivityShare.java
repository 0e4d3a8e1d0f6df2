/*
 * Lets the user share one Content item, received as the "content" intent extra, to Facebook,
 * Twitter, Weibo or Weixin, or attach it to an email. For the three text targets, a button checks
 * whether the account is bound through the SocialConnectHelper singleton and binds it first if
 * needed. showShareInput then swaps the chooser for a message editor, prefilled by
 * buildShareMessage and guarded by a 140-character counter. The confirm button hands the edited
 * text to shareContent, which exports the share image and posts it. On success, showResultDialog
 * closes the screen. The shareTarget field links these steps and must be set before shareContent
 * runs.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.geo.DistanceInfo;
import im.civo.client.geo.DistanceUtil;
import im.civo.client.model.Content;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RequestCallback;
import im.civo.client.util.ShareTarget;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.StringUtils;

import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

import java.io.File;

public class ActivityShare extends Activity {

	// content
	private Content content;
	// share buttons
	private TextView weixinButton;
	private TextView weiboButton;
	private TextView emailButton;
	private TextView fmButton;
	private TextView facebookButton;
	private TextView twitterButton;
	
	// fm
	private LinearLayout fmContainer;
	
	private ProgressDialog progressDialog;
	/**
	 * Set by showShareInput or shareToWeixin. buildShareMessage and shareContent both read it to
	 * pick the service and its name and link.
	 */
	ShareTarget shareTarget; // weixin/weibo/facebook/twitter
	
	/**
	 * location and isOwnContent are filled in onCreate only when content is non-null. distance and
	 * distanceUnit are recomputed each time showShareInput runs.
	 */
	private String location;
	private boolean isOwnContent;
	private int distance;
	private String distanceUnit;
	
	// text sharing
	private String buildShareMessage(boolean isOwnContent, String location, int distance, String distanceUnit) {
		// The message comes from a string resource chosen by ownership and by whether a location
		// exists. share_order decides the order of the format arguments. Each branch passes "" as
		// the last argument.
		String textMessage = "";
		// share_order is a numeric string resource. A value that is not an integer makes parseInt
		// throw NumberFormatException.
		int shareOrder = Integer.parseInt(getResources().getString(R.string.share_order));
		String shareName = SocialConnectHelper.getInstance().getShareName(shareTarget);
		String shareSource = SocialConnectHelper.getInstance().getShareUrl(shareTarget);
		
		// Without a location, own and other content both use share_default_message_nl. For
		// example, shareOrder 1 passes (name, source, "") and any other value passes (source,
		// name, "").
		if(isOwnContent){
			if(StringUtils.isEmpty(location)) {
				if (shareOrder == 1) {
					textMessage = getResources().getString(R.string.share_default_message_nl, shareName,
							shareSource, "");
				} else {
					textMessage = getResources().getString(R.string.share_default_message_nl, shareSource,
							shareName, "");
				}
			} else {
				// Own content with a location ignores share_order and always puts the location
				// first.
				textMessage = getResources().getString(R.string.share_default_message, location, shareName,
						shareSource, "");
			}
		} else {
			if(StringUtils.isEmpty(location)) {
				if (shareOrder == 1) {
					textMessage = getResources().getString(R.string.share_default_message_nl, shareName,
							shareSource, "");
				} else {
					textMessage = getResources().getString(R.string.share_default_message_nl, shareSource,
							shareName, "");
				}
			} else {
				// For another user's content with a location, only share_order 1 or 0 builds a
				// message. Any other value returns the empty textMessage.
				if (shareOrder == 1) {
					// Order 1 passes location, distance, unit. Order 0 passes distance, unit,
					// location. Both then pass name, source and "".
					textMessage = getResources().getString(R.string.share_default_message_other, location,
							distance, distanceUnit, shareName, shareSource, "");
				} else if (shareOrder == 0) {
					textMessage = getResources().getString(R.string.share_default_message_other, distance,
							distanceUnit, location, shareName, shareSource, "");
				}
			}
		}
		return textMessage;
	}
	
	/**
	 * Exports the share image to a file and offers it through a chooser of apps that handle
	 * message/rfc822 sends.
	 */
	final void shareByEmail() {
		String strFilePath = ImageUtils.exportShareImage(this, this.content);
		Uri uri = Uri.fromFile(new File(strFilePath));
		final Intent emailIntent = new Intent(Intent.ACTION_SEND, null);
		emailIntent.putExtra("subject", "");
		emailIntent.putExtra("body", "");
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The recipient is the current user's own account, so ApplicationCivo.currentUser must be
		// non-null here.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { ApplicationCivo.currentUser.account });

		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	// show the message input for the share target
	private void showShareInput(ShareTarget target) {
		Log.e("showStatusEdit", target+"");
		// Storing the target must come before buildShareMessage, which looks up the share name and
		// link for this.shareTarget.
		this.shareTarget = target;
		Log.e("showStatusEdit", this.shareTarget+"");
		View shareTermContainer = findViewById(R.id.r_share_term_container);
		View shareInputContainer = findViewById(R.id.r_share_input_container);
		
		// The heading names the target chosen above.
		TextView targetHead = (TextView) findViewById(R.id.tv_share_input_head);
		String targetName = "";
		// Targets without a case leave targetName empty. Weixin never comes here, because
		// shareToWeixin calls shareContent directly.
		switch (target) {
		case ShareToFacebook:
			targetName = getResources().getString(R.string.share_facebook);
			break;
		case ShareToTwitter:
			targetName = getResources().getString(R.string.share_twitter);
			break;
		case ShareToSina:
			targetName = getResources().getString(R.string.share_sina);
			break;
		}
		targetHead.setText(getResources().getString(R.string.share_to, targetName));
		
		// Hides the chooser. hideShareInput makes it visible again and hides the input.
		shareTermContainer.setVisibility(View.GONE);

		// Distance to the content's coordinates is computed afresh on each open, so it reflects
		// the current position DistanceUtil uses.
		DistanceInfo distanceInfo = DistanceUtil.computeDistance(content.latitude, content.longitude);
		distance = distanceInfo.getDistance();
		distanceUnit = distanceInfo.getUnitLabel();
		Log.e("distance distanceUnit", distance + " " + distanceUnit);
		String message = buildShareMessage(isOwnContent, location, distance, distanceUnit);
		
		final EditText shareInput = (EditText) findViewById(R.id.et_share_input);
		shareInput.setText(message);
		shareInputContainer.setVisibility(View.VISIBLE);

		final TextView shareCountVal = (TextView) findViewById(R.id.tv_share_count);
		// Same rule as the TextWatcher set up in onCreate. For example, a 150-character message
		// shows -10 in red, and a 120-character one shows 20 in gray.
		int availableCount = 140 - message.length();
		if (availableCount < 0) {
			shareCountVal.setTextColor(this.getResources().getColor(R.color.red));
		} else {
			shareCountVal.setTextColor(this.getResources().getColor(R.color.dismatch_gray));
		}
		shareCountVal.setText(String.valueOf(availableCount));

		shareInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so the user can edit the focused message right away.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// share content with message
	private void shareContent(String message) {
		// The dialog cannot be cancelled and stays up until a callback, or the Weixin branch,
		// calls dismissProgressDialog.
		showProgressDialog();
		
		// A fresh share image is exported on every call. Its path feeds each upload below.
		String shareImagePath = ImageUtils.exportShareImage(this, content);
		
		double postLatitude = 0;
		double postLongitude = 0;
		// The content's own coordinates go with the Twitter and Weibo posts.
		postLatitude = content.latitude;
		postLongitude = content.longitude;
		
		// shareTarget must be set first, because switching on a null enum throws
		// NullPointerException.
		switch (this.shareTarget) {
		case ShareToFacebook:
			try {
				SocialConnectHelper.getInstance().uploadFacebookPhoto(new File(shareImagePath), message,
						new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								// Upload callbacks may arrive off the main thread, which is why
								// showResultDialog posts its work with runOnUiThread.
								dismissProgressDialog();

								showResultDialog(getResources().getString(R.string.operation_suc), true);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The analytics event is logged once the request is started, not when it completes.
			FlurryAgent.logEvent("shareto_facebook_standard");
			break;

		case ShareToTwitter:
			// On success the status callback dismisses the progress and shows the result dialog,
			// which finishes the activity.
			SocialConnectHelper.getInstance().postTwitterStatus(message, new File(shareImagePath), postLatitude, postLongitude, new TwitterAdapter() {

				@Override
				public void updatedStatus(Status status) {
					dismissProgressDialog();

					showResultDialog(getResources().getString(R.string.operation_suc), true);
				}

				@Override
				public void onException(TwitterException e, TwitterMethod method) {
				}
			});
			FlurryAgent.logEvent("shareto_twitter_standard");
			break;

		case ShareToSina:
			SocialConnectHelper.getInstance().uploadImageToWeibo(message, shareImagePath, postLatitude,
					postLongitude, new com.weiboapi.sdk.client.net.RequestListener() {

						// error
						@Override
						public void onError(com.weiboapi.sdk.client.WeiboException error) {
							// A Weibo error only logs and hides the progress. No result dialog is
							// shown, so the editor stays open for another try.
							Log.e("onError", error.toString());
							dismissProgressDialog();
						}

						// complete
						@Override
						public void onComplete(String response) {
							Log.e("onComplete", "onComplete");
							dismissProgressDialog();

							showResultDialog(getResources().getString(R.string.operation_suc), true);
						}
					});
			FlurryAgent.logEvent("shareto_weibo_standard");
			break;

		case ShareToWeixin:
			// Weixin gets no network callback here, so the progress is dismissed as soon as the
			// image is handed over.
			SocialConnectHelper.getInstance().shareImageToWeixin(this, shareImagePath);
			dismissProgressDialog();
			FlurryAgent.logEvent("shareto_weixin_standard");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds and shows the prompt on the UI thread, because callers include network callbacks. The
	 * activity closes on dismissal only when finishActivity is true.
	 */
	final void showResultDialog(final String message, final boolean finishActivity) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final PromptDialog dialog = new PromptDialog(ActivityShare.this, R.style.transparent_dialog, 2000L, message);
				dialog.setCallback(new PromptCallback() {

					@Override
					public void onDismiss() {
						// Dismissing the prompt toggles the soft keyboard again.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dismiss listener is what closes the share screen after a successful
						// share.
						if (finishActivity) {
							ActivityShare.this.finish();
						}
					}
				});

				dialog.dismissPrompt(message, finishActivity);
			}
		});

	}
	
	// share to twitter
	final void shareToTwitter() {
		SocialConnectHelper twitterHelper = SocialConnectHelper.getInstance();
		// A bound account opens the editor at once. Otherwise binding runs first, and only its
		// onSuccess opens the editor. Errors leave the chooser showing.
		if (twitterHelper.isTwitterBound()) {
			showShareInput(ShareTarget.ShareToTwitter);
		} else {
			// "civo-share" is the same scheme that onNewIntent matches when Twitter authorization
			// returns to this activity.
			twitterHelper.bindTwitter(this, false, "civo-share",
					new RequestCallback() {

						@Override
						public void onError(Exception e) {
						}

						@Override
						public void onError(Throwable throwable) {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onSuccess() {
							showShareInput(ShareTarget.ShareToTwitter);
						}

					});
		}
	}
	
	// share to facebook
	final void shareToFacebook() {
		SocialConnectHelper facebookHelper = SocialConnectHelper.getInstance();
		if (facebookHelper.isFacebookBound()) {
			showShareInput(ShareTarget.ShareToFacebook);
		} else {
			// Facebook login results come back through onActivityResult, which forwards them to
			// the active Session.
			facebookHelper.bindFacebook(this, false, new RequestCallback() {

				@Override
				public void onFinish() {
				}

				@Override
				public void onError(Throwable throwable) {
					// Binding failures are only logged, and the chooser stays visible.
					Log.e("shareToFacebook bindFacebook", throwable.toString());
				}

				@Override
				public void onError(Exception e) {
					Log.e("shareToFacebook bindFacebook", e.toString());
				}

				@Override
				public void onSuccess() {
					showShareInput(ShareTarget.ShareToFacebook);
				}

			});
		}
	}
	
	// share to weixin
	final void shareToWeixin() {
		// Weixin skips the message editor and shares the image with an empty message.
		Toast.makeText(this, getResources().getString(R.string.hud_uploading), Toast.LENGTH_LONG).show();

		this.shareTarget = ShareTarget.ShareToWeixin;
		shareContent("");
	}
	
	// share to sina
	final void shareToWeibo() {
		// check authentication
		final SocialConnectHelper sinaHelper = SocialConnectHelper.getInstance();
		if (sinaHelper.isWeiboBound()) {
			showShareInput(ShareTarget.ShareToSina);
		} else {
			sinaHelper.bindWeibo(this, false, new RequestCallback() {

				@Override
				public void onError(Throwable throwable) {
				}

				@Override
				public void onError(Exception e) {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess() {
					Log.e("bind weibo", "on complete");
					// Asks for the keyboard to be visible when the window regains focus after
					// binding, before the editor opens.
					ActivityShare.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					showShareInput(ShareTarget.ShareToSina);
				}
			});
		}
	}
	
	/**
	 * Reverses showShareInput: it toggles the keyboard and restores the chooser. shareTarget keeps
	 * its last value.
	 */
	final void hideShareInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		View shareTermContainer = findViewById(R.id.r_share_term_container);
		View shareInputContainer = findViewById(R.id.r_share_input_container);

		shareTermContainer.setVisibility(View.VISIBLE);
		shareInputContainer.setVisibility(View.GONE);
	}
	
	private void showProgressDialog() {
		String label = this.getResources().getString(R.string.hud_uploading);
		// Each call creates a new dialog and overwrites the field. dismissProgressDialog only
		// closes the one stored last.
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.setMessage(label);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	final void dismissProgressDialog() {
		// The null check and reset make a second dismiss call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void back(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login request code
		if(requestCode  == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE){
			Session.getActiveSession().onActivityResult(this, requestCode,
			        resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The Content comes from the "content" serializable extra. The code below reads
		// content.owner before the null check further down.
		content = (Content) getIntent().getSerializableExtra("content");
		setContentView(R.layout.activity_share);
		weixinButton = (TextView) findViewById(R.id.tv_share_weixin);
		weixinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin();
			}
		});
		
		weiboButton = (TextView) findViewById(R.id.tv_share_weibo);
		weiboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeibo();
			}
		});

		emailButton = (TextView) findViewById(R.id.tv_share_email);
		
		facebookButton = (TextView) findViewById(R.id.tv_share_facebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToFacebook();
			}
		});
		
		twitterButton = (TextView) findViewById(R.id.tv_share_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToTwitter();
			}
		});
		
		emailButton = (TextView) findViewById(R.id.tv_share_email);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareByEmail();
			}
		});
		
		fmContainer = (LinearLayout) findViewById(R.id.l_share_contain_fm);
		// The fm button appears only when the current user's id equals content.owner.id. Otherwise
		// the container only gets side padding.
		if(ApplicationCivo.currentUser.id == content.owner.id){
		fmButton = (TextView) findViewById(R.id.tv_share_fm);
		fmButton.setVisibility(View.VISIBLE);
		fmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and starts an upload on the ActivityUserHorizontal instance,
				// but only when that static reference is non-null.
				if(ActivityUserHorizontal.instance != null){
					ActivityShare.this.finish();
					ActivityUserHorizontal.instance.uploadItem();
				}
			}
		});
		}else{
			fmContainer.setPadding(60, 0, 60, 0);
		}
		
		((ImageView) findViewById(R.id.iv_share_input_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideShareInput();
			}
		});
		
		
		final EditText shareInput = (EditText) findViewById(R.id.et_share_input);

		final TextView shareCountVal = (TextView) findViewById(R.id.tv_share_count);
		// Updates the counter after every edit, including the setText in showShareInput, as 140
		// minus the current length.
		shareInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.e("beforeTextChanged:", s + " " + start + " " + after + " " + count);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("onTextChanged:", s + " " + start + " " + before + " " + count);
				int availableCount = 140 - s.length();
				shareCountVal.setText(String.valueOf(availableCount));
				if (availableCount < 0) {
					shareCountVal.setTextColor(ActivityShare.this.getResources().getColor(R.color.red));
				} else {
					shareCountVal.setTextColor(ActivityShare.this.getResources().getColor(R.color.dismatch_gray));
				}
			}
		});

		final ImageView confrimBtn = (ImageView) findViewById(R.id.iv_share_confirm);
		confrimBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("confrimBtn setOnClickListener", "setOnClickListener");
				String text = shareInput.getText().toString();

				Log.e("confrimBtn text", text + " " + shareTarget);
				// Sends whatever the editor holds, under the target last chosen in showShareInput.
				shareContent(text);
			}
		});

		if (content != null) {

			Log.d("civo", "resUri: " + content.resUri);

			Log.d("civo", "thumbAvatar: " + content.toUser().avatar);

			Log.d("civo", "caption: " + content.caption);

			// Ownership for message wording compares fromUid, while the fm button above compares
			// owner.id.
			isOwnContent = ApplicationCivo.currentUser.id == content.fromUid;
			// Share messages use the content's location, not content.caption.
			location = content.location;
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();

		// Return from Twitter authorization. getQueryParameter yields null for a missing
		// parameter, and both values go to connectTwitter as received.
		if (uri != null && uri.toString().startsWith("civo-share://twitter")) {

			String tVerifier = uri.getQueryParameter("oauth_verifier");
			String tToken = uri.getQueryParameter("oauth_token");
			// Passes the verifier and token to the helper to complete Twitter binding.
			SocialConnectHelper.getInstance().connectTwitter(this, tVerifier, tToken);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the Facebook session in the saved state so it survives recreation of the activity.
		Session.saveSession(Session.getActiveSession(), outState);
	}
	

}
