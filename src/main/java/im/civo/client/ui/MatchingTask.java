/*
 * Polls the server for a match for the current user. Back on the main thread it then switches the
 * activity to the matched pal, schedules another poll, or records that matching stopped. The
 * persisted matching status decides the request: 0 starts a new search and moves the status to 1,
 * while 1 or higher only asks for unread matches. A new match sets the status to 2 and saves the
 * pal's id.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.QuotaInfo;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

class MatchingTask extends AsyncTask<Void, Void, Boolean> {
    final ActivityMainMatch activity;
    /**
     * Written in doInBackground and read in onPostExecute, where it is only used after
     * doInBackground returned true.
     */
    QuotaInfo matchResult;

    MatchingTask(ActivityMainMatch mainMatch) {
        activity = mainMatch;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Nothing is requested while the activity is hidden, and the false result makes
        // onPostExecute do nothing.
        if (activity.isShown) {
            try {
                String token = UserPrefs.getInstance().getToken();
                String country2 = UserPrefs.getInstance().getCountry2();
                // Without a last known location, the search is sent with coordinates 0,0.
                double longitude = 0;
                double latitude = 0;
                if (ApplicationCivo.lastLocation != null) {
                    longitude = ApplicationCivo.lastLocation.getLongitude();
                    latitude = ApplicationCivo.lastLocation.getLatitude();
                }
                int matchStatus = UserPrefs.getInstance().getMatchingStatus();
                Log.e("matchingTask matchStatus", "" + matchStatus);

                if (matchStatus >= 1) {
                    matchResult = RemoteHelper.getInstance().getUnreadMatching(token, ApplicationCivo.currentUser.id);
                } else {
                    matchResult = RemoteHelper.getInstance().findMatch(token, country2, longitude, latitude);
                    UserPrefs.getInstance().setMatchingStatus(1);
                    FlurryAgent.logEvent("match_standard");
                }

                if (ApplicationCivo.currentUser != null) {
                    ApplicationCivo.currentUser.matchCount = matchResult.haveMatch;
                }
                Log.e("match MatchingTask userUnread", matchResult.toString());

                return true;
            } catch (ApiException e) {
                Log.d(activity.logTag, "error", e);
                return false;
            } catch (Exception ex) {
                Log.d(activity.logTag, "error", ex);
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // isShown is checked again because the activity may have been hidden while the request
        // ran.
        if (result && activity.isShown) {
            // A match counts as new only when matchUid appears in newMatches; otherwise the
            // matching flag decides between waiting and stopping.
            if (matchResult.newMatches != null
                    && matchResult.newMatches.contains(matchResult.matchUid)) {
                Log.i(activity.logTag, "matching a new pal!" + matchResult.matchUid);

                activity.switchToMatching(matchResult.matchUid, true);

                UserPrefs.getInstance().setMatchingStatus(2);
                UserPrefs.getInstance().setLastMatchingId(matchResult.matchUid);
            } else if (matchResult.matching == 1) {
                if (UserPrefs.getInstance().getMatchingStatus() != 1) {
                    UserPrefs.getInstance().setMatchingStatus(1);
                    if (ActivityMain.instance != null) {
                        ActivityMain.instance.refreshMatchStatus();
                    }
                }

                // The server is still searching, so startMatchRunnable is posted to run again in
                // 30 seconds.
                activity.handler.postDelayed(activity.startMatchRunnable, 30000);
            } else if (matchResult.matching == 0) {
                UserPrefs.getInstance().setMatchingStatus(0);
            }
        }
    }
}
