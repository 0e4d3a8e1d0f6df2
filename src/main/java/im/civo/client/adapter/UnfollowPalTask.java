/*
 * Sends an unfollow request for one pal id in the background and updates the pals list on the main
 * thread. PalsAdapter.unfollow shows the progress dialog before starting the task. On success, the
 * pal at clickedPosition - 1 gets the "disfollowed" relation and the list redraws; otherwise a
 * failure toast appears.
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

import org.json.JSONException;

public class UnfollowPalTask extends AsyncTask {
	final PalsAdapter owner;
	
	public UnfollowPalTask(PalsAdapter palsAdapter) {
		owner = palsAdapter;
	}
	
	/**
	 * Any exception from dismatch is printed and treated as failure, so the method returns false.
	 */
	protected Boolean unfollowPal(Long... params) {
		long pal_id = params[0];
		boolean result = false;
		String token = UserPrefs.getInstance().getToken();
		RemoteHelper remote = RemoteHelper.getInstance();
		try {
			result = remote.dismatch(token, pal_id);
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
		return unfollowPal((Long[]) params);
	}

	protected void onUnfollowResult(Boolean result) {
		super.onPostExecute(result);
		owner.progressDialog.dismiss();
		if (result) {
			Toast.makeText(owner.activity, R.string.operation_suc, Toast.LENGTH_LONG).show();
			// A clickedPosition of 0 means no row was recorded, so only the toast is shown.
			if (owner.clickedPosition > 0) {
				User user = (User) owner.items.get(owner.clickedPosition - 1);
				user.relation = "disfollowed";
				owner.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(owner.activity, R.string.operation_fail, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onPostExecute(Object result) {
		onUnfollowResult((Boolean)result);
	}

	
}
