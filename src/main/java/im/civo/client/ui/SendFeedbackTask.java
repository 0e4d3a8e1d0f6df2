/*
 * Sends the feedback text in the background, adding a contact email only when one was given. It
 * then dismisses the host's progress dialog and shows a success or failure toast. Any caught
 * ApiException, IOException or JSONException returns false.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 反馈到后台task
 * 
 */
class SendFeedbackTask extends AsyncTask<String, Void, Boolean> {
	final ActivitySettingsFeedBack activity;

	SendFeedbackTask(ActivitySettingsFeedBack host) {
		activity = host;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// Callers pass the content first and the email second; the email may be empty.
		String content = args[0];
		String email = args[1];
		String token = UserPrefs.getInstance().getToken();
		try {
			// A non-empty email selects the three-argument feedback call; otherwise the
			// two-argument call omits it.
			if (StringUtils.isNotEmpty(email)) {
				return RemoteHelper.getInstance()
						.feedback(token, content, email);
			} else {
				return RemoteHelper.getInstance().feedback(token, content);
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
		onFeedbackSent(result);
	}

	protected void onFeedbackSent(Boolean result) {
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
