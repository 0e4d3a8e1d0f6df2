/*
 * Likes or unlikes one content item in the background. likeOrUnlike reads the content id, owner id
 * and action from three string params, logs an analytics event and calls RemoteHelper with the
 * stored token, mapping any exception to false. onLikeResult then runs on the UI thread and, only
 * for the unlike action, shows a short toast on the activity given to the constructor.
 */
package im.civo.client.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import im.civo.client.R;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

public class LikeTask extends AsyncTask<String,Integer, Boolean>{
	/**
	 * Kept from the background call so onLikeResult can tell which action ran.
	 */
	String action = null;
	Activity activity =null;
    public LikeTask(Activity activity)  {  
    	this.activity = activity;
    }

	@Override
	protected Boolean doInBackground(String... params) {
		return likeOrUnlike(params);
	}

	protected Boolean likeOrUnlike(String... params) {
		// The first two params must be numeric strings; they are parsed before the try block, so a
		// bad value is not turned into false.
		long cid = Long.valueOf(params[0]);
		long ownerId = Long.valueOf(params[1]);
		action = params[2];
		String token = UserPrefs.getInstance().getToken();
		Boolean isSuccess = false;
		try {
			// The action "yes" goes to unfavoriteContent and logs "unlike_standard". Any other
			// value, including null, likes the content.
			if("yes".equals(action)){
				FlurryAgent.logEvent("unlike_standard");
				isSuccess = RemoteHelper.getInstance().unfavoriteContent(token, cid, ownerId);
			}else{
				FlurryAgent.logEvent("like_standard");
				isSuccess = RemoteHelper.getInstance().favoriteContent(token, cid, ownerId);
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLikeResult(result);
	}

	protected void onLikeResult(Boolean result) {
		super.onPostExecute(result);
		// The toast depends only on the action, so it shows whether or not the call succeeded.
		if("yes".equals(action)){
			Toast.makeText(activity, R.string.hud_discollecting, Toast.LENGTH_SHORT).show();
		}
	}
}
