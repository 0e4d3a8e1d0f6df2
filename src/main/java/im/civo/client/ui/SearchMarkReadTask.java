/*
 * Reports the search activity's pendingReads to the server as read for ownerId, then on the UI
 * thread records part of them in the activity's local read history and removes them from the
 * pending list. After that it closes the activity's database if pendingFlush was set while the
 * task ran, so the database stays open until this task finishes.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

class SearchMarkReadTask extends AsyncTask<Void, Void, Boolean> {
	
	final ActivityUserHorizontalSearch activity;
	
	SearchMarkReadTask(ActivityUserHorizontalSearch activity) {
		super();
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	protected Boolean markRead(Void... args) {
        String token = UserPrefs.getInstance().getToken();
        // The array is sized from the pending list at this moment; ids added later are not in this
        // request.
        Long[] ids = new Long[activity.pendingReads.size()];
        // The return value is not used: toArray fills the given array in place because it is
        // exactly the list's size.
        activity.pendingReads.toArray(ids);
        try {
			return RemoteHelper.getInstance().markContentsRead(token, activity.ownerId, ids);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // API, I/O and JSON failures are printed and return false, which leaves every id pending.
        return false;
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		return markRead(args);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		onMarkReadDone(success);
	}
	
	@SuppressWarnings("unchecked")
	protected void onMarkReadDone(Boolean result) {
		if (result) {
			int size = activity.pendingReads.size();
			// At most five ids are recorded and removed per run: with 7 pending, the first 5 are
			// handled and 2 stay pending.
			size = size > 5 ? 5 : size;
			// Copied out of the subList view first, because the view is backed by pendingReads and
			// the removeAll below changes that list structurally.
			List ids = new ArrayList();
			ids.addAll(activity.pendingReads.subList(0, size));
			Iterator iterator = ids.iterator();
			while (iterator.hasNext()) {
				long id = (Long) iterator.next();
				activity.addReadHistory("" + id, "" + ApplicationCivo.currentUser.id);
			}
			// removeAll drops every occurrence of these values, including duplicates beyond the
			// first five.
			activity.pendingReads.removeAll(ids);
			Log.d("ActivityUserHorizontal", "mark read content ok");
		} else {
			Log.d("ActivityUserHorizontal", "mark read content fail");
		}
		// Runs on both outcomes; clearing pendingFlush keeps a later task from closing the
		// database again.
		if (activity.pendingFlush && activity.database != null) {
			activity.database.close();
			activity.database = null;
			activity.pendingFlush = false;
		}
	}
}
