/*
 * Confirms the pal shown on ActivitySearchPalConfirm through confirmPal and reacts on the UI
 * thread. The result starts as false, so any caught ApiException, IOException or JSONException is
 * reported as a failure. On success, onConfirmed shows the done toast, closes the screen and asks
 * the message list to refresh.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 确认好友的task
 * 
 */
class ConfirmPalTask extends AsyncTask<Object, Void, Boolean> {

	final ActivitySearchPalConfirm activity;

	ConfirmPalTask(ActivitySearchPalConfirm confirm) {
		activity = confirm;
	}

	@Override
	protected Boolean doInBackground(Object... args) {
		String token = UserPrefs.getInstance().getToken();
		Boolean result = false;
		RemoteHelper api = RemoteHelper.getInstance();
		try {
			result = api.confirmPal(token, activity.pal.id);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onConfirmed(result);
	}

	protected void onConfirmed(Boolean result) {

		super.onPostExecute(result);
		// The dialog is dismissed; a failure is told and the screen stays, so the user can try again.
		activity.progressDialog.dismiss();
		if (!result) {
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(activity, R.string.done_toast, Toast.LENGTH_SHORT).show();
		activity.finish();
		// ActivityMainMessage.instance is a static reference that can be null, so the refresh is
		// skipped when it is null.
		if (ActivityMainMessage.instance != null) {
			ActivityMainMessage.instance.refresh();
		}
	}
}
