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
import im.civo.client.session.Session2;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;

import java.io.File;
import java.util.Date;

/**
 * Lets the user take a photo or pick one from the gallery, as ActivityUserProfile does, and
 * returns its path to the caller in the "filePath" extra.
 */
public class ActivityUserAvatar extends Activity {

	private static int albumRequestCode = 1;
	private static int cameraRequestCode = 2;
	String photoPath = "";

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
			filePath = photoPath;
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
		setContentView(R.layout.activity_user_avatar);

		// During sign-up no user is loaded yet: the buttons then show level 0.
		int rank = ApplicationCivo.currentUser == null ? 0 : ApplicationCivo.currentUser.rank;
		((ImageView) findViewById(R.id.img_activity_user_avatar_takingphoto)).setImageResource(ApplicationCivo.takingPhotoDrawable(rank));
		((ImageView) findViewById(R.id.img_activity_user_avatar_albums)).setImageResource(ApplicationCivo.uploadDrawable(rank));
	}

	public void takingPhoto(View view) {
		photoPath = Session2.userId + DateUtils.formatTimestamp(new Date()).trim() + ".jpg";
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(cameraIntent, cameraRequestCode);
	}
}
