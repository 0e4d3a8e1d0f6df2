/*
 * Loads one page of friends or followers, picked by ActivityPals.showingFriends, plus the friend
 * and follower counts. doInBackground calls getFriendCount and then the list call, paging by the
 * activity's lastId, offset and pageSize. showPals on the UI thread appends the page, stores the
 * counts in ApplicationCivo.friendCounts, fills the count views and advances offset.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import im.civo.client.ApplicationCivo;
import im.civo.client.adapter.PalsAdapter;
import im.civo.client.util.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载好友或粉丝列表以及数量
 */
class LoadPalsTask extends
		AsyncTask<Void, Void, List<im.civo.client.model.User>> {
	im.civo.client.util.RemoteHelper api = im.civo.client.util.RemoteHelper
			.getInstance();
	/**
	 * api and token are field initializers, so the token is read once when the task is
	 * constructed, not when it runs.
	 */
	String token = im.civo.client.util.UserPrefs.getInstance().getToken();
	JSONObject response = null;
	final ActivityPals pals;

	LoadPalsTask(ActivityPals activity) {
		pals = activity;
	}

	@Override
	protected List<im.civo.client.model.User> doInBackground(Void... args) {
		List<im.civo.client.model.User> result = null;
		try {
			response = api.getFriendCount(token);
			if (pals.showingFriends) {
				result = api.getUserFriends(token, pals.lastId, 0L,
						pals.offset, pals.pageSize);
			} else {
				result = api.getFollowers(token, pals.lastId, 0L, pals.offset,
						pals.pageSize);
			}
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
	protected void onPostExecute(
			List<im.civo.client.model.User> users) {
		showPals(users);
	}

	void showPals(List<im.civo.client.model.User> users) {
		pals.progressBar.setVisibility(View.GONE);
		pals.refreshList.setVisibility(View.VISIBLE);
		pals.listView.setVisibility(View.VISIBLE);

		// An empty or failed page only swaps the progress bar for the list; the counts and offset
		// stay unchanged.
		if (users != null && users.size() > 0) {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) pals.listView
					.getAdapter();
			pals.palAdapter = (PalsAdapter) listAdapter.getWrappedAdapter();
			if (pals.palAdapter.items == null) {
				// The first page fixes lastId to its first user's id, which later page requests
				// send back; later pages are appended instead.
				pals.lastId = users.get(0).id;
				pals.palAdapter.items = users;
			} else {
				pals.palAdapter.items.addAll(users);
			}

			if (response != null) {
				ApplicationCivo.friendCounts = response;
				try {
					String followers = response.getString("followerCount");
					String friends = response.getString("friendCount");
					pals.friendCountView.setText(followers);
					pals.followCountView.setText(friends);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// For example, offset 0 with a pageSize of 20 becomes 20.
			pals.offset += pals.pageSize;
			pals.palAdapter.notifyDataSetChanged();
		}
	}

}
