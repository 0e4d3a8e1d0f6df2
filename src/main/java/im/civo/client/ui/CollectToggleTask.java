/*
 * Toggles whether a user is collected as a favourite. params[0] holds the user id as a decimal
 * string and params[1] the current state: "yes" means already collected, so the call removes it,
 * and any other value adds it. Any exception becomes false. The action is kept in a field so the
 * UI step can show a toast only after a removal.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

class CollectToggleTask extends AsyncTask<String, Void, Boolean> {
	
	final ActivityHorizontalFm activity;
	String action = null;
	
	CollectToggleTask(ActivityHorizontalFm activity) {
		this.activity = activity;
	}
	
	protected Boolean toggleCollect(String... params) {
		long favoriteUserId = Long.valueOf(params[0]);
		this.action = params[1];
		String token = UserPrefs.getInstance().getToken();
		Boolean success = false;
		try {
			if ("yes".equals(action)) {
				success = RemoteHelper.getInstance().unfavoriteChosen(token, favoriteUserId);
			} else {
				success = RemoteHelper.getInstance().favoriteChosen(token, favoriteUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	protected void showToggleResult(Boolean success) {
		super.onPostExecute(success);
		if("yes".equals(action)) {
			Toast.makeText(activity, R.string.hud_discollecting, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return toggleCollect(params);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		showToggleResult(success);
	}

}
