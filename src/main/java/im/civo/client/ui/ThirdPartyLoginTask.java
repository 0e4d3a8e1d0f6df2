/*
 * Logs in with a linked social account's platform user id and gets back a Setting that holds the
 * access token. The background step picks the RemoteHelper call for the platform. The main-thread
 * step either signs in or reports failure through the fragment's showError. On success it hides
 * the dialog, saves the token, tells the application to refresh it, opens ActivityMain, finishes
 * the login activity and schedules the user load.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Setting;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 第三方登录认证
 * 
 *
 */
class ThirdPartyLoginTask extends AsyncTask<String, Void, Setting> {
    final LoginMainFragment fragment;

    String platform;
    String userId;

    ThirdPartyLoginTask(LoginMainFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Platforms are matched ignoring case; an unrecognised platform skips every call and leaves
     * setting null.
     */
    protected Setting loginInBackground(String... params) {
        platform = params[0];
        userId = params[1];

        Setting setting = null;
        try {
            if (platform.equalsIgnoreCase("sinaweibo")) {
                Log.e(platform, userId);
                setting = RemoteHelper.getInstance().loginWithWeibo(userId);
            } else if (platform.equalsIgnoreCase("facebook")) {
                setting = RemoteHelper.getInstance().loginWithFacebook(userId);
            } else if (platform.equalsIgnoreCase("twitter")) {
                setting = RemoteHelper.getInstance().loginWithTwitter(userId);
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return setting;
    }

    protected void onLoginResult(Setting setting) {
        // Null means either an unknown platform or a failed request; both show the same message.
        if (setting != null) {
            fragment.hideProgress();
            // The token is saved before refreshUserToken is called, so the refresh sees the new
            // value.
            UserPrefs.getInstance().setToken(setting.accessToken);
            ApplicationCivo.getInstance().refreshUserToken();
            Intent intent = new Intent(fragment.getActivity(), ActivityMain.class);
            fragment.startActivity(intent);
            fragment.getActivity().finish();
            ApplicationCivo.getInstance().scheduleUserLoad();
        } else {
            // showError also hides the progress dialog, so it does not stay open after a failure.
            fragment.showError(fragment.getResources().getString(R.string.operation_fail));
        }
    }

    @Override
    protected Setting doInBackground(String... params) {
        return loginInBackground(params);
    }

    @Override
    protected void onPostExecute(Setting setting) {
        onLoginResult(setting);
    }
}
