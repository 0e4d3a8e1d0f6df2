/*
 * Background task that sends chooseContent for the activity's contentId with the stored token,
 * then on the UI thread dismisses the activity's progress dialog and shows a contribute-success or
 * failure toast. The work and the result handling sit in protected methods that doInBackground and
 * onPostExecute only delegate to.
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

class ContributeTask extends AsyncTask<Void, Void, Boolean> {
	
	final ActivityUserHorizontal activity;
	
	ContributeTask(ActivityUserHorizontal activity) {
		super();
		this.activity = activity;
	}

	protected Boolean contribute(Void... args) {
        String token = UserPrefs.getInstance().getToken();
        try {
			// Long.valueOf reads contentId when the task runs; API, I/O and JSON exceptions are
			// printed and fall through to false.
			return RemoteHelper.getInstance().chooseContent(token, Long.valueOf(activity.contentId));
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
	protected Boolean doInBackground(Void... args) {
		return contribute(args);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onContributeDone(success);
	}
	
	protected void onContributeDone(Boolean result) {
		activity.progressDialog.dismiss();
    	// Assigned in both branches, so show never sees null.
    	Toast toast = null;
    	if (result) {
    		toast = Toast.makeText(activity, activity.getString(R.string.hud_contribute_success), Toast.LENGTH_LONG);
    	} else {
    		toast = Toast.makeText(activity, activity.getString(R.string.operation_fail), Toast.LENGTH_LONG);
    	}
    	toast.show();
	}

}
