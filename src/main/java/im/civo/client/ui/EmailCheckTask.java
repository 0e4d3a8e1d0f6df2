/*
 * Runs the forgot-password request for ForgetPasswordFragment off the UI thread. checkEmail asks
 * the server about the address and, depending on the answer, requests a reset mail.
 * handleCheckResult then dismisses the fragment's progress dialog and shows one of three toasts.
 * The fragment must have created progressDialog before execute is called.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

class EmailCheckTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Set in the background step and read in onPostExecute, where it takes priority over the
     * returned result.
     */
    boolean illegalEmail;
    final ForgetPasswordFragment fragment;

    EmailCheckTask(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    protected Boolean checkEmail(String... params) {
        String inputMail = null;
        inputMail = params[0];
        try {
            HashMap resultHash = RemoteHelper.getInstance().verifyAccount(inputMail,"");
            // A true is_legal value sets illegalEmail and skips findPassword, while a false one
            // sends the reset request and returns its answer. API, I/O and JSON errors fall
            // through to false and the operation_fail toast.
            if ((Boolean) resultHash.get("is_legal")) {
                illegalEmail = true;
                return false;
            } else {
                return RemoteHelper.getInstance().findPassword(inputMail);
            }

        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void handleCheckResult(Boolean result) {
        super.onPostExecute(result);
        fragment.progressDialog.dismiss();
        if (this.illegalEmail) {
            Toast.makeText(fragment.getActivity(), R.string.invalid_forget_mail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (result) {
            Toast.makeText(fragment.getActivity(),R.string.operation_forget_password_success, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(fragment.getActivity(), R.string.operation_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return checkEmail(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleCheckResult(result);
    }
}
