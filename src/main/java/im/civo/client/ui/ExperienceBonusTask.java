/*
 * Fetches the invite bonus page and fills the experience screen with its bonus percentage and the
 * avatars of up to three users from its items. Loading runs off the UI thread, and only
 * onPostExecute touches views. A null result, from a failed request, or an empty item list leaves
 * every view as it was.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;

import im.civo.client.R;
import im.civo.client.model.Page;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

class ExperienceBonusTask extends AsyncTask<Void, Void, Page> {
	final ActivityBonusExperience activity;
	ExperienceBonusTask(ActivityBonusExperience activity) {
		this.activity = activity;
	}
	protected Page loadExperience(Void... params) {
		String token = UserPrefs.getInstance().getToken();
		try {
			return RemoteHelper.getInstance().getInviteBonus(token);
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	protected void showExperience(Page page) {
		if(page != null && page.items.size() > 0) {
			// page.percentage holds the bonus percentage. E.g. 15 shows "+15%" and fills the format
			// string with 15.
			String percentageDesc = String.format(activity.getResources().getString(R.string.expro_bonus_percentage), page.percentage);
			activity.percentageText.setText("+" + page.percentage + "%");
			activity.percentageDescText.setText(percentageDesc);
			activity.profileLayout1.setVisibility(View.VISIBLE);
			// Items are expected to be User. A null entry just leaves its avatar unset.
			User firstProfile = (User) page.items.get(0);
			if (firstProfile != null && StringUtils.isNotEmpty(firstProfile.avatar)) {
				// Avatars load through the image cache at 130 by 130.
				ImageUtils.displayAvatarCached(firstProfile.avatar, activity.profileImage1, 130, 130);
			}
			// Later slots are revealed only when the page has that many items. E.g. two items show
			// two avatar slots; five items show three plus moreText.
			if (page.items.size() > 1) {
				activity.profileLayout2.setVisibility(View.VISIBLE);
				User secondProfile = (User) page.items.get(1);
				if (secondProfile != null && StringUtils.isNotEmpty(secondProfile.avatar)) {
					ImageUtils.displayAvatarCached(secondProfile.avatar, activity.profileImage2, 130, 130);
				}
			}
			if (page.items.size() > 2) {
				activity.profileLayout3.setVisibility(View.VISIBLE);
				User thirdProfile = (User) page.items.get(2);
				if (thirdProfile != null && StringUtils.isNotEmpty(thirdProfile.avatar)) {
					ImageUtils.displayAvatarCached(thirdProfile.avatar, activity.profileImage3, 130, 130);
				}
			}
			// moreText signals items beyond the three that get avatars.
			if (page.items.size() > 3) {
				activity.moreText.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected Page doInBackground(Void... params) {
		return loadExperience(params);
	}
	@Override
	protected void onPostExecute(Page page) {
		showExperience(page);
	}
}
