/*
 * Fetches the exchange counter between the user and the pal shown on the confirm screen, and
 * writes its palContentCount into palCountView. The request runs in the background with the stored
 * token and the activity's pal id, and any caught error yields null.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.R;
import im.civo.client.model.Counter;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 获取确认界面与好友的交换数量 Task
 * 
 */
class ConfirmMomentCountTask extends AsyncTask<Object, Void, Counter> {
	final ActivitySearchPalConfirm activity;

	ConfirmMomentCountTask(ActivitySearchPalConfirm confirm) {
		activity = confirm;
	}

	@Override
	protected Counter doInBackground(Object... params) {
		String token = UserPrefs.getInstance().getToken();
		Counter result = null;
		RemoteHelper api = RemoteHelper.getInstance();
		try {
			// activity.pal must be set before execute, since its id is read on the background
			// thread.
			result = api.getExchange(token, activity.pal.id);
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
	protected void onPostExecute(Counter result) {
		showMomentCount(result);
	}

	protected void showMomentCount(Counter result) {
		// A null counter, from a failed request, leaves palCountView with whatever text it already
		// had.
		if (result == null) {
			return;
		}
		// result.palContentCount is substituted into the moments_with_you format. For example, 3 fills
		// that text with 3.
		String str = String.format(activity.getResources().getString(
				R.string.moments_with_you), result.palContentCount);
		activity.palCountView.setText(str);
	}
}
