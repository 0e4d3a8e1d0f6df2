/*
 * Uploads a chosen image as the new avatar. The file is renamed to its MD5 hex plus .jpg through
 * the host's moveFile, uploaded with up to one retry, and the avatar URL is sent with
 * updateAvatar. onUploaded on the UI thread dismisses the progress dialog. On success it shows the
 * image, stores the URL as the current user's avatar and thumbnail, and sets the hasLoadedUser and
 * avatarChanged flags.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import im.civo.client.ApplicationCivo;
import im.civo.client.config.AppConfig;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.Md5Utils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * 上传头像
 * 
 */
class UploadAvatarTask extends AsyncTask<String, Void, Boolean> {
	File file;
	String url;
	final ActivitySettings settings;

	UploadAvatarTask(ActivitySettings activity) {
		settings = activity;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		String origin = args[0];
		file = new File(origin);
		url = AppConfig.imageUrl + file.getName();
		String token = UserPrefs.getInstance().getToken();
		try {
			String md5 = Md5Utils.md5Hex(file) + ".jpg";
			file = settings.moveFile(origin, md5);
			// url is rebuilt from the moved file, so with an MD5 hex h it is AppConfig.imageUrl
			// followed by h.jpg.
			url = AppConfig.imageUrl + file.getName();
			boolean uploadSucc = RemoteHelper.getInstance()
					.uploadToAliyun(file, null);
			if (!uploadSucc) {
				// A failed upload is tried once more before giving up.
				uploadSucc = RemoteHelper.getInstance().uploadToAliyun(file,
						null);
			}
			// The avatar is updated only after a successful upload, and the upload's result is
			// returned.
			if (uploadSucc) {
				RemoteHelper.getInstance().updateAvatar(token, url, url);
			}
			return uploadSucc;
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onUploaded(result);
	}

	protected void onUploaded(Boolean result) {
		super.onPostExecute(result);
		settings.progressDialog.dismiss();
		if (result) {
			ImageUtils.displayAvatar(url, settings.avatarView, 90, 90);
			ApplicationCivo.currentUser.avatar = url;
			ApplicationCivo.currentUser.thumbAvatar = url;
			ApplicationCivo.hasLoadedUser = true;
			ApplicationCivo.avatarChanged = true;
		}
	}
}
