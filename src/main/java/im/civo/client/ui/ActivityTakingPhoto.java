/*
 * Lets the user pick an image from the gallery or take one with the camera, then opens
 * ActivityMainShare with the image's file path. For the camera, takingPhoto first inserts an empty
 * MediaStore row and passes its URI as the capture output. onActivityResult resolves that URI to a
 * path, or deletes the row when no photo came back. The URI is kept in the saved instance state,
 * so it survives recreation while the camera app is in front.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;

import java.util.Date;

public class ActivityTakingPhoto extends Activity {
	private final String TAG = ActivityTakingPhoto.class.getName();

	ImageView takingPhotoImage;
	ImageView albumsImage;

	/**
	 * Set in onCreate, so it refers to the most recently created instance, until it is destroyed.
	 */
	public static ActivityTakingPhoto instance = null;
	private final int maxCount = 3;
	/**
	 * Request codes tell onActivityResult whether a result came from the gallery picker or the
	 * camera.
	 */
	private static int REQUEST_GALLERY = 1;
	private static int REQUEST_CAMERA = 2;

	public void albums(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	public String photoPath = "";
	public String photoName = "";

	public void back(View v) {
		finish();
	}

	private Uri imageCaptureUri;

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String fileUploadPath = "";

		// The gallery path comes from the returned data. The camera branch ignores data, because
		// the image was written to imageCaptureUri.
		if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {

			fileUploadPath = ImageUtils.getFilePathFromUri(this, data.getData());
			FlurryAgent.logEvent("gallery_standard");

		} else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {

			fileUploadPath = ImageUtils.getFilePathFromUri(this, imageCaptureUri);
			// Camera shots are also saved to the gallery before sharing continues.
			ImageUtils.saveImageToGallery(this, fileUploadPath);
			FlurryAgent.logEvent("camera_standard");

		} else {
			// No photo came back: the row inserted for the camera is dropped.
			if (requestCode == REQUEST_CAMERA && imageCaptureUri != null) {
				getContentResolver().delete(imageCaptureUri, null, null);
			}
			return;
		}

		Intent intent = new Intent(this, ActivityMainShare.class);
		intent.putExtra("filePath",fileUploadPath);
		// Set only when the first-photo guide opened this screen.
		intent.putExtra("isFristUse", getIntent().getBooleanExtra("isFristUse", false));
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture URI, so a camera result can still be resolved after the activity
		// was recreated.
		if (savedInstanceState != null) {
			imageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		setContentView(R.layout.activity_user_avatar);
		instance = this;
		takingPhotoImage = (ImageView) findViewById(R.id.img_activity_user_avatar_takingphoto);
		albumsImage = (ImageView) findViewById(R.id.img_activity_user_avatar_albums);

		// The two icons depend on the current user's rank. With no user, the layout's own images
		// stay.
		if (ApplicationCivo.currentUser != null) {
			int theme = ApplicationCivo.currentUser.rank;

			takingPhotoImage.setImageResource(ApplicationCivo.takingPhotoDrawable(theme));
			albumsImage.setImageResource(ApplicationCivo.uploadDrawable(theme));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only when it still points to this instance, so a newer
		// screen keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("mImageCaptureUri", imageCaptureUri);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void takingPhoto(View v) {
		// The formatted current date becomes the MediaStore title of the new camera image row.
		String now = DateUtils.format(new Date()).trim();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, now);

		imageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

}
