/*
 * List adapter for pal search results, where each item is a Pal. getView reuses the row's
 * PalHolder from its tag and shows the name, either a followed label or an add-follow button, and
 * the avatar; tapping the row opens that user's vertical page. The add-follow button shows a
 * progress dialog and starts FollowSearchTask. That task dismisses the dialog through the
 * progressDialog field and, on success, asks the activity to load more.
 */
package im.civo.client.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.model.Pal;
import im.civo.client.model.User;
import im.civo.client.ui.ActivitySearchPal;
import im.civo.client.ui.ActivityUserVertical;
import im.civo.client.util.DataCache;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.UserPrefs;

import java.util.List;

public class SearchPalAdapter extends BaseAdapter {

    ActivitySearchPal activity;
    PalHolder holder;
    /**
     * Set when an add-follow tap shows the dialog, and dismissed by FollowSearchTask when its
     * request ends.
     */
    ProgressDialog progressDialog;
    public List items;

    /**
     * The constructor overwrites this with the list_portrait_width dimension, used as both sides
     * of the avatar request.
     */
    private int portraitWidth = 60;

    public SearchPalAdapter(ActivitySearchPal activity) {
        this.activity = activity;
        portraitWidth = (int) activity.getResources().getDimension(R.dimen.list_portrait_width);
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
            convertView = View.inflate(activity, R.layout.item_search_pal, null);
            holder = new PalHolder(this);
            holder.portrait = (ImageView) convertView.findViewById(R.id.pal_portrait); // Portrait
            holder.nameText = (TextView) convertView.findViewById(R.id.pal_name);   // Name
            holder.followedLabel = (TextView) convertView.findViewById(R.id.tv_search_followed);   // Followed label
            holder.addFollowButton = (ImageView) convertView.findViewById(R.id.img_search_add_follow);   // Add follow button

            convertView.setTag(holder);
        } else {
            holder = (PalHolder) convertView.getTag();
        }

        // Portrait
        holder.portrait.setImageResource(R.drawable.not_login_head_l);

        // Get pal
        final Pal pal = (Pal) items.get(position);

        // Name
        holder.nameText.setText(pal.nickname);

        // Both followed and friend count as already following (compared case-sensitively), so
        // those rows show the label instead of the button.
        if ("followed".equals(pal.relation) || "friend".equals(pal.relation)) {
            holder.addFollowButton.setVisibility(View.GONE);
            holder.followedLabel.setVisibility(View.VISIBLE);
        } else {
            holder.followedLabel.setVisibility(View.GONE);
            holder.addFollowButton.setVisibility(View.VISIBLE);

            holder.addFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String infoMsg = activity.getResources().getString(R.string.hud_following_pal);
                    //显示对应提示信息
                    progressDialog = ProgressDialog.show(activity, "", infoMsg);
                    // The id goes in a Long array because FollowSearchTask casts its parameters to
                    // Long[].
                    new FollowSearchTask(SearchPalAdapter.this).execute(new Long[]{pal.id});
                }
            });
        }


        // Load avatar
        String avatarUrl = null;
        // The avatar comes from the Pal first. When that is null or the literal "(null)", the
        // cached profile's thumbAvatar is used, and any cache error leaves no URL.
        if (pal.avatar != null && !"(null)".equals(pal.avatar)) {
            avatarUrl = pal.avatar;
        } else {
            String token = UserPrefs.getInstance().getToken();
            try {
                User profile = DataCache.getInstance(token).getCachedProfile(token, pal.id);
                if (profile != null) {
                    avatarUrl = profile.thumbAvatar;
                }
            } catch (Exception ex) {
            }
        }

        // Without a URL the default head stays; the URL is also put in the portrait's tag.
        if (avatarUrl != null) {
            holder.portrait.setTag(avatarUrl);
            ImageUtils.displayAvatarCached(avatarUrl, holder.portrait, portraitWidth, portraitWidth);
        }else {
            holder.portrait.setImageResource(R.drawable.not_login_head_l);
        }

        // Bind item click
        final long userId = pal.id;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A user id of 0 means no user, so the click does nothing; otherwise the page
                // receives the id and the current relation.
                if (userId != 0L) {
                    // Goto vertical user page
                    Intent intent = new Intent(activity, ActivityUserVertical.class);
                    intent.putExtra("partnerID", userId);
                    intent.putExtra("relation", pal.relation);
                    activity.startActivity(intent);
                }
            }
        });

        return convertView;

    }
}
