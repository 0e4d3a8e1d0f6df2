/*
 * Resets the user's password off the UI thread, using the stored token, the account from
 * ApplicationCivo.currentUser and the old and new passwords. Success means resetPassword returned
 * and its access token was stored. Any ApiException, IOException or JSONException leaves the
 * stored token unchanged and yields false. onPasswordChanged dismisses the host's progress dialog
 * and shows a success or failure toast; the screen stays open either way.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Setting;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 修改密码
 * 
 */
class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {

	final ActivitySettingsPassword activity;

	ChangePasswordTask(ActivitySettingsPassword host) {
		activity = host;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The old password comes first, the new one second.
		String originPassword = params[0];
		String newPassword = params[1];
		String token = UserPrefs.getInstance().getToken();
		try {
			Setting settings = RemoteHelper.getInstance().resetPassword(token,
					ApplicationCivo.currentUser.account, originPassword,
					newPassword);
			// The access token returned by the reset replaces the stored token, so later requests use it.
			UserPrefs.getInstance().setToken(settings.accessToken);
			return true;
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onPasswordChanged(result);
	}

	protected void onPasswordChanged(Boolean result) {
		super.onPostExecute(result);
		activity.progressDialog.dismiss();
		if (result){
			Toast.makeText(activity, R.string.operation_suc, Toast.LENGTH_SHORT)
					.show();
		}else {
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT)
			.show();
		}
	}
}
