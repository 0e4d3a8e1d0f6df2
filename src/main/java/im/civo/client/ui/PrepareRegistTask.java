/*
 * Gets an unbound social account ready for sign-up. In the background it saves the user name on
 * ActivityLogin.instance, clears the stored password and reorders the five inputs into an array.
 * On the main thread it hides the progress dialog, picks a RegistType from the platform and opens
 * the third-party sign-up screen.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

/**
 * 准备第三方注册信息
 * 
 *
 */
class PrepareRegistTask extends AsyncTask<String, Void, String[]> {
    final LoginMainFragment fragment;

    PrepareRegistTask(LoginMainFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected String[] prepareRegistInfo(String... params) {
        String platform = params[0];
        String userId = params[1];
        String userName = params[2];
        String gender = params[3];
        String profileImageUrl = params[4];

        ActivityLogin.instance.registName = userName;
        ActivityLogin.instance.registPassword = "";

        // The output order is gender, platform, id, avatar, which is not the input order;
        // startRegist reads index 1 as the platform, 2 as the id, 0 as the gender and 3 as the
        // avatar.
        return new String[] {
                gender, platform, userId, profileImageUrl
        };
    }

    protected void startRegist(String[] result) {
        fragment.hideProgress();
        ActivityLogin parent = (ActivityLogin) fragment.getActivity();
        // Platform names are matched ignoring case; an unknown name falls back to RegistCommon.
        RegistType registType = RegistType.RegistCommon;
        String platform = result[1];
        if (platform.equalsIgnoreCase("sinaweibo")) {
            registType = RegistType.RegistWeibo;
        } else if (platform.equalsIgnoreCase("facebook")) {
            registType = RegistType.RegistFacebook;
        } else if (platform.equalsIgnoreCase("twitter")) {
            registType = RegistType.RegistTwitter;
        }
        // Passes the id, gender, avatar URL and type, in that order.
        parent.showThirdPartyRegist(result[2], result[0], result[3], registType);
    }

    @Override
    protected String[] doInBackground(String... params) {
        return prepareRegistInfo(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        startRegist(result);
    }
}
