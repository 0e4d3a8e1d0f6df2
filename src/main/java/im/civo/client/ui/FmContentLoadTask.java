/*
 * Loads the next page of content items for the horizontal FM pager in the background and appends
 * them to the activity on the UI thread. The page offset is the pager adapter's current item
 * count, so each run asks for items after those already shown. doInBackground reads the activity's
 * prepending, pageSize and currentId fields and fills items. onPostExecute passes items to
 * addItems, hides the loading views and clears the prepend flags so another load can start.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import im.civo.client.model.Content;
import im.civo.client.util.ApiException;
import im.civo.client.util.DataCache;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

class FmContentLoadTask extends AsyncTask<Long, String, Boolean> {
    final ActivityHorizontalFm activity;
    /**
     * Holds the collected Content items. A subclass may fill it instead, as FmPresetDataTask does.
     * It stays null if doInBackground fails before creating it.
     */
    List items = null;
    List pageResult = null;

    FmContentLoadTask(ActivityHorizontalFm host) {
        activity = host;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        RemoteHelper helper = RemoteHelper.getInstance();
        try {
            String token = UserPrefs.getInstance().getToken();
            int offset = 0;
            if (activity.pagerAdapter != null) {
                // The offset equals the number of items already paged in: with 20 shown, the
                // request starts at 20. With no adapter yet, this is the first page at offset 0.
                offset = activity.pagerAdapter.getCount();
            }
            DataCache cache = DataCache.getInstance(token);
            items = new ArrayList<Content>();

            //加载数据
            if (activity.prepending) {
                // When prepending, the horizontal endpoint is used, otherwise the list endpoint.
                // With no network, each branch falls back to its matching cached feed, the list's
                // only for the first page.
                if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    pageResult = helper.getChosenHorizontal(token, offset, activity.pageSize, 0, activity.currentId);
                } else {
                    pageResult = cache.getCachedFeed();
                }
            } else {
                if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    pageResult = helper.getChosenList(token, offset, activity.pageSize, activity.currentId,
                            0);
                } else if (offset == 0) {
                    pageResult = cache.getCachedFeedPage();
                }
            }

            if (pageResult != null) {
                // Each raw element is cast to Content. A non-Content element throws
                // ClassCastException, which the catch below turns into a false result.
                for (Object aPageResult : pageResult) {
                    Content c = (Content) aPageResult;
                    items.add(c);
                }
                pageResult.clear();
                pageResult = null;
            }


            // Returns true even when no page was fetched. onPostExecute acts on items, not on the
            // success flag.
            return true;
        } catch (ApiException e) {
            // Both handlers log and fall through to return false. If the failure happens partway
            // through the copy loop, items keeps what was copied so far, and onPostExecute still
            // adds those items.
            Log.d("ActivityUserHorizontal", "error", e);
        } catch (Exception e) {
            Log.d("ActivityUserHorizontal", "error", e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        activity.loadingText.setVisibility(View.GONE);
        if (items != null && items.size() > 0) {
            if (activity.pagerAdapter != null) {
                // Records the count from before addItems runs, which is the index where the new
                // items begin.
                activity.startPosition = activity.pagerAdapter.getCount();
            }
            activity.addItems(items);
            activity.containerLayout.setVisibility(View.GONE);
        }
        // These flags are reset on every outcome, including empty and failed loads, so a later
        // prepend can run.
        activity.prepending = false;
        activity.prependPending = false;
        if (activity.pullRefresh != null) {
            activity.pullRefresh.onRefreshComplete();
        }
    }

}
