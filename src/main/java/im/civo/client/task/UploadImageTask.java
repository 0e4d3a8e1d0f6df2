/*
 * Uploads one queued photo, publishes it as content and tidies the queue afterwards. uploadImage
 * runs in the background: it compresses the item's file, makes a thumbnail, uploads both to
 * storage, fills the item's Content with the storage URIs and last known location, and publishes
 * it only if the main image went up. onUploadResult then runs on the UI thread for success and
 * failure alike. It ends the first-use guide when needed, removes the item from the pending queue,
 * refreshes the main screen's upload list and hands the content to the optional callback.
 */
package im.civo.client.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.config.AppConfig;
import im.civo.client.model.Content;
import im.civo.client.model.UploadItem;
import im.civo.client.ui.ActivityMain;
import im.civo.client.ui.ActivityMainMatch;
import im.civo.client.ui.ActivityMainShare;
import im.civo.client.ui.ActivityUserGuidePhoto;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.File;

public class UploadImageTask extends AsyncTask<UploadItem, Integer, Boolean> {
	private final String tag = UploadImageTask.class.getName();
	/**
	 * Set in uploadImage and read back on the UI thread in onUploadResult; the item also points
	 * back to this task until that cleanup clears the link.
	 */
	UploadItem item;
	/**
	 * Null when the task is built with the no-argument constructor, and then no one is told about
	 * the upload.
	 */
	private UploadCallback callback;

	public UploadImageTask() {		
	}
	public UploadImageTask(UploadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(UploadItem... params) {
		return uploadImage(params);
	}

	protected Boolean uploadImage(UploadItem... params) {
		this.item = params[0];
		this.item.task = this;
		Content content = this.item.content;
		Boolean isSuccess = false;

		File imageFile = ImageUtils.compressImageFile(this.item.file.getAbsolutePath());
		// The thumbnail is made from the compressed copy, not from the original file.
		File thumbFile = ImageUtils.createThumbnail(imageFile.getAbsolutePath());
		
		Log.d("client","resfile: "+imageFile.getName());
		Log.d("client","resfile: "+ thumbFile.getName());
		
		if(thumbFile.exists()) this.item.thumbFile = thumbFile;
		try {
            String token = UserPrefs.getInstance().getToken();
            // Loads the current user from the server only if none is cached yet.
            if(ApplicationCivo.currentUser == null) {
                ApplicationCivo.currentUser = RemoteHelper.getInstance().getMe(token);
            }

            // The public URI is the storage base URL followed by the compressed file's name, so it
            // is known before the upload returns.
            String uploadedOrigUri = AppConfig.storageUrl+imageFile.getName();

            isSuccess = RemoteHelper.getInstance().uploadToAliyun(imageFile, this.item);
            if(isSuccess) {
                this.item.uploaded = true;
                content.origUri = uploadedOrigUri;
                content.resUri = uploadedOrigUri;
                Log.i(tag,"imageFile upload ok: " + uploadedOrigUri);
            } else {
                this.item.failed = true;
                Log.i(tag,"imageFile upload failed: " + uploadedOrigUri);
            }

            String uploadedThumbUri = AppConfig.storageUrl+ thumbFile.getName();
            // A failed thumbnail upload is only logged: it leaves isSuccess untouched and
            // content.thumbUri unset.
            Boolean isThumbSuccess = RemoteHelper.getInstance().uploadToAliyun(thumbFile,null);
            if(isThumbSuccess) {
                content.thumbUri = uploadedThumbUri;
                Log.i(tag,"thumbFile upload ok: " + content.thumbUri);
            } else {
                Log.i(tag,"thumbFile failed: " + uploadedThumbUri);
            }

            if(ApplicationCivo.lastLocation != null){
                content.latitude = ApplicationCivo.lastLocation.getLatitude();
                content.longitude = ApplicationCivo.lastLocation.getLongitude();
                Log.i(tag, "content latitude ："+content.latitude+"content.longitude:"+content.longitude);
            }else{
                Log.i(tag, "location is null, get location failed！");
            }

            content.text ="";
            // Content is published only when the main image uploaded, so a failed upload never
            // creates a post.
            if(isSuccess){
                long cid = RemoteHelper.getInstance().publishContent(token, content,0L);
                Log.d(tag,"cid is :" +cid);
                // When the item's firstUse flag is set, the uploaded image is also sent as the
                // profile image with the content's coordinates.
                if(this.item.firstUse){
                    if(!RemoteHelper.getInstance().updateProfileImage(token, content.resUri,content.longitude,content.latitude)){
                        Log.i(tag,"profileImage upload failed!");
                    }else{
                        Log.i(tag, "profileImage upload ok!");
                    }
                }
            }

		} catch (Exception e) {
			// Any exception ends the task with false; item.uploaded stays false unless the main
			// upload had already succeeded.
			e.printStackTrace();
			return false;
		}	
		return isSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onUploadResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onProgressValues(values);
	}
	protected void onProgressValues(Integer... values) {
		super.onProgressUpdate(values);
	}
	/**
	 * The cleanup below runs for both results, and the callback gets item.content even when the
	 * upload failed.
	 */
	protected void onUploadResult(Boolean result) {
		super.onPostExecute(result);
		// This branch runs only when the upload succeeded and firstUse is set. It ends the photo
		// guide and opens the match screen.
		if(item.uploaded && item.firstUse) {
			ActivityMainShare.current.progressDialog.dismiss();
			UserPrefs.getInstance().setFirstPhotoGuide("");
			if(ActivityUserGuidePhoto.instance != null) ActivityUserGuidePhoto.instance.finish();
			UserPrefs.getInstance().setSecondMatchGuide("yes");
			Intent intent = new Intent(ActivityMainShare.current, ActivityMainMatch.class);
			intent.putExtra("isFristUse", true);
			if(ActivityMainShare.current != null) ActivityMainShare.current.finish();
			UserPrefs.getInstance().setMatchingStatus(0);
			ActivityMainShare.current.startActivity(intent);			
		}

		// The item is removed before the main screen is asked to refresh its upload list.
		ApplicationCivo.pendingQueue.remove(item);
		if(ActivityMain.instance != null) 
				ActivityMain.instance.refreshUploads();
		item.showUploaded();
		// Clears the item's links to this task and to its progress bar once the upload is done.
		item.task = null;
		item.progressBar= null;
		if(callback != null && item.content != null) {
			callback.onUploaded(item.content);
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
