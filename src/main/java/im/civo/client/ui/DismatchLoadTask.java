/*
 * Loads one page of dismatched users in the background and merges it into the activity's list on
 * the UI thread. The activity's pageIndex, pageSize and lastTimestamp shape the request. A failed
 * load is logged and yields null, which is shown the same way as an empty page.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import im.civo.client.R;
import im.civo.client.adapter.DismatchAdapter;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.List;

class DismatchLoadTask extends AsyncTask<Void, Void, List> {
	final ActivityDismatch activity;
	DismatchLoadTask(ActivityDismatch dismatch) {
		this.activity = dismatch;
	}
	protected List loadDismatches(Void... params) {
		RemoteHelper remote = RemoteHelper.getInstance();
		try {
			String token = UserPrefs.getInstance().getToken();
			return remote.getDismatchList(token, activity.pageIndex, activity.pageSize, activity.lastTimestamp,
					0L);
		} catch (final ApiException ae) {
			Log.d(ActivityDismatch.TAG, "error", ae);
		} catch (final Exception e) {
			Log.d(ActivityDismatch.TAG, "error", e);
		}
		return null;
	}
	protected void showDismatches(List users) {
		DismatchAdapter adapter = (DismatchAdapter)activity.getListAdapter();
		// At offset 0 the list is rebuilt, so a refresh replaces the old rows instead of
		// appending; the list is told at once, as an empty or failed load adds none.
		if (activity.pageIndex == 0 && adapter != null && adapter.items != null) {
			adapter.items.clear();
			adapter.notifyDataSetChanged();
		}
		// The pull-to-refresh spinner stops whether or not rows came back.
		activity.refreshList.onRefreshComplete();
		if (users != null && users.size() > 0) {
			// The first non-empty page creates the adapter and hands it the returned list itself,
			// so later pages are appended into that same list.
			if (adapter == null) {
				adapter = new DismatchAdapter(activity);
				activity.setListAdapter(adapter);
				adapter.items = users;
				if (activity.lastTimestamp == 0) {
					
				}
			}else {
				adapter.items.addAll(users);
			}
			adapter.notifyDataSetChanged();
			// pageIndex works as an offset: 0 with pageSize 20 becomes 20 after any non-empty
			// page, whatever that page's real size.
			activity.pageIndex += activity.pageSize;
			activity.titleText.setText(R.string.disconnect_prompt);
		} else {
			// The empty-state title reflects only this load, even when earlier pages are still
			// listed.
			activity.titleText.setText(R.string.no_disconnect);
		}
		activity.progressBar.setVisibility(View.GONE);
		activity.vLine.setVisibility(View.VISIBLE);
	}
	@Override
	protected List doInBackground(Void... params) {
		return loadDismatches(params);
	}
	@Override
	protected void onPostExecute(List users) {
		showDismatches(users);
	}
}
