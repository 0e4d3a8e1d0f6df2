/*
 * Loads one page of a user's timeline for ActivityUserVertical. loadTimeline runs in the
 * background, talks to the server and stores the page in results. handleResult then merges that
 * page into activity.originalContents on the UI thread and refreshes the list. Paging state lives
 * on the activity as pageNumber, pageSize and oldestMsgId, and isLoading stays true from the start
 * of loadTimeline until the end of handleResult. CachedTimelineTask overrides loadTimeline and
 * reuses handleResult.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.Comment;
import im.civo.client.model.Content;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.DataCache;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TimelineLoadTask extends AsyncTask<Long, Integer, Boolean> {
    final ActivityUserVertical activity;
    /**
     * Both are written by loadTimeline and read by handleResult on the UI thread. results stays
     * null if loading fails before it is assigned.
     */
    List<Object> results = null;
    long userId = 0;

    TimelineLoadTask(ActivityUserVertical activity) {
        this.activity = activity;
    }

    /**
     * These marker entries carry only a date: the header is pinned and the footer hidden.
     * handleResult dates either one from the first Content in the page.
     */
    private Content createHeader(Date createTime) {
        Content header = new Content();
        header.createdAt = createTime;
        header.pinned = true;
        return header;
    }

    private Content createFooter(Date createTime) {
        Content footer = new Content();
        footer.createdAt = createTime;
        footer.hidden = true;
        return footer;
    }

    protected Boolean loadTimeline(Long... params) {
        activity.isLoading = true;
        boolean ok = false;
        // When offline, this returns false at once, so handleResult only ends the pull-to-refresh
        // and clears isLoading.
        if (NetworkTypeUtil.currentNetworkType() == NetworkType.UNAVAILABLE) {
            return ok;
        }
        userId = params[0];
        User friend = new User();
        friend.id = userId;

        String token = UserPrefs.getInstance().getToken();
        RemoteHelper helper = RemoteHelper.getInstance();
        DataCache dataCache = DataCache.getInstance(token);

        try {
            // A successful confirmMatch clears isFromMenuMatch so later pages do not confirm
            // again. A false answer leaves it set, and the next load tries again.
            if (activity.isFromMenuMatch) {
                if (helper.confirmMatch(token, userId)) {
                    activity.isFromMenuMatch = false;
                }
            }

            Comment partnerInfo = helper.getRelationship(token, userId);

            // A null relationship keeps whatever partnerInfo the activity already had.
            if (partnerInfo != null) {
                activity.partnerInfo = partnerInfo;
            }

            if (activity.timelineOwner == null) {
                if (userId == ApplicationCivo.currentUser.id) {
                    activity.timelineOwner = ApplicationCivo.currentUser;
                } else {
                    activity.timelineOwner = dataCache.getCachedProfile(token, userId);
                }
            }

            // The server is asked for the owner here without a network check, because loadTimeline
            // has already returned when offline.
            if (activity.timelineOwner==null){
                activity.timelineOwner = helper.getUser(token,userId);
            }

            Log.e("loading vertical img", "OFFSET:" + activity.pageNumber + " max_sinceID:" + activity.oldestMsgId);

            if (userId == ApplicationCivo.currentUser.id) {   // 如果是看自己的timeline
                results = new ArrayList<Object>();

                List myTimeline = helper.getMyTimeline(token, friend, activity.pageNumber, activity.pageSize, activity.oldestMsgId, 0);

                results.addAll(myTimeline);

            } else {
                results = helper.getTimelineWith(token, friend, activity.pageNumber, activity.pageSize, activity.oldestMsgId, 0);
            }
            ok = true;
        } catch (ApiException exception) {
            Log.d("ActivityUserVertical", "error", exception);
        } catch (Exception e) {
            Log.d("ActivityUserVertical", "error", e);
        }

        return ok;
    }

    protected void handleResult(Boolean result) {
        if (result) {  // loadTimeline return true

            if (results != null && results.size() > 0) {
                int count = results.size();
                // On the first page the list is rebuilt, and at most one marker goes before the
                // first Content: a header for another user whose relation is followed or friend, a
                // footer for the current user, and none otherwise. For results [X, A, B] where
                // only A and B are Content, the own-timeline footer is inserted at index 1.
                if (activity.pageNumber == 0) {
                    activity.originalContents.clear();
                    int index = 0;
                    for (Object obj : results) {
                        if (obj instanceof Content) {
                            Content firstContent = (Content) obj;

                            if (userId != ApplicationCivo.currentUser.id && ("followed".equals(activity.partnerInfo.relation) || "friend".equals(activity.partnerInfo.relation))) {
                                results.add(index, createHeader(firstContent.createdAt));
                                break;
                            } else if (userId == ApplicationCivo.currentUser.id) {
                                results.add(index, createFooter(firstContent.createdAt));
                                break;
                            }
                            break;
                        }
                        index++;
                    }
                }

                activity.originalContents.addAll(results);
                // Only the items that came count, not the inserted marker: pageNumber is the offset
                // of the next page.
                activity.pageNumber += count;
            } else if (activity.pageNumber == 0 && results != null && results.size() == 0) {
                if (userId == ApplicationCivo.currentUser.id) {
                    activity.originalContents.clear();
                    activity.originalContents.add(0, this.createFooter(new Date()));
                }
            }

            activity.refreshList();
        } else {
            activity.listView.onRefreshComplete();
        }
        activity.isLoading = false;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        return loadTimeline(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
