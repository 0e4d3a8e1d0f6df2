package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.Matcher;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * Fetches the current user's unread match and returns its profileBackground. Returns null on any
 * caught error or when there is no match.
 */
class ActivityMainMatch$10 extends AsyncTask {

    ActivityMainMatch$10(ActivityMainMatch activitymainmatch) {
        super();
        a = activitymainmatch;
    }

    protected String doInBackground(Long al[]) {
        String s = null;
        long l = ApplicationCivo.currentUser.id;
        try {
            Matcher matcher = RemoteHelper.getInstance().getUnreadMatch(UserPrefs.getInstance().getToken(), l);
            if (null != matcher)
                s = matcher.profileBackground;
        } catch (ApiException apiexception) {
            apiexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        return s;
    }

    protected void onPostExecute(String s) {
        Log.e("oncreate profileImage:", (new StringBuilder()).append("onPostExecute:").append(s).toString());
        // Stored even when null, and loadOwnProfile then runs with that value.
        ApplicationCivo.currentUser.profileImage = s;
        a.loadOwnProfile();
    }

    /**
     * The raw AsyncTask calls these Object overloads, which pass on to the typed methods.
     */
    protected Object doInBackground(Object aobj[]) {
        return doInBackground((Long[]) aobj);
    }

    protected void onPostExecute(Object obj) {
        onPostExecute((String) obj);
    }

    final ActivityMainMatch a;
}
