/*
 * Sends the content ids the FM screen has queued as read to the server. On success, it writes each
 * id to local read history and removes those ids from the pending set. It also finishes a deferred
 * database close: if the activity is already marked destroyed, the database is closed here, after
 * the history writes.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;

class FmMarkReadTask extends AsyncTask<Void, String, Boolean> {
    final ActivityHorizontalFm activity;
    Long[] ids;

    FmMarkReadTask(ActivityHorizontalFm host) {
        activity = host;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String token = UserPrefs.getInstance().getToken();
        // readIds is copied to an array here; onPostExecute records and drops only these ids, so
        // ids added in between stay for a later run.
        ids = new Long[activity.readIds.size()];
        ids = (Long[]) activity.readIds.toArray(ids);
        try {
            return RemoteHelper.getInstance().markContentsRead(token, activity.userId, ids);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            for (Object readId : ids) {
                // Each id is stored as a string next to the current user's id, so
                // ApplicationCivo.currentUser must be non-null here.
                long id = (Long) readId;
                activity.addReadHistory("" + id, "" + ApplicationCivo.currentUser.id);
            }
            activity.readIds.removeAll(Arrays.asList(ids));
            Log.d("ActivityUserHorizontal", "fm mark read content ok");
        } else {
            Log.d("ActivityUserHorizontal", "fm mark read content fail");
        }

        // This runs after both success and failure, so a failed request never skips the close.
        if (activity.destroyed && activity.database != null) {
            activity.database.close();
            activity.database = null;
            activity.destroyed = false;
        }
    }
}
