/*
 * Fetches one user by the id passed as the first execute argument, using the stored token, on a
 * background thread. On success, onPostExecute hands that user to the subclass's onPartnerLoaded
 * on the UI thread; on failure it logs the error and skips the callback.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

abstract class PartnerLoadTask extends AsyncTask<Long, Void, Boolean> {
	final ActivityMain activity;
	PartnerLoadTask(ActivityMain act) {
		activity = act;
	}
	
	User partner = null;
	
	abstract void onPartnerLoaded(User loaded);

	@Override
	protected Boolean doInBackground(Long... params) {
		boolean ok = true;
		// Only the first argument is read, so execute must be given at least one id.
		long partnerId = params[0];
		RemoteHelper remoteHelper = RemoteHelper.getInstance();
		String token = UserPrefs.getInstance().getToken();
		try {
			partner = remoteHelper.getUser(token, partnerId);
		} catch (ApiException apiException) {
			Log.d(ActivityMain.TAG, "error", apiException);
			ok = false;
		} catch (Exception e) {
			Log.d(ActivityMain.TAG, "error", e);
			ok = false;	
		}
        return ok;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			onPartnerLoaded(partner);
		}
	}
}
