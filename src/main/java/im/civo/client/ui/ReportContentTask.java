/*
 * Background task that reports the activity's current content as spam for its partner, then on the
 * UI thread dismisses the progress dialog, shows a success or failure toast and hides the
 * container if it is showing. contentId and partnerId are read when the task runs.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

class ReportContentTask extends AsyncTask<Long, Void, Boolean> {
    final ActivityUserHorizontal activity;
    RemoteHelper apiClient = RemoteHelper.getInstance();

    ReportContentTask(ActivityUserHorizontal activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Long... commands) {
        String token = UserPrefs.getInstance().getToken();
        try {
            // API, I/O and JSON exceptions are printed and fall through to false, which gives the
            // failure toast.
            return this.apiClient.reportSpam(token, Long.valueOf(this.activity.contentId), this.activity.partnerId);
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
    	onReportDone(result);
    }
    
    protected void onReportDone(Boolean success) {
    	// Dismissed on both outcomes, so progressDialog must exist before the task is executed.
    	activity.progressDialog.dismiss();
    	if (success) {
    		Toast.makeText(activity, activity.getString(R.string.operation_suc), Toast.LENGTH_LONG).show();
    	} else {
    		Toast.makeText(activity, activity.getString(R.string.operation_fail), Toast.LENGTH_LONG).show();
    	}
    	// The container is hidden whatever the server answered.
    	if (activity.container.getVisibility() == View.VISIBLE) {
    		activity.container.setVisibility(View.GONE);
    	}
    }
}
