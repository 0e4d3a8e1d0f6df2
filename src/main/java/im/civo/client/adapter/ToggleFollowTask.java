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

/**
 * Follows or unfollows one user depending on the current follow state passed in.
 */
public class ToggleFollowTask extends AsyncTask {
	final UserVerticalAdapter owner;

	public ToggleFollowTask(UserVerticalAdapter owner) {
		super();
		this.owner = owner;
	}

	/**
	 * params[0] is the user id as a decimal string and params[1] the current state; "yes" means
	 * following, so it unfollows. A non-numeric id throws NumberFormatException, which is not
	 * caught here.
	 */
	protected Boolean toggleFollow(String... params) {
		long userId = Long.valueOf(params[0]);
		String followState = params[1];

		String token = UserPrefs.getInstance().getToken();
		RemoteHelper remote = RemoteHelper.getInstance();

		try {
			if ("yes".equals(followState)) {
                FlurryAgent.logEvent("unfollow_standard");
				return remote.defollow(token, userId);
			} else {
                FlurryAgent.logEvent("follow_standard");
				return remote.followUser(token, userId);
			}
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
		// A failed request keeps the state and puts back the star the tap changed.
		if (!result) {
			owner.lastStar.setImageResource("yes".equals(owner.followState)
					? R.drawable.user_vertical_staring : R.drawable.user_vertical_star);
			Toast.makeText(owner.activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			return;
		}

		if ("yes".equals(owner.followState)) {
            owner.followState = "no";
		} else {
            owner.followState = "yes";
		}
		
		Toast.makeText(owner.activity, R.string.operation_suc, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return toggleFollow((String[]) params);
	}

	@Override
	protected void onPostExecute(Object o) {
		showResult((Boolean) o);
	}
}
