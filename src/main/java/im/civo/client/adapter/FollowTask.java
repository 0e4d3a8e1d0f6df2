/*
 * Sends a pal request for the user shown by UserVerticalAdapter off the UI thread and reports the
 * result. On success it sets the partner's relation to followed locally and calls
 * notifyDataSetChanged so the rows rebind with it. Either way it dismisses owner.progressDialog,
 * which must already be set when the task finishes.
 */
package im.civo.client.adapter;

import android.os.AsyncTask;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

public class FollowTask extends AsyncTask {
	final UserVerticalAdapter owner;

	public FollowTask(UserVerticalAdapter owner) {
		super();
		this.owner = owner;
	}

	protected Boolean follow(Long... params) {
		long userId = params[0];
		String token = UserPrefs.getInstance().getToken();

		try {
            // The analytics event is logged before the request, so it is counted even when the
            // request fails.
            FlurryAgent.logEvent("follow_standard");
			return RemoteHelper.getInstance().requestPal(token, userId);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
        owner.progressDialog.dismiss();

		if (result) {
            owner.activity.partnerInfo.relation = "followed";
            owner.notifyDataSetChanged();
			Toast.makeText(owner.activity, R.string.operation_suc, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(owner.activity, R.string.operation_fail, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return follow((Long[]) params);
	}

	@Override
	protected void onPostExecute(Object o) {
		showResult((Boolean) o);
	}
}
