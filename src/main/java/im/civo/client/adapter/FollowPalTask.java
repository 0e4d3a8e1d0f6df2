/*
 * Sends a follow request for one user id in the background and reports the outcome through the
 * owning PalsAdapter's activity. PalsFollowClickListener shows the progress dialog and starts the
 * task. The background step calls the remote service with the stored token. The result step
 * dismisses the dialog, shows a toast and, on success, asks the activity to reload its pals.
 */
package im.civo.client.adapter;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

class FollowPalTask extends AsyncTask {
	final PalsAdapter owner;

	FollowPalTask(PalsAdapter palsAdapter) {
		this.owner = palsAdapter;
	}

	/**
	 * Only the first id is used. Any API, IO or JSON exception is printed and leaves the result
	 * false, so every failure reaches onFollowResult the same way.
	 */
	protected Boolean followPal(Long... params) {
		long userId = params[0];
		boolean result = false;
		String token = UserPrefs.getInstance().getToken();
		try {
			result = RemoteHelper.getInstance().requestPal(token, userId);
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
	protected Object doInBackground(Object[] params) {
		return followPal((Long[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFollowResult((Boolean)result);
	}
	protected void onFollowResult(Boolean result) {
		super.onPostExecute(result);
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
		if (result) {
			Toast.makeText(owner.activity, R.string.operation_suc, Toast.LENGTH_LONG).show();
			owner.activity.reloadPals();
		} else {
			Toast.makeText(owner.activity, R.string.operation_fail, Toast.LENGTH_LONG).show();
		}

	}
	
}
