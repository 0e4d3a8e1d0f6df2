/*
 * Registers a new account in the background from params holding account, password and nickname,
 * then opens the photo guide on success. The account and invite code are verified first. An
 * unusable invite code is blanked in the fragment, an illegal account skips registration, and
 * legal tells showResult which toast to show. A legal account gets a setting allocated for the
 * stored country and language. Its access token becomes the session token and also authorises the
 * registration call that the fragment's registType selects.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Setting;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * 注册task
 */
class RegisterTask extends AsyncTask<String, Void, Boolean> {
	
	final RegistProfileFragment owner;
	/**
	 * Read by showResult to pick the failure message. It stays true if verification throws, so
	 * the user then sees operation_fail.
	 */
	boolean legal=true;
	
	RegisterTask(RegistProfileFragment fragment) {
		this.owner = fragment;
	}
	
	protected Boolean register(String... params) {
		final String account = params[0];
		final String password = params[1];
		final String nickname = params[2];
		
		try {
			Map<String,Object> result = RemoteHelper.getInstance().verifyAccount(account, owner.inviteCode);
			this.legal = (Boolean) result.get("is_legal");
			boolean isUseful = (Boolean) result.get("inviteCode");
			
			if(!isUseful) {
				// Every register call below then receives an empty invite code.
				owner.inviteCode = "";
			}
			
			if(legal){
				String country = UserPrefs.getInstance().getCountry2();
				String language = UserPrefs.getInstance().getLanguage();
				Setting setting = RemoteHelper.getInstance().allocate(country, language);
				
				boolean success = false;
				
				// The allocated access token is stored as the session token before registering and is
				// passed to each register call.
				UserPrefs.getInstance().setToken(setting.accessToken);

				User user = new User();
				user.account = account;
				user.nickname = nickname;
				user.gender = owner.gender;
				user.country = country;
				user.language = language;
				// The avatar is attached only when UploadRegistAvatarTask has published a URL.
				if (StringUtils.isNotEmpty(ApplicationCivo.signUpAvatarUrl)) {
					user.thumbAvatar = ApplicationCivo.signUpAvatarUrl;
					user.avatar = ApplicationCivo.signUpAvatarUrl;
				}
			
				// Any other registType skips registration, leaving success false unless getMe
				// below finds a user.
				switch (owner.registType) {
				case RegistCommon:
					success = RemoteHelper.getInstance().register(setting.accessToken, user, password, owner.inviteCode);
					break;
				case RegistFacebook:
					success = RemoteHelper.getInstance().registerWithFacebook(setting.accessToken, user, password, owner.nickname, owner.inviteCode);
					break;
				case RegistTwitter:
					success = RemoteHelper.getInstance().registerWithTwitter(setting.accessToken, user, password, owner.nickname, owner.inviteCode);
					break;
				case RegistWeibo:
					success = RemoteHelper.getInstance().registerWithWeibo(setting.accessToken, user, password, owner.nickname, owner.inviteCode);
					break;
				default:
					break;
				}
				
				// With no current user set, getMe alone decides the result. A returned user
				// becomes currentUser and counts as success, replacing what the register call
				// returned, and null means failure.
				if (ApplicationCivo.currentUser == null) {
					User me = RemoteHelper.getInstance().getMe(setting.accessToken);
					if (me != null) {
						ApplicationCivo.currentUser = me;
						success = true;
					} else {
						success = false;
					}
				}
				
				return success;
			} else {
				Log.e(owner.TAG, "legal email account!");
			}
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected void showResult(Boolean success) {
		super.onPostExecute(success);
		owner.progressDialog.dismiss();
		if (success) {
			// Clearing signUpAvatarUrl means a later registration attaches no avatar until a new
			// upload publishes one.
			ApplicationCivo.signUpAvatarUrl = "";
			Intent intent = new Intent(owner.getActivity(), ActivityUserGuidePhoto.class);
			owner.startActivity(intent);
			owner.getActivity().finish();
			ApplicationCivo.getInstance().scheduleUserLoad();
		} else {
			// An illegal account gets the invalid mail message; every other failure, including
			// exceptions, gets operation_fail.
			if(!legal)
				Toast.makeText(owner.getActivity(), R.string.invalid_mail, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(owner.getActivity(), R.string.operation_fail, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return register(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		showResult(success);
	}
}
