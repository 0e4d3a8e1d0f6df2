/*
 * ContentLoadTask variant that fills items from the app-wide ApplicationCivo.cachedList instead of
 * the server, leaving display to the inherited onLoaded. The cached list is copied, cleared and
 * set to null, so only the first run after it is filled finds data.
 */
package im.civo.client.ui;

import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.Content;
import im.civo.client.model.User;

import java.util.ArrayList;

class PresetDataTask extends ContentLoadTask {
	
	PresetDataTask(ActivityUserHorizontal activity) {
		super(activity);
	}

	@Override
	protected Boolean loadContent(Long... args) {
        long ownerId = args[0];
        User user = new User();
        user.id = ownerId;
        Boolean result = false;
        // A null or empty cache leaves items null and result false; onLoaded then shows the
        // no-data toast unless selectedContent and hasSource are set.
        if (ApplicationCivo.cachedList != null && ApplicationCivo.cachedList.size() > 0) {
        	items = new ArrayList<Content>();
        	// Copied before clear, since clear empties the shared list that would otherwise back
        	// items.
        	items.addAll(ApplicationCivo.cachedList);
        	ApplicationCivo.cachedList.clear();
        	ApplicationCivo.cachedList = null;
        	Log.d("civo", "PresetDataTask size: " + items.size() + ", jumptoCID: " + activity.maxId);
        	result = true;
        }
		return result;
	}

}
