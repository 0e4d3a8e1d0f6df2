/*
 * Posts a comment from the activity to the content owner. It then discards the current message
 * list and reloads it from page 1 with LoadCommentsTask. The reload runs whether or not the post
 * succeeded, because the returned Notification is not examined.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;

import com.flurry.android.FlurryAgent;

import im.civo.client.adapter.MessageListAdapter;
import im.civo.client.model.Notification;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

class SendCommentTask extends AsyncTask<String, String, Notification> {
    final ActivityHorizontalMessage activity;
    String token = UserPrefs.getInstance().getToken();

    SendCommentTask(ActivityHorizontalMessage host) {
        activity = host;
    }

    @Override
    protected Notification doInBackground(String... params) {
        String message = params[0];
        try {
            return RemoteHelper.getInstance().addComment(token, activity.contentId, activity.ownerId, message);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when addComment throws, because a normal return leaves the method from
        // inside the try.
        FlurryAgent.logEvent("comment_standard");
        return null;
    }

    @Override
    protected void onPostExecute(Notification result) {
        activity.listView.setVisibility(View.GONE);
        MessageListAdapter adapter = (MessageListAdapter) activity.getListAdapter();
        if (adapter != null) {
            // The old adapter's list is emptied and detached and the list view hidden, so the
            // reload starts from an empty screen. Page 1 with lastId 0 makes LoadCommentsTask
            // request offset 0.
            adapter.items.clear();
            adapter.items = null;
            activity.setListAdapter(null);
        }
        activity.page = 1;
        activity.lastId = 0;
        new LoadCommentsTask(activity).execute();
    }
}
