/*
 * Uploads an avatar chosen during registration and publishes its URL. params[0] is the image path,
 * and an optional params[1] of "true" asks for the files to be deleted after upload. The image is
 * renamed to its MD5 hash plus .jpg, and the URL becomes uploadHost + "squarec_images/" + that
 * name.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.config.AppConfig;
import im.civo.client.util.ApiException;
import im.civo.client.util.FileMover;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.Md5Utils;
import im.civo.client.util.RemoteHelper;

import java.io.File;

class UploadRegistAvatarTask extends AsyncTask<String, Void, Boolean> {
	final RegistProfileFragment owner;
	String filePath;
	File file = null;
	boolean deleteAfterUpload;
	String avatarUrl;
	UploadRegistAvatarTask(RegistProfileFragment owner) {
		this.owner = owner;
	}
	protected Boolean upload(String... params) {
		Boolean success = false;
		try {
			filePath = params[0];
			Log.e("UploadAvatarTask", filePath+" end");
			this.file = new File(filePath);
			if (params.length >= 2) {
				// Boolean.parseBoolean accepts only "true", ignoring case; any other value keeps
				// the files.
				deleteAfterUpload = Boolean.parseBoolean(params[1]);
			}
			String folder = "squarec_images";
			// Uploaded under the name the URL gives it.
			file = FileMover.moveFile(filePath, Md5Utils.md5Hex(file) + ".jpg");
			
			 avatarUrl = AppConfig.uploadHost + folder + "/" + Md5Utils.md5Hex(file) + ".jpg";
			success = true;
			Log.e("step", "1");
			Log.e("step", "avatarUrl"+avatarUrl);
			// A failed first upload is retried once, and the second attempt's result becomes
			// success. E.g. false then true still succeeds, while a first success keeps the
			// earlier true.
			if (!RemoteHelper.getInstance().uploadToAliyun(file, null)) {
				Log.e("step", "2");
				success = RemoteHelper.getInstance().uploadToAliyun(file, null);
			} else
				Log.e("step", "3");
			
		} catch (ApiException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	protected void showResult(Boolean success) {
		super.onPostExecute(success);
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
		// On success the preview loads from the remote URL, and the URL goes both to
		// ApplicationCivo.signUpAvatarUrl, where RegisterTask reads it, and to the fragment.
		if (success) {
			/**加载成功后删除源文件和缓存文件**/
			ImageUtils.displayAvatarCached(avatarUrl, owner.avatarView, 130, 130);
			if (deleteAfterUpload) {
				file.delete();
				new File(filePath).delete();
			}
			ApplicationCivo.signUpAvatarUrl = avatarUrl;
			owner.avatarUrl=avatarUrl;
		}
	}
	@Override
	protected Boolean doInBackground(String... params) {
		return upload(params);
	}
	@Override
	protected void onPostExecute(Boolean success) {
		showResult(success);
	}
}
