/*
 * ContentLoadTask variant that reads content from the DataCache for the stored token instead of
 * the server. It picks one of four cached lists by the same two tests as the network loader,
 * whether the owner is the current user and whether refreshFromHead is set, and leaves display to
 * the inherited onLoaded.
 */
package im.civo.client.ui;

import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.Content;
import im.civo.client.model.User;
import im.civo.client.util.DataCache;
import im.civo.client.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

class RefreshContentTask extends ContentLoadTask {
	
	RefreshContentTask(ActivityUserHorizontal activity) {
		super(activity);
	}

	@Override
	protected Boolean loadContent(Long... args) {
        long ownerId = args[0];
        User user = new User();
        user.id = ownerId;
        Boolean result = false;
        try {
			String token = UserPrefs.getInstance().getToken();
			// The cache instance is fetched per token, so it follows the token stored when the
			// task runs.
			DataCache cache = DataCache.getInstance(token);
			if (this.activity.refreshFromHead) {
				items = new ArrayList<Content>();
				List cachedContents = null;
				if (ownerId == ApplicationCivo.currentUser.id) {
					cachedContents = cache.getCachedSearchList(token, user);
				} else {
					cachedContents = cache.getCachedPageList(token, user);
				}
				if (cachedContents != null) {
					items.addAll(cachedContents);
				}
			} else {
				if (ownerId == ApplicationCivo.currentUser.id) {
					List cachedContents = cache.getCachedTotalList(token, user);
					items = new ArrayList<Content>();
					if (cachedContents != null) {
						items.addAll(cachedContents);
					}
				} else {
					// Assigned directly, so items can be null here; onLoaded treats that as no
					// data.
					items = cache.getCachedFilteredList(token, user);
				}
			}
        	result = true;
		} catch (Exception e) {
			Log.d("ActivityUserHorizontal", "error", e);
		}
		return result;
	}

}
