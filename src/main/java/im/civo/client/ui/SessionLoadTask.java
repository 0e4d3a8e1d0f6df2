package im.civo.client.ui;

import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.util.DataCache;
import im.civo.client.util.UserPrefs;

import java.util.List;
import java.util.Map;

/**
 * Fills the main screen from data cached for the saved token instead of the network. onPostExecute
 * is inherited from MainLoadTask.
 */
class SessionLoadTask extends MainLoadTask {
	final ActivityMain activity2;
	SessionLoadTask(ActivityMain act2) {
		super(act2);
		activity2 = act2;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean ok = true;
		String token = UserPrefs.getInstance().getToken();
		// A missing token, cached user or cached map each ends the load with false.
		if (token == null) {
			return false;
		}
		try {
			DataCache dataCache = DataCache.getInstance(token);
	        if (ApplicationCivo.currentUser != null){
	            partner = ApplicationCivo.currentUser;
	        }
	        else {
	        	partner = dataCache.getCachedSelf();
	        	if (partner == null) {
	        		return false;
	        	}
	            ApplicationCivo.currentUser = partner;
	        }
	        response = dataCache.getCachedHomeIndex();
	    	if (response == null) {
	    		return false;
	    	}
	        List<Map> index = (List<Map>)response.get("index");
	        // Reads the second index entry. A list with fewer than two entries throws, and the
	        // catch below turns that into false.
	        activity2.lastItemId = (Long)(index.get(1).get("itemID"));
	        activity2.itemCount = index.size();
		} catch (Exception e) {
			Log.e(ActivityMain.TAG, "" + e.getMessage());
			return false;
		}
        return ok;
	}
}
