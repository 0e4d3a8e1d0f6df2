/*
 * Fetches the ad list for the stored token on a background thread. Back on the UI thread it puts
 * the list into the ActivityApps adapter, attaches that adapter to the list view, hides the
 * progress bar and refreshes the view.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;

import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.List;

import org.json.JSONObject;

class AppListTask  extends AsyncTask<Void, Void, List> {
	final ActivityApps activity;
	
	/**
	 * The helper and the token are read when the task is constructed, so a token that changes
	 * afterwards is not used by this task.
	 */
	RemoteHelper dataManager = RemoteHelper.getInstance();
    String token = UserPrefs.getInstance().getToken();
    JSONObject response = null;
	
	AppListTask(ActivityApps activity) {
		this.activity = activity;
	}
	
    @Override
    protected List doInBackground(Void... params) {
    	List ads = null;
        try {
        	// Any exception leaves ads null, and onPostExecute still assigns that null to the
        	// adapter.
        	ads = dataManager.getAdList(token);
            return ads;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }

    @Override
    protected void onPostExecute(List ads) {
    	activity.appAdapter.items = ads;
    	activity.appList.setAdapter(activity.appAdapter);
    	
    	// The progress bar is hidden whether the fetch succeeded or failed.
    	activity.progressBar.setVisibility(View.GONE);
    	activity.appAdapter.notifyDataSetChanged();
    }
}
