/*
 * Tracks one file upload and mirrors its state on an optional ProgressBar and ImageView. The
 * uploader reports length and progress through the ProgressListener callbacks, which set max and
 * progress. showUploaded marks completion and swaps the image. cancelAndRemove cancels the task
 * and then drops the item from the pending queue and from its UploadingAdapter.
 */
package im.civo.client.model;

import android.os.AsyncTask;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.adapter.UploadingAdapter;
import im.civo.client.util.ProgressListener;

import java.io.File;

/**
 * Tracks one file upload. Progress arrives through the ProgressListener callbacks.
 */
public class UploadItem implements ProgressListener {
	public File file;
	public File thumbFile;
	public Content content;
	public AsyncTask task;
	public ProgressBar progressBar;
	public ImageView imageView;
	public boolean uploaded;
	public boolean failed; // upload failed
	public boolean firstUse;
	public int progress;
	public int max;
	public boolean completed = false;
	public BaseAdapter adapter;

	public void showUploaded() {
		completed = true;
		if (imageView != null) {
			// new Handler() uses the calling thread's Looper, so this must be called from a thread
			// that has one, normally the UI thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					imageView.setImageResource(R.drawable.upload_ok);
				}
			});
		}
	}

	public void setMax(final Integer max) {
		this.max = max;
		if (progressBar != null) {
			progressBar.setMax(max);
		}
	}

	@Override
	public void onProgress(Object progress) {
		// The current progress arrives as an Integer.
		setProgress((Integer) progress);
	}

	public void cancelAndRemove() {
		if (task != null) {
			task.cancel(true);
		}
		// Removal waits 2000 ms after the cancel request. adapter must be an UploadingAdapter, or
		// the cast throws ClassCastException.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ApplicationCivo.pendingQueue.remove(UploadItem.this);
				((UploadingAdapter) adapter).removeItem(UploadItem.this);
				adapter.notifyDataSetChanged();
			}
		}, 2000);
	}

  public void setProgress(final Integer progress) {
    this.progress = progress;
    if (progressBar != null) {
      progressBar.setProgress(progress);
    }
  }

	@Override
	public void onLength(Object length) {
		// The length arrives as an Integer and becomes the new maximum.
		setMax((Integer) length);
	}
}
