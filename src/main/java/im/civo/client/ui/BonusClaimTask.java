/*
 * Claims the ticket bonus in the background with the stored token. On the UI thread it then either
 * marks the bonus taken, refreshes the main message screen if one is open and closes the bonus
 * screen, or shows a failure toast.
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

class BonusClaimTask extends AsyncTask<Void, Void, Boolean> {
	final ActivityBonus activity;
	BonusClaimTask(ActivityBonus activity) {
		this.activity = activity;
	}
	protected Boolean claim(Void... params) {
		String token = UserPrefs.getInstance().getToken();
		try {
			return RemoteHelper.getInstance().takeTicketBonus(token);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returning null rather than false marks a request that never completed; showResult sends
		// it to the same failure toast as a refusal.
		return null;
	}
	protected void showResult(Boolean success) {
		// null means the request failed
		if(success != null && success) {
			// Storing "yes" records locally that the ticket bonus has been taken.
			UserPrefs.getInstance().setTicketBonus("yes");
			if (ActivityMainMessage.instance != null) {
				ActivityMainMessage.instance.refresh();
			}
			activity.finish();
		}else {
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		return claim(params);
	}
	@Override
	protected void onPostExecute(Boolean success) {
		showResult(success);
	}
}
