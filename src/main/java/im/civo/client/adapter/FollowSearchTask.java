/*
 * Sends a pal request for a SearchPalAdapter row off the UI thread. It then dismisses the
 * adapter's progress dialog if one is showing and shows a toast with the outcome. Execute it with
 * a Long[] holding the user id, as the adapter does, or the cast in doInBackground fails.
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

class FollowSearchTask extends AsyncTask {
	final SearchPalAdapter adapter;

	FollowSearchTask(SearchPalAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	protected Boolean follow(Long... params) {
		long userId = params[0];
		String token = UserPrefs.getInstance().getToken();

		try {
			return RemoteHelper.getInstance().requestPal(token, userId);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// API, network and JSON errors are logged and reported as failure.
		return false;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
        if (adapter.progressDialog != null) {
            adapter.progressDialog.dismiss();
        }

		if (result) {
			Toast.makeText(adapter.activity, R.string.operation_suc, Toast.LENGTH_LONG).show();
            // On success the activity's loadMore is called; the adapter itself changes nothing
            // here.
            adapter.activity.loadMore();
		} else {
			Toast.makeText(adapter.activity, R.string.operation_fail, Toast.LENGTH_LONG).show();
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
