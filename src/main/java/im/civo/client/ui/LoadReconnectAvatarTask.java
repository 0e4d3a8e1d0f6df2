/*
 * Loads the reconnect screen's pal details in the background and shows their profileBackground
 * image in ActivitySearchPalReconnect.profileView. Any caught ApiException, IOException or
 * JSONException leaves the result null.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.model.Matcher;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 显示重新关注的头像
 * 
 */
class LoadReconnectAvatarTask extends AsyncTask<Object, Void, Matcher> {
	final ActivitySearchPalReconnect activity;

	LoadReconnectAvatarTask(ActivitySearchPalReconnect reconnect) {
		activity = reconnect;
	}

	@Override
	protected Matcher doInBackground(Object... params) {
		String token = UserPrefs.getInstance().getToken();
		Matcher result = null;
		RemoteHelper api = RemoteHelper.getInstance();
		try {
			// activity.pal must be set before execute, as its id is read on the worker thread.
			result = api.getUserDetail(token, activity.pal.id);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Matcher result) {
		showAvatar(result);

	}

	protected void showAvatar(Matcher result) {
		// A null result or a missing profileBackground draws nothing, leaving profileView as it
		// was.
		if (result != null && result.profileBackground != null) {
			ImageUtils.displayAvatar(result.profileBackground,
					activity.profileView, -1, -1);
		}
	}
}
