/*
 * Confirms a match with the server off the UI thread. doInBackground hands the match id to
 * confirmMatch, which sends it with the stored token through RemoteHelper and turns API, I/O or
 * JSON errors into false. The result then reaches onConfirmResult on the UI thread. On success it
 * resets the stored matching status to 0, and it logs either outcome with the id.
 */
package im.civo.client.task;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

public class ConfirmMatchTask extends AsyncTask<Long,Integer,Boolean>{
	private final String tag = ConfirmMatchTask.class.getName();
	/**
	 * Kept from the background call so that the UI-thread log in onConfirmResult can name the
	 * match.
	 */
	long matchId;

	@Override
	protected Boolean doInBackground(Long... params) {
		return confirmMatch(params);
	}
	
	protected Boolean confirmMatch(Long... params){
		matchId = params[0];
		String token = UserPrefs.getInstance().getToken();
		Boolean isSuccess = false;
		try {
			isSuccess = RemoteHelper.getInstance().confirmMatch(token,matchId);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		onConfirmResult(result);
	}
	
	protected void onConfirmResult(Boolean result) {
		super.onPostExecute(result);
		if(result){
			UserPrefs.getInstance().setMatchingStatus(0);
			Log.i(tag, "confirm match : "+matchId);
		}else{
			Log.i(tag, "faile confirm match : "+matchId);
		}
	}
}
