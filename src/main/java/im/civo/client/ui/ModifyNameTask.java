/*
 * Sends a new nickname with updateNickname in the background and reports the result on the UI
 * thread. There the progress dialog is dismissed in both branches and a success or failure toast
 * is shown.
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

import org.json.JSONException;

/**
 * 更新昵称
 * 
 */
class ModifyNameTask extends AsyncTask<String, Void, Boolean> {
	String name;
	final ActivitySettingsModifyName activity;

	ModifyNameTask(ActivitySettingsModifyName settings) {
		activity = settings;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// The name is kept in a field so onNameModified can copy it to
		// ApplicationCivo.currentUser.nickname, which happens only on success.
		name = args[0];
		String token = UserPrefs.getInstance().getToken();
		try {
			return RemoteHelper.getInstance().updateNickname(token, name);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A caught error falls through to false, so the local nickname is left unchanged.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onNameModified(result);
	}

	protected void onNameModified(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			ApplicationCivo.currentUser.nickname = name;
			activity.progressDialog.dismiss();
			Toast.makeText(activity, R.string.operation_suc, Toast.LENGTH_SHORT)
					.show();
		} else {
			activity.progressDialog.dismiss();
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT)
					.show();
		}

	}

}
