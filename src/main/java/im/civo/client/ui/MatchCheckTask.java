/*
 * Polls the server for match and unread state on behalf of ActivityMain. In the background, when
 * matchCheckEnabled is set, it fetches the quota info and copies haveMatch into the current user.
 * On the UI thread it updates the global unread counts and opens ActivityUpgrade when the rank
 * rose. It compares the match state with values saved in UserPrefs to detect a new match,
 * refreshes a visible drawer, and on a new match shows the partner panel and loads the partner
 * with PartnerLoadTask. While checks stay enabled, it reposts matchCheckRunnable 30 seconds later,
 * whether or not this check succeeded.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.QuotaInfo;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

class MatchCheckTask extends AsyncTask<Void, Void, Boolean> {
	final ActivityMain activity;
	MatchCheckTask(ActivityMain act) {
		activity = act;
	}
	
	QuotaInfo matchResult;

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean ok = true;
		Log.e("Main match task doInbackground", "execute "+ activity.matchCheckEnabled +" "+ activity.matchTaskRunning.get());
		// When checks are disabled it returns false, and onPostExecute neither updates anything
		// nor reschedules.
		if(!activity.matchCheckEnabled) return false;

		try {
			String token = UserPrefs.getInstance().getToken();
			final QuotaInfo result = RemoteHelper.getInstance().getUnreadMatching(
					token,
					ApplicationCivo.currentUser.id
					);
			matchResult = result;
			if (ApplicationCivo.currentUser != null) {
				ApplicationCivo.currentUser.matchCount = result.haveMatch;	
			}
		} catch (ApiException apiException) {
			Log.d(ActivityMain.TAG, "error", apiException);
			ok = false;
		} catch (Exception e) {
			Log.d(ActivityMain.TAG, "error", e);
			ok = false;	
		}
        return ok;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok && activity.matchCheckEnabled) {
			boolean newMatching = false;
			final QuotaInfo result = matchResult;
			Log.e("ActivityMain match task userUnread", result.toString());
			if (result != null && ApplicationCivo.currentUser != null) {
				ApplicationCivo.unreadCount = result.quota;
				ApplicationCivo.unreadMessages = result.totalQuota;
				// The stored rank is raised before the upgrade screen starts, so each increase
				// opens it only once.
				if (result.rank > ApplicationCivo.currentUser.rank) {
					ApplicationCivo.currentUser.rank = result.rank;
					Intent intent = new Intent(activity.getApplicationContext(), ActivityUpgrade.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			}
			int lastMatching = UserPrefs.getInstance().getMatchingStatus();
			long lastMatchingId = UserPrefs.getInstance().getLastMatchingId();
			// If matchUid is in newMatches and differs from the saved id, the status becomes 2 and
			// the id is saved. Otherwise a matching value of 1 or 0 is new only when it differs
			// from the saved status. For example, a saved 0 and a result of 1 gives a new match
			// once, and the next poll with 1 does not. If matchUid is listed but already saved, or
			// matching is any other value, the preferences are left as they are.
			if (result.newMatches != null && result.newMatches.contains(result.matchUid)) {
				if (lastMatchingId != result.matchUid) {
					UserPrefs.getInstance().setMatchingStatus(2);
					UserPrefs.getInstance().setLastMatchingId(result.matchUid);
					newMatching = true;
				}
			} else if (result.matching == 1) {
				if (lastMatching != result.matching) {
					newMatching = true;
				}
				UserPrefs.getInstance().setMatchingStatus(1);
			} else if (result.matching == 0) {
				if (lastMatching != result.matching) {
					newMatching = true;
				}
				UserPrefs.getInstance().setMatchingStatus(0);
			}
			if (activity.drawerView.getVisibility() == View.VISIBLE) {
				activity.updateDrawer();
			}
			if (newMatching) {
				// The id comes from UserPrefs, and only the status-2 branch updates it; after a 0
				// or 1 change it is the previously saved partner id.
				long partnerId = UserPrefs.getInstance().getLastMatchingId();
				
				// A placeholder avatar and text appear immediately; the real avatar and the click
				// target are set once the partner has loaded.
				activity.partnerFoundView.setVisibility(View.VISIBLE);
				activity.partnerAvatarView.setImageResource(R.drawable.not_login_head_l);
				activity.partnerFoundText.setText(activity.getResources().getString(R.string.home_found_1_partner));
				
		        // The avatar size is read here on the UI thread and captured by the callback
		        // below.
		        final int avatarSize = (int) ApplicationCivo.getContext().getResources().getDimension(R.dimen.homepage_drawer_portrait_width);
		        
				PartnerLoadTask task = new PartnerLoadTask(activity) {
					@Override
					void onPartnerLoaded(final User user) {
						ImageUtils.displayAvatarCached(user.avatar, activity.partnerAvatarView, avatarSize, avatarSize);
						activity.partnerEntryView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(activity, ActivityUserVertical.class);
								i.putExtra("partnerID", user.id);
								i.putExtra("relation", "none");
								activity.startActivity(i);
							}
						});
					}
				};
				task.execute(partnerId);
			}
		}
		if(activity.matchCheckEnabled) {
			// The next poll goes through the activity's handler 30000 ms later.
			activity.handler.postDelayed(activity.matchCheckRunnable, 30000);
		}
	}
}
