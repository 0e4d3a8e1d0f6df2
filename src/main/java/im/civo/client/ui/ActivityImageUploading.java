package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import im.civo.client.R;
import im.civo.client.adapter.UploadingAdapter;

/**
 * The upload queue: one row per item of ApplicationCivo.pendingQueue with its progress, each
 * cancellable from its row.
 */
public class ActivityImageUploading extends Activity {

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_uploading);

		ListView uploadingList = (ListView) findViewById(R.id.lv_image_uploading);
		uploadingList.setAdapter(new UploadingAdapter(this));
	}
}
