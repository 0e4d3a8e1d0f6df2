/*
 * Grid adapter over a list of Content search results, one thumbnail per cell. getView reuses a
 * cell's ThumbHolder from its tag, shades cells in two alternating grays and loads the thumbnail
 * through the image cache. A tap opens the content owner's horizontal search page, passing the
 * partner id, the avatar and the Content itself in the intent.
 */
package im.civo.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import im.civo.client.R;
import im.civo.client.model.Content;
import im.civo.client.ui.ActivityUserHorizontalSearch;
import im.civo.client.util.ImageUtils;

import java.util.List;

public class HorizontalSearchAdapter extends BaseAdapter {
    public List items;

    Context context;
    ThumbHolder holder;
    /**
     * The constructor replaces this with the grid_thumb_width dimension, used as both width and
     * height of each thumbnail request.
     */
    private int thumbWidth = 110;
    public HorizontalSearchAdapter(Context context) {
        this.context = context;
        thumbWidth = (int) context.getResources().getDimension(R.dimen.grid_thumb_width);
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid_item_sreach_pal, null);

            holder = new ThumbHolder(this);
            holder.thumb = ((ImageView) convertView.findViewById(R.id.search_pal_img));
            convertView.setTag(holder);
        } else {
            holder = (ThumbHolder) convertView.getTag();
        }

        // Adding 2 does not change the remainder for non-negative positions, so odd positions get
        // the dark gray and even ones the lighter gray. For example, position 3 gives 5 % 2 = 1,
        // which is dark.
        if ((position + 2) % 2 == 1) {
            holder.thumb.setBackgroundColor(context.getResources().getColor(R.color.vertical_item_bg_dark_gray));
        } else {
            holder.thumb.setBackgroundColor(context.getResources().getColor(R.color.vertical_item_bg_gray));
        }

        final Content item = (Content) items.get(position);

        // Thumbnail
        // The URL tags are reset and the old bitmap cleared for every row, because a recycled view
        // still shows the previous row's image, even where this row has none to load.
        holder.thumb.setTag(R.string.key_thumburl, item.thumbUri);
        holder.thumb.setTag(R.string.key_resurl, item.resUri);
        holder.thumb.setImageBitmap(null);
        // The thumbnail is requested only when the full resource URL is set and is not the literal
        // "(null)"; otherwise the cell stays blank after the reset above.
        if (item.resUri != null && !"(null)".equals(item.resUri)) {
            ImageUtils.displayCachedImage(item.thumbUri, holder.thumb, thumbWidth, thumbWidth);
        }
        final long partnerId = item.owner.id;
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("avatar uid", "" + partnerId);
                // An owner id of 0 is treated as no user, and the tap does nothing.
                if (partnerId != 0L) {
                    Intent intent = new Intent(context, ActivityUserHorizontalSearch.class);
                    intent.putExtra("partnerID", partnerId);
                    intent.putExtra("userAvatar", item.owner.thumbAvatar);
                    intent.putExtra("searchContent", item);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

}
