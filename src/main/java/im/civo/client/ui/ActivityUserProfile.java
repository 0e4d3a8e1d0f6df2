/*
 * Lets the user pick a picture from the gallery or take one with the camera, then returns its file
 * path to the calling activity. albums and takingPhoto launch the picker or camera with separate
 * request codes, and onActivityResult turns either result into a "filePath" extra, sets RESULT_OK
 * and finishes. The two option images are chosen in onCreate from the current user's rank.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.session.SessionState;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;

import java.io.File;
import java.util.Date;

public class ActivityUserProfile extends Activity {

	private final String tag = ActivityUserProfile.class.getName();
	/**
	 * Set by takingPhoto before the camera starts and read back in onActivityResult; empty until a
	 * photo is requested.
	 */
	public String photoPath = "";
	/**
	 * The two request codes let onActivityResult tell a gallery result from a camera result.
	 */
	private static int albumRequestCode = 1;
	private static int cameraRequestCode = 2;
	ImageView takingPhotoAvatar;
	ImageView albumsAvatar;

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
		// For the gallery, ImageUtils resolves the picked content URI to a file path. A cancelled
		// pick or a null intent sets no result and leaves this screen open.
		if (requestCode == albumRequestCode && resultCode == RESULT_OK && null != data) {
			String fileName = ImageUtils.getFilePathFromUri(this, data.getData());
			Intent intent = new Intent();
			intent.putExtra("filePath", fileName);
			setResult(RESULT_OK, intent);
			finish();
		} else if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			ImageUtils.saveImageToGallery(this, photoPath);
			Intent intent = new Intent();
			intent.putExtra("filePath", photoPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		takingPhotoAvatar = (ImageView) findViewById(R.id.img_activity_user_avatar_takingphoto);
		albumsAvatar = (ImageView) findViewById(R.id.img_activity_user_avatar_albums);

		// ActivityUserAvatar opens during sign-up too, before a user is loaded: level 0 then.
		int rank = ApplicationCivo.currentUser == null ? 0 : ApplicationCivo.currentUser.rank;
		int takingPhotoDrawbale = ApplicationCivo.takingPhotoDrawable(rank);
		int albumsDrawable = ApplicationCivo.uploadDrawable(rank);
		takingPhotoAvatar.setImageResource(takingPhotoDrawbale);
		albumsAvatar.setImageResource(albumsDrawable);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	public void takingPhoto(View view) {
		Date now = new Date();
		String timeStampfileName = DateUtils.formatTimestamp(now).trim();
		// photoPath is in the app's image folder (SessionState.imageDir, which the app sets to
		// AppConfig.imageDir), named by the timestamp. It is stored in a field so onActivityResult
		// can return it after the camera finishes.
		photoPath = SessionState.imageDir + "/" + timeStampfileName + ".jpg";
		File photoFile = new File(photoPath);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Uri.fromFile gives a file URI that EXTRA_OUTPUT passes to the camera as the place to
		// write the picture.
		Uri photoUri = Uri.fromFile(photoFile);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(cameraIntent, cameraRequestCode);
	}
}
