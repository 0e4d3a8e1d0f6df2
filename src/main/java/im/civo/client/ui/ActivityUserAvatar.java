package im.civo.client.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;

import java.util.Date;

/**
 * Lets the user take a photo or pick one from the gallery, and returns its path to the caller in
 * the "filePath" extra.
 */
public class ActivityUserAvatar extends Activity {

	private static int albumRequestCode = 1;
	private static int cameraRequestCode = 2;
	private Uri imageCaptureUri;

	public void albums(View view) {
		Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(albumIntent, albumRequestCode);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filePath;
		if (requestCode == albumRequestCode && resultCode == RESULT_OK && null != data) {
			filePath = ImageUtils.getFilePathFromUri(this, data.getData());
		} else if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			// The camera wrote the photo into imageCaptureUri, so data is not read.
			filePath = ImageUtils.getFilePathFromUri(this, imageCaptureUri);
		} else {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("filePath", filePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		setContentView(R.layout.activity_user_avatar);

		// No user is loaded yet during sign-up, and then the layout's own images stay.
		if (ApplicationCivo.currentUser != null) {
			int theme = ApplicationCivo.currentUser.rank;
			((ImageView) findViewById(R.id.img_activity_user_avatar_takingphoto)).setImageResource(ApplicationCivo.takingPhotoDrawable(theme));
			((ImageView) findViewById(R.id.img_activity_user_avatar_albums)).setImageResource(ApplicationCivo.uploadDrawable(theme));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", imageCaptureUri);
	}

	public void takingPhoto(View view) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, DateUtils.format(new Date()).trim());
		imageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
		startActivityForResult(cameraIntent, cameraRequestCode);
	}
}
