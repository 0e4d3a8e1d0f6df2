/*
 * Loads one 15-item page of the comment thread between the activity's content and the user in
 * selectedUserId, then shows it through showMessages. When a progress dialog is present, it is
 * dismissed, the input box is cleared and the keyboard is hidden. Page number and lastId come from
 * the activity; SendMineCommentTask resets them to 1 and 0 before running this task.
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

class LoadMineMessagesTask extends AsyncTask<Long, String, List> {
    final ActivityHorizontalMessageMine activity;

    LoadMineMessagesTask(ActivityHorizontalMessageMine host) {
        activity = host;
    }

    @Override
    protected List doInBackground(Long... params) {
        String token = UserPrefs.getInstance().getToken();
        RemoteHelper helper = RemoteHelper.getInstance();
        try {
            // page is 1-based: page 2 means offset 15.
            int offset = (activity.page - 1) * 15;
            Log.i(activity.logTag, "contentID:" + activity.contentId + " page:" + activity.page
                    + " maxID:" + activity.lastId);
            activity.loading = true;
            return helper.getPartnerComments(token, activity.contentId, activity.selectedUserId, offset, 15, activity.lastId, 0);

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
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.inputEdit.setText("");

            // Without a focused view there is no window token to hide the keyboard from, so the
            // call is skipped.
            if (activity.getCurrentFocus() != null) {
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

        activity.showMessages(result);
        // Cleared after every load, whether the result is a list or null.
        activity.hasSelectedUser = false;
    }
}
