/*
 * Fetches up to 100 users who commented on the activity's content, always starting at offset 0,
 * and passes them to showUsers. On any API, IO or JSON failure, showUsers receives null.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;

import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

class LoadCommentUsersTask extends AsyncTask<String, String, List> {
    final ActivityHorizontalMessageMine activity;

    LoadCommentUsersTask(ActivityHorizontalMessageMine host) {
        activity = host;
    }

    @Override
    protected List doInBackground(String... params) {
        String token = UserPrefs.getInstance().getToken();
        RemoteHelper helper = RemoteHelper.getInstance();
        try {
            int offset = 0;
            // This is a single request of 100 from offset 0. Users beyond the first 100 are not
            // requested by this task.
            return helper.getCommentUsers(token, activity.contentId, offset, 100, 0l, 0l);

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
    protected void onPostExecute(List result) {
        // The processing overlay is hidden and progressBar shown before showUsers runs, whether or
        // not the request succeeded.
        if (activity.processLayout.getVisibility() == View.VISIBLE) {
            activity.processLayout.setVisibility(View.GONE);
        }
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.showUsers(result);
    }
}
