/*
 * Loads a page of an owner's content in the background and hands it to ActivityUserHorizontal for
 * display. loadContent chooses one of four RemoteHelper timeline calls from two tests, whether the
 * owner is the current user and whether the activity's refreshFromHead flag is set, and stores the
 * list in the items field. onLoaded reads items on the UI thread, shows the pages, a no-data toast
 * or an empty list, then clears refreshFromHead and hasSource and ends the pull-to-refresh.
 * Subclasses override only loadContent to fill items from other sources and reuse onLoaded
 * unchanged.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Content;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

class ContentLoadTask extends AsyncTask<Long, Void, Boolean> {
	
	final ActivityUserHorizontal activity;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns. It stays null if loading fails before assignment or if
	 * getOwnerHorizontalTimeline returns null.
	 */
	List items = null;

	ContentLoadTask(ActivityUserHorizontal activity) {
		super();
		this.activity = activity;		
	}

	protected Boolean loadContent(Long... args) {
        // args[0] is read outside the try block, so executing with no arguments throws instead of
        // returning false.
        long ownerId = args[0];
        User user = new User();
        user.id = ownerId;
        RemoteHelper helper = RemoteHelper.getInstance();
        Boolean result = false;
        try {
			String token = UserPrefs.getInstance().getToken();
			// The offset for older pages is the count already in the adapter: with 20 pages shown
			// the next request starts at 20; with no adapter it starts at 0.
			int position = 0;
			if (activity.adapter != null) {
				position = activity.adapter.getCount();
			}
			// A head refresh always asks from offset 0 and passes currentId in the last argument
			// slot; the other branch passes the current offset and puts currentId in the slot
			// before it.
			if (activity.refreshFromHead) {
				items = new ArrayList<Content>();
				List retrievedContents = null;
				if (ownerId == ApplicationCivo.currentUser.id) {
					retrievedContents = helper.getHorizontalTimeline(token, user, 0, activity.pageSize, 0, activity.currentId);
				} else {
					retrievedContents = helper.getOwnerHorizontalTimeline(token, user, 0, activity.pageSize, 0, activity.currentId);
				}
				if (retrievedContents != null) {
					items.addAll(retrievedContents);
				}
			} else {
				if (ownerId == ApplicationCivo.currentUser.id) {
					List retrievedContents = helper.getMyTimeline(token, user, position, activity.pageSize, activity.currentId, 0);
					items = new ArrayList<Content>();
					if (retrievedContents != null) {
						items.addAll(retrievedContents);
					}
				} else {
					// This branch assigns the returned list directly, so items may be null here;
					// onLoaded treats null like an empty list.
					items = helper.getOwnerHorizontalTimeline(token, user, position, activity.pageSize, activity.currentId, 0);
				}
			}
        	// Set even when the lists are empty; onLoaded decides what to show from items, not
        	// from this flag.
        	result = true;
		} catch (ApiException e) {
			Log.d("ActivityUserHorizontal", "error", e);
		} catch (Exception e) {
			Log.d("ActivityUserHorizontal", "error", e);
		}
		return result;
	}

	@Override
	protected Boolean doInBackground(Long... args) {
		return loadContent(args);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onLoaded(success);
	}
	
	protected void onLoaded(Boolean result) {
        activity.loadingView.setVisibility(View.GONE);
        if (items != null && items.size() > 0) {
			if (activity.adapter != null) {
				// Read before displayContent, so it holds the adapter's getCount() value from before the
				// new items arrive.
				activity.initialPosition = activity.adapter.getCount();
			}
			activity.displayContent(items);
			activity.container.setVisibility(View.GONE);
		} else if ((items == null || items.isEmpty()) && ApplicationCivo.selectedContent != null && activity.hasSource) {
			items = new ArrayList<Content>();
			activity.displayContent(items);
		} else {
			Toast.makeText(activity, activity.getString(R.string.no_data), Toast.LENGTH_LONG).show();
		}
        // Both flags are cleared on every outcome, so the next load is a normal one unless the
        // activity sets them again.
        activity.refreshFromHead = false;
        activity.hasSource = false;
        if (activity.pullRefreshPager != null) {
        	activity.pullRefreshPager.onRefreshComplete();
        }
	}

}
