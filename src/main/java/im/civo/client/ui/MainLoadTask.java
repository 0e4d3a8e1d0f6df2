/*
 * Loads the main feed for ActivityMain. On a background thread it resolves the current user, saves
 * the ticket-bonus state from the unread-matching quota, stores the friend count and fetches one
 * home-index page after activity.lastItemId. On the UI thread a successful result is merged into
 * the main list adapter, with new entries placed after those already shown. Whatever the outcome,
 * it then closes the loading view and the pull refresh, refreshes the user token and may open
 * ActivityRecommend. SessionLoadTask reuses onPostExecute, filling user and response from a cache.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.QuotaInfo;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.List;
import java.util.Map;

class MainLoadTask extends AsyncTask<Void, Void, Boolean> {
	final ActivityMain activity;
	MainLoadTask(ActivityMain act) {
		activity = act;
	}
	
	User user = null;
	Map response = null;

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean ok = true;
		// With no network it returns false at once, but onPostExecute still runs its cleanup.
		if (NetworkTypeUtil.currentNetworkType() == NetworkType.UNAVAILABLE) {
			return false;
		}

		RemoteHelper remoteHelper = RemoteHelper.getInstance();
		try {
			String token = UserPrefs.getInstance().getToken();
	        // The user is fetched at most once and then reused from ApplicationCivo. If getMe
	        // yields null, reading .id below throws, and the generic catch turns that into false.
	        if (ApplicationCivo.currentUser != null){
	            user = ApplicationCivo.currentUser;
	        }
	        else {
	            user = remoteHelper.getMe(token);
	            ApplicationCivo.currentUser = user;
	        }
			final QuotaInfo result = RemoteHelper.getInstance().getUnreadMatching(token, ApplicationCivo.currentUser.id);
			// A hasMoreBonus of 0 stores "yes"; any other value keeps the bonus on the activity
			// and clears the stored flag.
			if (result.hasMoreBonus == 0) {
				UserPrefs.getInstance().setTicketBonus("yes");
			}
			else {
				activity.ticketBonus = result.bonus;
				UserPrefs.getInstance().setTicketBonus("");
			}
			ApplicationCivo.friendCounts = remoteHelper.getFriendCount(token);
	        response = remoteHelper.getHomeIndex(token, activity.lastItemId, activity.itemCount, activity.pageSize);
		} catch (ApiException apiException) {
			Log.d(ActivityMain.TAG, "error", apiException);
			ok = false;
		} catch (Exception e) {
			Log.d(ActivityMain.TAG, "error", e);
			ok = false;	
		}
        return ok;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			// set list adapter's data
			MainListAdapter listAdapter = (MainListAdapter)activity.getListAdapter();
			if (listAdapter == null) {
				activity.setListAdapter(activity.mainListAdapter);
				listAdapter = activity.mainListAdapter;
			}
			// An itemCount of 0 marks a fresh load, so the old data and the item cache are dropped
			// before merging.
			if (activity.itemCount == 0 && listAdapter.data != null) {
				listAdapter.data.clear();
				listAdapter.itemCache.clear();
			}
			if (response != null) {
		        List<Map> index = (List<Map>)response.get("index");
		        // An empty or missing index leaves the adapter and itemCount untouched.
		        if (index != null && index.size() > 0) {
					if (listAdapter.data != null) {
				        List<Map> originIndex = (List<Map>)listAdapter.data.get("index");
				        if (originIndex != null) {
				        	// Old entries go in at position 0, so the new page follows them. For
				        	// example, 30 shown plus 30 fetched gives 60 entries, and itemCount
				        	// becomes 60.
				        	index.addAll(0, originIndex);
				        }
					}
					listAdapter.setData(response);						
					listAdapter.refresh();
					activity.itemCount = index.size();
		        }
			}
		}
		activity.loadingView.clearAnimation();
		activity.loadingView.setVisibility(View.GONE);
		activity.pullRefreshList.onRefreshComplete();
		ApplicationCivo.getInstance().refreshUserToken();
	    activity.hasRecommendUsers = UserPrefs.getInstance().hasRecommendUsers();
	    // The instance check keeps a second ActivityRecommend from being started while one exists.
	    if(activity.hasRecommendUsers && ActivityRecommend.instance == null){
	    	Intent intent = new Intent(activity, ActivityRecommend.class);
            activity.startActivity(intent);
	    }
	}
}
