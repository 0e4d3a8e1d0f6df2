/*
 * Decides which path the login screen takes after a background upgrade check: an upgrade prompt,
 * loading or reusing the signed-in user, or the login form. doInBackground only sets
 * upgradeRequired. onPostExecute combines that flag with the token captured when the task object
 * was built, so a token saved after construction is not seen.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

class CheckLoginTask extends AsyncTask<Void, Void, Void> {
    final ActivityLogin activity;
    /**
     * Read once, when the task object is created on the creating thread. A token that
     * StringUtils.isNotEmpty rejects sends onPostExecute to the login form.
     */
    String token = UserPrefs.getInstance().getToken();
    boolean upgradeRequired = false;

    CheckLoginTask(ActivityLogin host) {
        activity = host;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // When ActivityMain.instance exists, the upgrade check is skipped and upgradeRequired stays
        // false.
        if (ActivityMain.instance != null) {
            upgradeRequired = false;
        } else {
            try {
                //取版本号
                String versionName = ApplicationCivo.getInstance().getVersionName();
                // upgradeRequired holds the upgrade check result, true meaning an upgrade is required.
                // Any exception leaves it false.
                upgradeRequired = RemoteHelper.getInstance().checkUpgrade(versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // The order of checks matters. A required upgrade wins even when a token exists. Otherwise
        // a token leads to the user flow, and no token shows the login form.
        if (upgradeRequired) {
            activity.onUpgradeRequired();
        } else if (StringUtils.isNotEmpty(token)) {
            //如果已经有用户信息的缓存，则不需要再加载用户信息
            if (ApplicationCivo.currentUser == null) {
                // LoadUserTask fetches the user and then calls onUserReady itself, so both
                // branches end in onUserReady.
                new LoadUserTask(activity).execute();
            } else {
                activity.onUserReady();
            }
        } else {
            // The bitmap is cleared so the drawable background resource shows behind the login
            // fragment.
            activity.backgroundImage.setImageBitmap(null);
            activity.backgroundImage.setBackgroundResource(R.drawable.login_background);

            LoginMainFragment fragment = new LoginMainFragment();
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.f_user_login_fragment_container, fragment).commit();
        }
    }
}
