/*
 * Loads one page of comments between the activity's content and its owner, 15 per page, and passes
 * the list to showMessages. When a progress dialog is present, it also dismisses the dialog,
 * clears the input box and hides the keyboard. The activity's page and lastId fields select the
 * page; SendCommentTask resets them to 1 and 0 before starting this task.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

class LoadCommentsTask extends AsyncTask<String, String, List> {
    final ActivityHorizontalMessage activity;

    LoadCommentsTask(ActivityHorizontalMessage host) {
        activity = host;
    }

    @Override
    protected List doInBackground(String... params) {
        String token = UserPrefs.getInstance().getToken();
        RemoteHelper helper = RemoteHelper.getInstance();
        try {
            // Pages are 1-based: page 1 gives offset 0, and page 3 gives offset 30.
            int offset = (activity.page - 1) * 15;
            Log.i(activity.logTag, "contentID:" + activity.contentId + " ownerID:" + activity.ownerId + " page:" + activity.page
                    + " maxID:" + activity.lastId);
            // This flag is set from the background thread, and nothing in this task sets it back.
            activity.loading = true;
            return helper.getPartnerComments(token, activity.contentId, activity.ownerId, offset, 15, activity.lastId, 0);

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
        activity.listView.onRefreshComplete();
        // Input clearing and keyboard hiding happen only when a progress dialog exists. A plain
        // pull-to-refresh load without a dialog only completes the refresh and shows messages.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.inputEdit.setText("");
            if (activity.getCurrentFocus() != null)
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        }

        activity.showMessages(result);
    }
}
