/*
 * Loads the honor screen's data in the background and then reveals it. doInBackground writes
 * experienceInfo, travelStats and honorSummary straight into the activity and keeps the rank quota
 * map in rankMap, which onPostExecute reads, so both steps must run on the same task instance. The
 * flag is true only when every request finished. A failure part way leaves the fields set before
 * it filled and the later ones as they were.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import im.civo.client.model.Group;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class HonorLoadTask extends AsyncTask<Long, Void, Boolean> {
	final ActivityHonor activity;
	Map<String, Group> rankMap;
	HonorLoadTask(ActivityHonor activity) {
		this.activity = activity;
	}
	protected Boolean loadHonor(Long... params) {
		final long userId = params[0];
		final String token = UserPrefs.getInstance().getToken();
		final RemoteHelper helper = RemoteHelper.getInstance();
		try{
			// Experience info is fetched only when params[0] equals activity.userId; the trace and
			// achievement calls always use activity.userId.
			if (activity.userId == userId) {
				activity.experienceInfo = helper.getRank(token);
			}
			activity.travelStats = helper.getTrace(token, activity.userId);
			activity.honorSummary = helper.getAchievement(token, activity.userId);
			rankMap = helper.getQuota(token);
			return true;
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected void showHonor(Boolean success) {
		activity.refreshStats();
		if(activity.travelStats != null) {
			Object locationList = activity.travelStats.get("locationList");
			Log.e("honor onPostExecute", String.valueOf(locationList));
			// A missing locationList passes null markers to the map fragment.
			List markers = (locationList == null) ? null : (List) locationList;
			activity.showMapFragment(markers);
		}
		
		// Each key from rank0 to rank8 that the map holds sets the matching level label; absent
		// keys leave their label unchanged.
		if(rankMap != null){
			if(rankMap.containsKey("rank0")) {
				activity.level0Match.setText(rankMap.get("rank0").name);
			}
			if(rankMap.containsKey("rank1")) {
				activity.level1Match.setText(rankMap.get("rank1").name);
			}
			if(rankMap.containsKey("rank2")) {
				activity.level2Match.setText(rankMap.get("rank2").name);
			}
			if(rankMap.containsKey("rank3")) {
				activity.level3Match.setText(rankMap.get("rank3").name);
			}
			if(rankMap.containsKey("rank4")) {
				activity.level4Match.setText(rankMap.get("rank4").name);
			}
			if(rankMap.containsKey("rank5")) {
				activity.level5Match.setText(rankMap.get("rank5").name);
			}
			if(rankMap.containsKey("rank6")) {
				activity.level6Match.setText(rankMap.get("rank6").name);
			}
			if(rankMap.containsKey("rank7")) {
				activity.level7Match.setText(rankMap.get("rank7").name);
			}
			if(rankMap.containsKey("rank8")) {
				activity.level8Match.setText(rankMap.get("rank8").name);
			}
		}
		
		// The spinner is swapped for the content even when loading failed.
		activity.progressLayout.setVisibility(View.GONE);
		activity.scrollView.setVisibility(View.VISIBLE);
	}
	@Override
	protected Boolean doInBackground(Long... params) {
		return loadHonor(params);
	}
	@Override
	protected void onPostExecute(Boolean success) {
		showHonor(success);
	}
}
