/*
 * Fetches a set of recommended users and shows them in ActivityRecommend's list, replacing any
 * earlier items. doInBackground logs any exception under the activity's tag and returns null.
 * showRecommend hides the progress bar, then either fills the intro text and adapter or shows a
 * failure toast for a null or empty list.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.adapter.RecommendUsersAdapter;
import im.civo.client.model.Matcher;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.List;

/**
 * 随机推荐用户
 * 
 */
class LoadRecommendTask extends AsyncTask<Long, Void, List<Matcher>> {
	final ActivityRecommend activity;

	LoadRecommendTask(ActivityRecommend recommend) {
		activity = recommend;
	}

	@Override
	protected List<Matcher> doInBackground(Long... params) {
		RemoteHelper api = RemoteHelper.getInstance();
		String token = UserPrefs.getInstance().getToken();
		List<Matcher> result = null;
		try {
			result = api.getRecommendUsers(token);
		} catch (ApiException e) {
			Log.d(activity.tag, "error", e);
		} catch (Exception e) {
			Log.d(activity.tag, "error", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<Matcher> result) {
		showRecommend(result);
	}

	void showRecommend(List<Matcher> matchers) {
		activity.progressBar.setVisibility(View.GONE);
		if (matchers != null && matchers.size() > 0) {
			// The stored recommend-users preference is overwritten as soon as a non-empty set
			// arrives.
			UserPrefs.getInstance().setRecommendUsers("");
			String format = activity.getResources().getString(
					R.string.recommend_introduce);
			// When the intro resource reads exactly "Try your luck", it is shown as is; otherwise
			// it is formatted with the list size, so 6 users put 6 into the text.
			if("Try your luck".equals(format)) {
				activity.introduceText.setText(format);
			}else {
				activity.introduceText.setText(String.format(format, matchers.size()));
			}			
			activity.introduceText.setVisibility(View.VISIBLE);
			activity.listView.setVisibility(View.VISIBLE);
			RecommendUsersAdapter adapter = (RecommendUsersAdapter) activity.listView
					.getAdapter();
			adapter.items = matchers;
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_LONG)
					.show();
		}
	}

}
