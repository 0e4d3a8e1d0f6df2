/*
 * Grid adapter showing Content thumbnails. getView reuses the cell's FmHolder from its tag, resets
 * the image and loads the thumbnail through the image cache. A tap opens the horizontal view with
 * the item's id as maxID. Before starting it, the tap stores the tapped item and a copy of the
 * whole list in ApplicationCivo.
 */
package im.civo.client.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Content;
import im.civo.client.ui.ActivityHorizontalFm;
import im.civo.client.ui.ActivityVerticalFm;
import im.civo.client.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class VerticalFmAdapter extends BaseAdapter {

    ActivityVerticalFm activity;

    public List items;


    /**
     * The constructor replaces this with the grid_thumb_width dimension, used as both width and
     * height of each thumbnail request.
     */
    private int thumbSize = 105;

    public VerticalFmAdapter(ActivityVerticalFm activity) {
        this.activity = activity;
        thumbSize = (int) activity.getResources().getDimension(R.dimen.grid_thumb_width);
    }

    /*
     * This helper function saves current list for next activity
     */
    final void cacheItems() {
        // The previous cached list is emptied in place before the new copy replaces it, so any
        // code still holding the old list sees it empty.
        if (ApplicationCivo.cachedList != null) {
            ApplicationCivo.cachedList.clear();
        }

        // A new list is filled so that later additions to or removals from items do not change the
        // cached one.
        List newList = new ArrayList();
        newList.addAll(items);

        ApplicationCivo.cachedList = newList;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Content item = (Content) items.get(position);
        ImageView imageView;

        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_vertical_fm_image, null);
            imageView = (ImageView) convertView.findViewById(R.id.img_vertical_fm);

            FmHolder holder = new FmHolder(this);
            holder.url = item.thumbUri;
            holder.thumb = imageView;
            convertView.setTag(holder);
        } else {
            FmHolder holder = (FmHolder) convertView.getTag();
            imageView = holder.thumb;
        }

        // Display thumbnail
        imageView.setTag(R.string.key_thumburl, item.thumbUri);
        imageView.setTag(R.string.key_resurl, item.resUri);
        // Clearing the bitmap first keeps a recycled cell from showing the previous item's image
        // until this one is displayed.
        imageView.setImageBitmap(null);
        ImageUtils.displayCachedImage(item.thumbUri, imageView, thumbSize, thumbSize);

        // Add on click
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityHorizontalFm.class);
                intent.putExtra("maxID", item.id);
                ApplicationCivo.selectedContent = item;
                cacheItems();
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

}
