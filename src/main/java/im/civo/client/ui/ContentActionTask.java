/*
 * Background task that asks the server to remove the activity's current content for its partner,
 * then reports the outcome on the UI thread. contentId and partnerId are read from the activity
 * when doInBackground runs, not when the task is built, so the activity must hold the intended
 * values by then.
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
 * Runs removeContent for the activity's current content and partner, then removes the current
 * pager item if the server returns true.
 */
class ContentActionTask extends AsyncTask<Long, Void, Boolean> {
    final ActivityUserHorizontal activity;
    RemoteHelper apiClient = RemoteHelper.getInstance();

    ContentActionTask(ActivityUserHorizontal activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Long... commands) {
        // The token is read inside the background call, so the task uses whatever token is stored
        // at that moment.
        String token = UserPrefs.getInstance().getToken();
        try {
        	return this.apiClient.removeContent(token, Long.valueOf(this.activity.contentId), this.activity.partnerId);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // API, I/O and JSON failures are printed and end here as false, which onPostExecute turns
        // into the failure toast; other runtime exceptions are not caught.
        return false;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
    	// The dialog is dismissed on both outcomes, so the caller must have created progressDialog
    	// before executing the task.
    	this.activity.progressDialog.dismiss();
    	if (result) {
    		Toast.makeText(this.activity, this.activity.getString(R.string.operation_suc), Toast.LENGTH_LONG).show();
    		// The pager item is dropped only after the server confirms, so a failed call leaves
    		// the displayed page in place.
    		activity.removeCurrentItem();
    	} else {
    		Toast.makeText(this.activity, this.activity.getString(R.string.operation_fail), Toast.LENGTH_LONG).show();
    	}
    }
}
