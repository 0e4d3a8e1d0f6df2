/*
 * Checks an email and password against the server in the background, then on the main thread
 * either signs the user in or shows an invalid-account toast. Each AsyncTask hook only delegates
 * to a named method: doInBackground to loginInBackground and onPostExecute to onLoginResult. The
 * fragment's progress dialog must already be set when the task runs, because the result step
 * closes it.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 密码登录认证
 * 
 *
 */
class LoginTask extends AsyncTask<String, Void, String> {
    final LoginActionFragment fragment;

    LoginTask(LoginActionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Any ApiException, IOException or JSONException is printed, and the method returns an empty
     * string, which onLoginResult treats as a failed login.
     */
    protected String loginInBackground(String... params) {
        String email = params[0];
        String password = params[1];
        try {
            return RemoteHelper.getInstance().login(email, password).accessToken;
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    protected void onLoginResult(String loginToken) {
        super.onPostExecute(loginToken);

        // The dialog is closed before branching, so it disappears on both success and failure.
        fragment.progressDialog.dismiss();

        if (StringUtils.isNotEmpty(loginToken)) {
            // The token is saved before ActivityMain starts and the login activity finishes, which
            // takes it off the back stack; the user load is scheduled last.
            UserPrefs.getInstance().setToken(loginToken);
            Intent intent = new Intent(fragment.getActivity(), ActivityMain.class);
            fragment.startActivity(intent);
            fragment.getActivity().finish();
            ApplicationCivo.getInstance().scheduleUserLoad();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.invalid_account, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return loginInBackground(params);
    }

    @Override
    protected void onPostExecute(String loginToken) {
        onLoginResult(loginToken);
    }
}
