/*
 * Follows a recommended user in the background and, on success, drops that user's rows from the
 * owning RecommendUsersAdapter. doInBackground stores the id and sends the request with the saved
 * token. onPostExecute then dismisses the adapter's progress dialog, prunes the items, shows a
 * toast and refreshes the list. Any API, I/O or JSON error is printed and reported as false.
 */
package im.civo.client.adapter;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

class FollowRecommendedTask extends AsyncTask<Long, Integer, Boolean> {

	long userId = 0;
	final RecommendUsersAdapter adapter;

	FollowRecommendedTask(RecommendUsersAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected Boolean doInBackground(Long... params) {
		// Kept in a field because onPostExecute, which runs on the UI thread, matches rows against
		// it. Only the first argument is used.
		userId = params[0];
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
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (adapter.progressDialog != null) {
			adapter.progressDialog.dismiss();
		}
		if (result.booleanValue()) {
			Iterator iter = adapter.items.iterator();
			while (iter.hasNext()) {
				Map map = (Map) iter.next();
				User user = (User) map.get("user");
				// Removing through the iterator drops every row for this user without a
				// ConcurrentModificationException; for example, two rows with the same id both
				// disappear.
				if (user.id == userId) {
					iter.remove();
				}
			}
			Toast.makeText(adapter.context, R.string.operation_suc, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(adapter.context, R.string.operation_fail, Toast.LENGTH_LONG).show();
		}
		adapter.notifyDataSetChanged();
	}
}
