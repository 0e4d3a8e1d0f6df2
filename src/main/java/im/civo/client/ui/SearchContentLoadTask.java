/*
 * Loader for ActivityUserHorizontalSearch that makes no server call: it wraps the activity's
 * single searchItem in a one-item list and hands it to displayImages. After display it clears
 * refreshing and hasIntentSource and ends the pull-to-refresh, as the main loader does with its
 * own flags.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.Content;
import im.civo.client.model.User;

import java.util.ArrayList;
import java.util.List;

class SearchContentLoadTask extends AsyncTask<Long, Void, Boolean> {
	
	final ActivityUserHorizontalSearch activity;
	List items = null;
	
	SearchContentLoadTask(ActivityUserHorizontalSearch activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Long... args) {
        long ownerId = args[0];
        User user = new User();
        user.id = ownerId;
        // With no searchItem, items stays null and onSearchLoaded falls to its other branches.
        if (activity.searchItem != null && items == null) {
        	items = new ArrayList<Content>();
        	items.add(activity.searchItem);
        }
        // Always true; onSearchLoaded decides what to show from items alone.
        return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onSearchLoaded(success);
	}

	protected void onSearchLoaded(Boolean result) {
        activity.loadingView.setVisibility(View.GONE);
        if (items != null && items.size() > 0) {
			if (activity.pagerAdapter != null) {
				// Read before displayImages, so startIndex holds the page count from before the
				// new item arrives.
				activity.startIndex = activity.pagerAdapter.getCount();
			}
			activity.displayImages(items);
			activity.containerLayout.setVisibility(View.GONE);
		} else if ((items == null || items.isEmpty()) && ApplicationCivo.selectedContent != null && activity.hasIntentSource) {
			items = new ArrayList<Content>();
			activity.displayImages(items);
		}
        // Both flags are cleared on every outcome.
        activity.refreshing = false;
        activity.hasIntentSource = false;
        if (activity.refreshViewPager != null) {
        	activity.refreshViewPager.onRefreshComplete();
        }
	}
	
}
