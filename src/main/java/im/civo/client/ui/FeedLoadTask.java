/*
 * Loads one page of the chosen feed for ActivityVerticalFm in the background and appends it to the
 * screen. Paging state lives on the activity: pageIndex, pageSize and lastItemId drive the
 * request, and handleFeed advances pageIndex after a non-empty page. The Long parameters passed to
 * execute are not read.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.util.ApiException;
import im.civo.client.util.DataCache;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.List;

class FeedLoadTask extends AsyncTask<Long, Integer, List> {
    final ActivityVerticalFm activity;

    FeedLoadTask(ActivityVerticalFm activity) {
        this.activity = activity;
    }

    protected List loadFeed(Long... params) {
        List items = null;
        String token;
        RemoteHelper helper = RemoteHelper.getInstance();

        try {

            token = UserPrefs.getInstance().getToken();
            DataCache dataCache = DataCache.getInstance(token);
            // Offline, the first page is the cached feed page, and there is no later one.
            if (NetworkTypeUtil.currentNetworkType() == NetworkType.UNAVAILABLE) {
                if (activity.pageIndex == 0) {
                    items = dataCache.getCachedFeedPage();
                }
            } else {
                    // Errors of any kind leave items null, so handleFeed adds nothing but still
                    // ends the refresh.
                    items = helper.getChosenList(token, activity.pageIndex, activity.pageSize, activity.lastItemId, 0);
            }

        } catch (ApiException exception) {
            Log.d("ActivityUserVertical", "error", exception);
        } catch (Exception e) {
            Log.d("ActivityUserVertical", "error", e);
        }

        return items;
    }

    protected void handleFeed(List result) {
        if (result != null) {
            if (result.size() > 0) {
                activity.addItems(result);
                // pageIndex advances by pageSize, not by the number of items received. With
                // pageSize 20, a page of 5 items still moves pageIndex from 0 to 20.
                activity.pageIndex += activity.pageSize;
            }
        }
        activity.pullRefreshGrid.onRefreshComplete();
    }

    @Override
    protected List doInBackground(Long... params) {
        return loadFeed(params);
    }

    @Override
    protected void onPostExecute(List result) {
        handleFeed(result);
    }
}
