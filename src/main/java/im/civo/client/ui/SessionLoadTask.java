package im.civo.client.ui;

import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.util.DataCache;
import im.civo.client.util.UserPrefs;

import java.util.List;
import java.util.Map;

/**
 * Replaces the network loading of MainLoadTask with DataCache lookups for the stored token,
 * leaving the inherited onPostExecute to display the result. It returns false when there is no
 * token, no cached self or no cached home index, or when reading the index fails.
 */
class SessionLoadTask extends MainLoadTask {
	SessionLoadTask(ActivityMain activity) {
		super(activity);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean ok = true;
		String token = UserPrefs.getInstance().getToken();
		if (token == null) {
			return false;
		}
		try {
			DataCache dataCache = DataCache.getInstance(token);
	        if (ApplicationCivo.currentUser != null){
	            user = ApplicationCivo.currentUser;
	        }
	        else {
	        	user = dataCache.getCachedSelf();
	        	if (user == null) {
	        		return false;
	        	}
	            ApplicationCivo.currentUser = user;
	        }
	        response = dataCache.getCachedHomeIndex();
	    	if (response == null) {
	    		return false;
	    	}
	        List<Map> index = (List<Map>)response.get("index");
	        // lastItemId is read from the entry at position 1 of the cached index. With fewer than
	        // two entries get(1) throws, and the catch returns false.
	        activity.lastItemId = (Long)(index.get(1).get("itemID"));
	        // A nonzero itemCount means the inherited onPostExecute skips its clearing step.
	        activity.itemCount = index.size();
		} catch (Exception e) {
			Log.e(ActivityMain.TAG, "" + e.getMessage());
			return false;
		}
        return ok;
	}
}
