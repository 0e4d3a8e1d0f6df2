/*
 * Fetches the current user's invite code in the background. If a non-empty code comes back, it is
 * stored in UserPrefs and shown in the activity's text view. An API, IO or JSON failure leaves the
 * result null, so the screen keeps its existing text.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.ApplicationCivo;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

class InviteCodeTask extends AsyncTask<Void, String, String> {
    final ActivityInviteCode activity;

    InviteCodeTask(ActivityInviteCode host) {
        activity = host;
    }

    @Override
    protected String doInBackground(Void... params) {
        RemoteHelper helper = RemoteHelper.getInstance();
        String token = UserPrefs.getInstance().getToken();
        String result = null;
        try {
            // Requires ApplicationCivo.currentUser to be set. A null user throws
            // NullPointerException, which none of these catch clauses handle.
            result = helper.getInviteCode(token, ApplicationCivo.currentUser.id);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String code) {
        if (StringUtils.isNotEmpty(code)) {
            UserPrefs.getInstance().setInviteCode(code);
            activity.inviteCodeText.setText(code);
        }
    }
}
