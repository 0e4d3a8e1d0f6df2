/*
 * Replaces the current user's avatar. The background step renames the chosen image to an
 * Md5Utils-derived .jpg name, uploads it with up to two attempts and, on success, registers the
 * resulting URL with updateAvatar. On the UI thread, handleUploadResult dismisses the upload
 * dialog and copies the URL into ApplicationCivo.currentUser. It also sets the hasLoadedUser and
 * avatarChanged flags, refreshes the list and shows the content views.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.ApplicationCivo;
import im.civo.client.config.AppConfig;
import im.civo.client.util.ApiException;
import im.civo.client.util.FileMover;
import im.civo.client.util.Md5Utils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

class ImageUploadTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Built in the background step from AppConfig.imageUrl and the moved file's name, then read in
     * onPostExecute.
     */
    String imageUrl;
    File imageFile = null;
    String filePath;
    final ActivityUserVertical activity;

    ImageUploadTask(ActivityUserVertical activity) {
        this.activity = activity;
    }

    protected Boolean uploadImage(String... params) {

        String token = UserPrefs.getInstance().getToken();
        filePath = params[0];
        imageFile = new File(filePath);
        String imageName = Md5Utils.md5Hex(imageFile) + ".jpg";

        // The file is moved under the new name before upload, so the URL built on the next line
        // ends with that same name.
        imageFile = FileMover.moveFile(filePath, imageName);
        imageUrl = AppConfig.imageUrl + imageFile.getName();

        try {

            boolean uploadResult = false;
            uploadResult = RemoteHelper.getInstance().uploadToAliyun(imageFile,null);
            // Retry once if the first upload fails
            if(!uploadResult){
                uploadResult = RemoteHelper.getInstance().uploadToAliyun(imageFile,null);
            }

            if(uploadResult){
                // The same URL is sent for both avatar arguments. This call's return value does
                // not change the task result, which reflects the upload alone.
                RemoteHelper.getInstance().updateAvatar(token, imageUrl, imageUrl);
            }
            return uploadResult;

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
        super.onPostExecute(result);
        if (activity.uploadDialog != null)
            activity.uploadDialog.dismiss();

        if (result) {
            ApplicationCivo.currentUser.avatar = imageUrl;
            ApplicationCivo.currentUser.thumbAvatar = imageUrl;
            ApplicationCivo.hasLoadedUser = true;
            ApplicationCivo.avatarChanged = true;

            activity.adapter.notifyDataSetInvalidated();
            activity.listView.onRefreshComplete();
        }
        activity.showContentViews();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return uploadImage(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleUploadResult(result);
    }
}
