/*
 * Asks the server whether a social account is already linked, then sends the flow to login or to
 * sign-up. The five inputs are saved in fields during the background step, so onAuthResult can
 * forward them on the main thread. A linked account starts ThirdPartyLoginTask with the platform
 * and id; an unlinked one starts PrepareRegistTask with all five values.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;

import java.io.IOException;

import org.json.JSONException;

/**
 * 第三方登录认证
 * 
 *
 */
class ThirdPartyAuthTask extends AsyncTask<String, Void, Boolean> {
    final LoginMainFragment fragment;

    /**
     * These are written in doInBackground and read in onPostExecute; AsyncTask makes the
     * background writes visible on the main thread.
     */
    String platform;
    String userId;
    String userName;
    String gender;
    String profileImageUrl;

    ThirdPartyAuthTask(LoginMainFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected Boolean authenticate(String... params) {
        platform = params[0];
        userId = params[1];
        userName = params[2];
        gender = params[3];
        profileImageUrl = params[4];

        RemoteHelper remoteHelper = RemoteHelper.getInstance();
        // The result defaults to true, so if verifySocialBind throws, for example with an
        // IOException, the flow goes to ThirdPartyLoginTask instead of sign-up.
        boolean result = true;
        try {
            result = remoteHelper.verifySocialBind(platform, userId);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onAuthResult(Boolean result) {
        // The value unboxes safely because authenticate always returns a boxed primitive, never
        // null.
        if (result) {
            new ThirdPartyLoginTask(fragment).execute(platform, userId);
        } else {
        	new PrepareRegistTask(fragment).execute(platform, userId, userName, gender,
                    profileImageUrl);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return authenticate(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onAuthResult(result);
    }
}
