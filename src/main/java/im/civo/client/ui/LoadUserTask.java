/*
 * Refreshes the stored session token and fetches the signed-in user's profile in the background.
 * It then publishes the profile as ApplicationCivo.currentUser and tells the login screen the user
 * is ready. Every exception is swallowed, so the login flow always continues.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

class LoadUserTask extends AsyncTask<Long, String, Boolean> {
    User user = null;
    final ActivityLogin activity;

    LoadUserTask(ActivityLogin host) {
        activity = host;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        RemoteHelper helper = RemoteHelper.getInstance();
        // The token is read before refreshUserToken runs, so getMe uses the value read on this
        // line.
        String token = UserPrefs.getInstance().getToken();
        try {
            ApplicationCivo.getInstance().refreshUserToken();

            user = helper.getMe(token);
            return true;
        } catch (ApiException e) {
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // On failure user is null, so currentUser becomes null. onUserReady is called either way.
        ApplicationCivo.currentUser = user;
        activity.onUserReady();
    }
}
