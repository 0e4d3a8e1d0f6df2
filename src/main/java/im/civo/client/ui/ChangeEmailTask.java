/*
 * Changes the signed-in user's email in the background. The new address is first checked with
 * verifyAccount, and setEmail runs only when the reply's is_legal flag is true. onPostExecute
 * hands the outcome to onEmailChanged on the UI thread. That method dismisses the host's progress
 * dialog and shows a toast; on success it also stores the address on ApplicationCivo.currentUser
 * and closes the screen. The legal and email fields carry the check's outcome and the address from
 * the background step to that callback.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * 修改邮箱
 * 
 */
class ChangeEmailTask extends AsyncTask<String, Void, Boolean> {
	boolean legal;
	String email = "";
	final ActivitySettingsEmail activity;

	ChangeEmailTask(ActivitySettingsEmail settingsEmail) {
		activity = settingsEmail;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Callers must pass the address first and the password second.
		email = params[0];
		String password = params[1];
		String token = UserPrefs.getInstance().getToken();
		try {
			Map<String, Object> result = RemoteHelper.getInstance()
					.verifyAccount(email, "");
			legal = (Boolean) result.get("is_legal");
			if (legal) {
				return RemoteHelper.getInstance()
						.setEmail(token, email, password);
			} else {
				return false;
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

	@Override
	protected void onPostExecute(Boolean result) {
		onEmailChanged(result);
	}

	protected void onEmailChanged(Boolean result) {
		super.onPostExecute(result);
		activity.progressDialog.dismiss();
		if (!legal) {
			Toast.makeText(activity, R.string.hud_email_reduplicate,
					Toast.LENGTH_SHORT).show();
		} else {
			if (result) {
				ApplicationCivo.currentUser.account = email;
				Toast.makeText(activity, R.string.operation_suc,
						Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Toast.makeText(activity, R.string.operation_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
