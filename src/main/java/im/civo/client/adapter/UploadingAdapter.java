/*
 * Lists pending image uploads, copied from the application's pending queue when the adapter is
 * built. getView binds each UploadItem to its row and hands the item the row's progress bar,
 * cancel button and this adapter, so the upload can update the row while it runs. removeItem lets
 * the list drop an item, and tapping the cancel button of an unfinished upload cancels and removes
 * it.
 */
package im.civo.client.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.UploadItem;
import im.civo.client.ui.ActivityImageUploading;
import im.civo.client.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadingAdapter extends BaseAdapter {

    ActivityImageUploading activity;

    /**
     * This copy of the queue is taken once in the constructor; later additions to the pending
     * queue do not appear here.
     */
    private List items = new ArrayList();

    public UploadingAdapter(ActivityImageUploading activity) {
        items.addAll(ApplicationCivo.pendingQueue);
        this.activity = activity;
    }

    public void removeItem(UploadItem item) {
        items.remove(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end give 0 instead of throwing; otherwise the id is the upload's
        // content id.
        if (position >= items.size()) {
            return 0L;
        } else {
            return ((UploadItem) items.get(position)).content.id;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView is bound again, and the upload it showed lets go of its progress bar.
        final UploadItem item = (UploadItem) items.get(position);
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.activity_uploading_item, null);
        } else if (((UploadItem) convertView.getTag()).progressBar == convertView.findViewById(R.id.progress_bar)) {
            ((UploadItem) convertView.getTag()).progressBar = null;
        }
        // The row's tag now names the item it shows, which the reuse check above depends on next
        // time.
        convertView.setTag(item);
        ImageView image = (ImageView) convertView.findViewById(R.id.uploading_image);
        ProgressBar proBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        ImageView ivCancel = (ImageView) convertView.findViewById(R.id.cancel_button);

        // Display thumb
        image.setImageBitmap(ImageUtils.loadBitmapFromFile(item.file.getAbsolutePath(), 100, 100, true));
        proBar.setMax(item.max);
        proBar.setProgress(item.progress);
        // A finished upload shows the done image; 0 clears the image of an unfinished one.
        ivCancel.setImageResource(item.completed ? R.drawable.upload_ok : 0);

        // Associated with item
        item.progressBar = proBar;
        item.imageView = ivCancel;
        item.adapter = this;

        // Bind click
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completed uploads ignore the tap.
                if (!item.completed) {
                    item.cancelAndRemove();
                    Toast.makeText(activity, R.string.uploadQ_cancel, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }
}
