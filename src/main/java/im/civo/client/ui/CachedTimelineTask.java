/*
 * Fills a user's timeline screen from the local DataCache instead of the server. It overrides
 * loadTimeline from TimelineLoadTask, so the inherited doInBackground runs it and the inherited
 * handleResult merges results into the activity just as for a network load. The owner is resolved
 * first: the current user, then a cached profile, then a server call when online. After that the
 * list comes from the cache for either the current user or another user.
 */
package im.civo.client.ui;

import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.User;
import im.civo.client.util.DataCache;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

class  CachedTimelineTask extends TimelineLoadTask {

    CachedTimelineTask(ActivityUserVertical activity) {
        super(activity);
    }

    /**
     * Unlike the base version, this does not check the network up front or set isLoading, and it
     * leaves partnerInfo and pageNumber untouched.
     */
    @Override
    protected Boolean loadTimeline(Long... params) {

        userId = params[0];
        User friend = new User();
        friend.id = userId;

        boolean ok = false;
        try {
            String token = UserPrefs.getInstance().getToken();
            DataCache dataCache = DataCache.getInstance(token);

            if (activity.timelineOwner == null) {
                if (userId == ApplicationCivo.currentUser.id) {
                    activity.timelineOwner = ApplicationCivo.currentUser;
                } else {
                    activity.timelineOwner = dataCache.getCachedProfile(token, userId);
                }
            }

            // The server is asked only when neither the activity nor the cache supplied a profile,
            // and only while the network is not UNAVAILABLE. Otherwise timelineOwner can stay null.
            if (activity.timelineOwner == null) {
                if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    RemoteHelper helper = RemoteHelper.getInstance();
                    if (userId == ApplicationCivo.currentUser.id) {
                        activity.timelineOwner = helper.getMe(token);
                    } else {
                        activity.timelineOwner = helper.getUser(token, userId);
                    }
                }
            }

            // For the current user's own timeline, the cached total list is copied into a fresh
            // ArrayList before totalList is cleared, so the clear leaves results intact.
            if (userId == ApplicationCivo.currentUser.id) {
                results = new ArrayList<Object>();
                List totalList = dataCache.getCachedTotalList(token, friend);
                results.addAll(totalList);

                totalList.clear();
            } else {
                results = dataCache.getCachedUserList(friend);
            }
            // Any exception from the cache or the server lands in the catch below and leaves ok
            // false, so handleResult only ends the pull-to-refresh.
            ok =true;

        } catch (Exception exception) {
            Log.d("ActivityUserVertical", "LoadCachedDataTask", exception);
        }
        return ok;
    }
}
