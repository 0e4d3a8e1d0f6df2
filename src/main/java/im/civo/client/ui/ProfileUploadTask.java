/*
 * Changes the profile image shown on a user's timeline screen. The background step compresses the
 * chosen file and uploads it. Once the upload succeeds, it sends the new URL with the last known
 * location to updateProfileImage. The UI step writes the URL into the current user and the
 * activity's timelineOwner on success, or shows a failure toast otherwise, then dismisses
 * uploadDialog and restores the content views in both cases.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

class ProfileUploadTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Stays empty unless the upload succeeds, and is only read when the task result is true.
     */
    String avatarUrl = "";
    final ActivityUserVertical activity;

    ProfileUploadTask(ActivityUserVertical activity) {
        this.activity = activity;
    }

    protected Boolean uploadProfileImage(String... params) {
        String token = UserPrefs.getInstance().getToken();
        File imageFile = ImageUtils.compressImageFile(params[0]);

        try {
           if (!RemoteHelper.getInstance().uploadToAliyun(imageFile,null)) {
               Log.e("ActivityUserVertical", "UploadProfileTask upload profile failed: " + imageFile.getPath());
           } else{
               Log.i("ActivityUserVertical", "UploadProfileTask upload profile ok: " + imageFile.getPath());
               avatarUrl = AppConfig.imageUrl + imageFile.getName();
               Log.d("civo", "profile resUrl: " + avatarUrl);
               // Without a last known location, both coordinates are sent as 0.
               double lon = 0, lat = 0;
               if (ApplicationCivo.lastLocation != null) {
                   lon = ApplicationCivo.lastLocation.getLongitude();
                   lat = ApplicationCivo.lastLocation.getLatitude();
               }
               // The task result is the profile update's answer. A failed upload, or any API, I/O
               // or JSON error, returns false.
               return RemoteHelper.getInstance().updateProfileImage(token, avatarUrl, lon, lat);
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

    protected void handleUploadResult(Boolean result) {
        Log.i("ActivityUserVertical", "modifyProfileImage: " + result);

        if (result) {
            ApplicationCivo.currentUser.profileImage = avatarUrl;
            // Both the global current user and this screen's timelineOwner get the new URL before
            // the adapter is told to redraw.
            activity.timelineOwner.profileImage = avatarUrl;
            activity.adapter.notifyDataSetChanged();
            activity.listView.onRefreshComplete();

        } else {
            Toast.makeText(activity, R.string.hud_change_avatar_failed, Toast.LENGTH_LONG).show();
        }
        activity.uploadDialog.dismiss();
        activity.showContentViews();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return uploadProfileImage(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleUploadResult(result);
    }
}
