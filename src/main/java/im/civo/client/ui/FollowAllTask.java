/*
 * Follows a batch of recommended users with one followAll request and reports the outcome on
 * ActivityRecommend. The background step returns followAll's answer, or false after any caught
 * error. onResult then dismisses the follow dialog if one exists, shows a long toast and closes
 * the screen only on success.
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
 * 提交推荐用户活动
 * 
 */
class FollowAllTask extends AsyncTask<String, Void, Boolean> {
	String userIds = "";
	final ActivityRecommend activity;

	FollowAllTask(ActivityRecommend recommend) {
		activity = recommend;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// The ids arrive as one string and are passed to followAll unchanged.
		userIds = args[0];

		String token = UserPrefs.getInstance().getToken();
		try {
			return RemoteHelper.getInstance().followAll(token, userIds);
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
		onResult(result);
	}

	protected void onResult(Boolean result) {
		super.onPostExecute(result);
		if (activity.followDialog != null) {
			activity.followDialog.dismiss();
		}
		if (result) {
			Toast.makeText(activity, R.string.operation_suc, Toast.LENGTH_LONG)
					.show();
			activity.finish();
		} else {
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_LONG)
					.show();
		}
	}
}
