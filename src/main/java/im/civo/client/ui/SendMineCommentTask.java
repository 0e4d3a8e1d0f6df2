/*
 * Posts a reply to the user selected in the owner's message screen. It then detaches the list,
 * shows the progress bar and reloads the thread from page 1 with LoadMineMessagesTask. The reload
 * runs regardless of the post's outcome.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;

import com.flurry.android.FlurryAgent;

import im.civo.client.model.Notification;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

class SendMineCommentTask extends AsyncTask<String, String, Notification> {
    final ActivityHorizontalMessageMine activity;
    String token = UserPrefs.getInstance().getToken();

    SendMineCommentTask(ActivityHorizontalMessageMine host) {
        activity = host;
    }

    @Override
    protected Notification doInBackground(String... params) {
        String message = params[0];
        try {
            return RemoteHelper.getInstance().addReply(token, activity.contentId, activity.selectedUserId, message);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when addReply throws, because a normal return leaves the method from inside
        // the try.
        FlurryAgent.logEvent("comment_standard");
        return null;
    }

    @Override
    protected void onPostExecute(Notification result) {
        activity.page = 1;
        activity.lastId = 0;
        // The old adapter is only detached, not emptied. Page 1 and lastId 0 make
        // LoadMineMessagesTask request offset 0.
        activity.setListAdapter(null);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
        new LoadMineMessagesTask(activity).execute();
    }
}
