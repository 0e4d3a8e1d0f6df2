/*
 * Shows a list of dismatched users, where each element of items is a Map with "user", "dismatchAt"
 * and "distance" entries. getView reuses or inflates a row, keeps its DismatchHolder in the view
 * tag and hands both to bindRow. bindRow fills the avatar, name, date and distance, and makes the
 * avatar open that user's vertical page marked as dismatch.
 */
package im.civo.client.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.ui.ActivityDismatch;
import im.civo.client.ui.ActivityUserVertical;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DismatchAdapter extends BaseAdapter {

    ActivityDismatch activity;
    DismatchHolder holder;
    /**
     * The constructor overwrites the initial value with the list_portrait_width dimension, cast
     * down to whole pixels, and it is used as both sides of the avatar request.
     */
    private int avatarSize = 90;

    public List items;

    public DismatchAdapter(ActivityDismatch activity) {
        this.activity = activity;
        avatarSize = (int) activity.getResources().getDimension(R.dimen.list_portrait_width);
    }

    public void bindRow(DismatchHolder holder, Map map) {
        final User user = (User) map.get("user");
        // An empty avatar, or the literal strings "null" and "(null)", count as no avatar and show
        // the default head image.
        if (StringUtils.isNotEmpty(user.thumbAvatar) && !"null".equals(user.thumbAvatar) && !"(null)".equals(user.thumbAvatar)) {
            ImageUtils.displayAvatarCached(user.thumbAvatar, holder.avatar, avatarSize, avatarSize);
        } else {
            holder.avatar.setImageResource(R.drawable.not_login_head_l);
        }
        holder.nameText.setText(user.nickname);
        // dismatchAt must be a Date. It is formatted month first and then inserted into the
        // disconnect_at string by String.format, so that resource must hold a placeholder for one
        // string.
        String dateString = DateUtils.format((Date) map.get("dismatchAt"), "MM-dd-yyyy");
        String infoStr = activity.getResources().getString(R.string.disconnect_at);
        holder.dateText.setText(String.format(infoStr, dateString));
        // distance must be present, or toString throws. Its value is shown as is with " m"
        // appended, so 120 becomes "120 m".
        String distance = map.get("distance").toString();
        holder.distanceText.setText(distance + " m");
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityUserVertical.class);
                intent.putExtra("partnerID", user.id);
                intent.putExtra("relation", "dismatch");
                activity.startActivity(intent);
            }
        });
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
    public View getView(int position, final View convertView, ViewGroup parent) {
        Map map = (Map) items.get(position);
        View view;

        if (convertView != null) {
            view = convertView;
            holder = (DismatchHolder) view.getTag();
        } else {
            view = View.inflate(activity, R.layout.activity_dismatch_item, null);
            holder = new DismatchHolder(this);

            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.dateText = (TextView) view.findViewById(R.id.date);
            holder.distanceText = (TextView) view.findViewById(R.id.distance);
            view.setTag(holder);
        }
        bindRow(holder, map);

        return view;
    }
}
