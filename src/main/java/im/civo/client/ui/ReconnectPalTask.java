/*
 * Sends a requestPal for the pal on ActivitySearchPalReconnect and handles the answer on the UI
 * thread. A failure shows a toast and keeps the screen; a success shows the done toast and closes
 * it. The result starts as false, so any caught ApiException, IOException or JSONException counts
 * as failure. Unlike the confirm task, no message list refresh follows.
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
 * 与好友重新关注
 * 
 */
class ReconnectPalTask extends AsyncTask<Object, Void, Boolean> {

	final ActivitySearchPalReconnect activity;

	ReconnectPalTask(ActivitySearchPalReconnect reconnect) {
		activity = reconnect;
	}

	@Override
	protected Boolean doInBackground(Object... args) {
		String token = UserPrefs.getInstance().getToken();
		Boolean result = false;
		RemoteHelper api = RemoteHelper.getInstance();
		try {
			// The pal's id is read from the activity on the worker thread, so pal must be set
			// before execute.
			result = api.requestPal(token, activity.pal.id);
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
		onReconnected(result);
	}

	protected void onReconnected(Boolean result) {
		super.onPostExecute(result);
		// The dialog is dismissed; a failure is told and the screen stays, so the user can try again.
		activity.progressDialog.dismiss();
		if (!result) {
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(activity, R.string.done_toast, Toast.LENGTH_SHORT)
				.show();
		activity.finish();
	}
}
