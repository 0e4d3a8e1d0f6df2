package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.model.IntRange;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

class BonusListTask extends AsyncTask<Void, Void, List<IntRange>> {
	final ActivityBonus activity;
	BonusListTask(ActivityBonus activity) {
		this.activity = activity;
	}
	protected List<IntRange> loadBonusList(Void... params) {
		String token = UserPrefs.getInstance().getToken();
		try {
			return RemoteHelper.getInstance().getTicketBonus(token);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Needs at least two bonuses, because get(1) runs even when the first bonus is used.
	 */
	protected void showBonusList(List<IntRange> bonusList) {
		if(bonusList!=null){
			IntRange firstBonus = bonusList.get(0);
			IntRange secondBonus = bonusList.get(1);
			// If the first bonus is of type 1, its count is shown; otherwise the second's is. E.g.
			// [type 1, count 5],[type 2, count 3] shows 5.
			if (firstBonus.type == 1) {
				activity.inviteQuotaText.setText(firstBonus.count + "");
			} else {
				activity.inviteQuotaText.setText(secondBonus.count + "");
			}
		}
	}
	@Override
	protected List<IntRange> doInBackground(Void... params) {
		return loadBonusList(params);
	}
	@Override
	protected void onPostExecute(List<IntRange> bonusList) {
		showBonusList(bonusList);
	}
}
