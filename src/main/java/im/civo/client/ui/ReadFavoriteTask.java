/*
 * Loads the users who liked or viewed a content item and fills the like screen's grid with them.
 * params carry the content id and a page number as strings. Page 0 starts over, and later pages
 * continue after the items already in the grid. onPostExecute updates the two count labels and
 * shows the none text when both counts are "0". Otherwise it appends liked users marked as
 * selected, followed by viewers.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import im.civo.client.adapter.LikeGridAdapter;
import im.civo.client.model.User;
import im.civo.client.model.UserSelection;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class ReadFavoriteTask extends AsyncTask<String, String, Map> {
    final ActivityHorizontalLike activity;
    int page = 0;

    ReadFavoriteTask(ActivityHorizontalLike host) {
        activity = host;
    }

    @Override
    protected Map doInBackground(String... params) {
        String contentId = params[0];
        // params[1] must be a numeric string. It is parsed outside the try block, so a bad value
        // is not caught by the handlers below.
        page = Integer.valueOf(params[1]);
        int offset = 0;
        long lastRead = 0;
        if (page > 0) {
            // For later pages, the offset is the number of grid items already held (for example 30
            // after two pages of 15), and lastRead is the user id of the first grid item. The
            // adapter's items must therefore be non-empty.
            offset = ((LikeGridAdapter) activity.gridView.getAdapter()).items.size();
            lastRead = ((UserSelection) ((LikeGridAdapter) activity.gridView.getAdapter()).items.get(0)).user.id;
        }

        String token = UserPrefs.getInstance().getToken();
        try {
            return RemoteHelper.getInstance().getFavoriteAndReadUsers(token, Long.valueOf(contentId), offset, activity.pageLimit, lastRead, 0l);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Map result) {
        activity.progressBar.setVisibility(View.GONE);
        // The counts update only when result has a readCount entry. Otherwise the previous
        // lastLikeCount and lastViewCount are kept for the check below.
        if (result != null && result.get("readCount") != null) {
            activity.lastLikeCount = result.get("readCount").toString();
            activity.lastViewCount = result.get("favoriteCount").toString();
            Log.e("ActivityHorizontalLike", "readCount:" + activity.lastLikeCount + " favoriteCount:" + activity.lastViewCount);
            activity.likeCountText.setText(activity.lastViewCount);
            activity.viewCountText.setText(activity.lastLikeCount);
        }
        if ("0".equals(activity.lastLikeCount)&&"0".equals(activity.lastViewCount)){//既没有赞,也没有被看.
            activity.noneText.setVisibility(View.VISIBLE);
            return;
        }


        List favoriteUsers = null;
        List viewUsers = null;
        if (result != null) {
            favoriteUsers = (List) result.get("favorite");
            viewUsers = (List) result.get("read");
        }
        List allUsers;
        // The adapter's items list is created on first use and then changed in place, so the
        // adapter sees additions without being given a new list.
        if (((LikeGridAdapter) activity.gridView.getAdapter()).items == null) {
            allUsers = new ArrayList();
            ((LikeGridAdapter) activity.gridView.getAdapter()).items = allUsers;
        } else {
            allUsers = ((LikeGridAdapter) activity.gridView.getAdapter()).items;
        }

        // Page 0 replaces the grid contents; every other page appends.
        if (page == 0) {
            allUsers.clear();
        }

        UserSelection userItem;

        if (favoriteUsers != null) {
            for (Object favoriteUser : favoriteUsers) {
                User user = (User) favoriteUser;
                userItem = new UserSelection();
                // selected marks the liked users, which are added first. Viewers below leave
                // selected unset.
                userItem.selected = true;
                userItem.user = user;
                allUsers.add(userItem);
            }
        }
        if (viewUsers != null) {
            for (Object viewUser : viewUsers) {
                User user = (User) viewUser;
                userItem = new UserSelection();
                userItem.user = user;
                allUsers.add(userItem);
            }
        }

        ((LikeGridAdapter) activity.gridView.getAdapter()).notifyDataSetChanged();
    }
}
