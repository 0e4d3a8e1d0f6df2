/*
 * Rows are built once and then reused: each keeps a RowHolder in its view tag, so getView only
 * rebinds text, icon and click for the Labels at that position. Icons load through ImageUtils at a
 * square thumbSize, and getCount guards a null list.
 */
package im.civo.client.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.model.Labels;
import im.civo.client.ui.ActivityApps;
import im.civo.client.util.ImageUtils;

import java.util.List;

/**
 * Lists the apps that getAdList returns, one Labels per row: icon, name and description. A tap
 * opens the app's link.
 */
public class AppListAdapter extends BaseAdapter {

    ActivityApps activity;
    /**
     * The width and height both passed to ImageUtils.displayImage for each icon, so icons are
     * requested 90 by 90.
     */
    private int thumbSize = 90;

    /**
     * Null when the list failed to load.
     */
    public List items;

    public AppListAdapter(ActivityApps activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing rather than reaching
        // items.get.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Labels app = (Labels) items.get(position);
        RowHolder holder;
        // A reused row carries its RowHolder in its tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView != null) {
            holder = (RowHolder) convertView.getTag();
        } else {
            convertView = View.inflate(activity, R.layout.item_app_list, null);
            holder = new RowHolder(this);
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_app_list_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_app_list_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_app_list_info);
            convertView.setTag(holder);
        }
        holder.nameText.setText(app.name);
        holder.infoText.setText(app.description);
        // A recycled row still shows the previous icon until the new one loads.
        holder.thumb.setImageBitmap(null);
        ImageUtils.displayImage(app.icon, holder.thumb, thumbSize, thumbSize, false);
        // The listener is set again on every bind, since a reused row would otherwise open the
        // previous app's link.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An app with no url ignores the tap.
                if (app.url != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
                }
            }
        });
        return convertView;
    }
}
