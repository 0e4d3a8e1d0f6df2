/*
 * Checks on a background thread whether an email may be used for registration. Then, on the UI
 * thread, it either moves ActivityLogin to the profile step or shows an error toast. It expects
 * its params in the order email, password, nickname. It also expects the fragment's progressDialog
 * to be showing, since onPostExecute dismisses it.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;

import java.io.IOException;

import org.json.JSONException;

class RegistCheckTask extends AsyncTask<String, String, Boolean> {
	RegistCheckTask(RegistInfoFragment fragment) {
	    this.fragment = fragment;
	}

	final RegistInfoFragment fragment;

    String email;
    String password;
    String nickname;

    @Override
	protected Boolean doInBackground(String... params) {
        // Saved for onPostExecute, which copies them into ActivityLogin.registInfo only when the
        // email is accepted.
        this.email = params[0];
        this.password = params[1];
        this.nickname = params[2];
    	Boolean isUsable = null;
		// Any API, IO or JSON failure is printed and leaves the result null, which reports a
		// failure rather than an unusable email.
		try {
			// Only the email is sent, and the is_legal entry of the reply becomes the result.
			isUsable = (Boolean)RemoteHelper.getInstance().verifyAccount(params[0], "").get("is_legal");
		} catch (ApiException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return isUsable;
	}
    
    @Override
    protected void onPostExecute(Boolean isLegal) {
        super.onPostExecute(isLegal);
        fragment.progressDialog.dismiss();
        if (isLegal == null) {
            Toast.makeText(fragment.getActivity(), R.string.operation_fail, Toast.LENGTH_LONG).show();
        } else if (isLegal) {
            ActivityLogin.registInfo.email = this.email;
            ActivityLogin.registInfo.nickname = this.nickname;
            ActivityLogin.registInfo.password = this.password;
            ActivityLogin activity = (ActivityLogin)fragment.getActivity();
            activity.showRegistProfile();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.invalid_mail,
                Toast.LENGTH_LONG).show();
        }
    }
}
