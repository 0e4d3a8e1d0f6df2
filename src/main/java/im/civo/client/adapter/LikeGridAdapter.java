/*
 * Grid adapter that shows one avatar per UserSelection, with the liking marker visible only for
 * selected entries. Each cell takes its avatar from the entry's thumbnail URL or, if that is
 * missing, from the profile cache. A tap on the avatar opens that user's screen through
 * LikeAvatarClickListener. Entries are read from the public items field, and a null list gives an
 * empty grid.
 */
package im.civo.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import im.civo.client.R;
import im.civo.client.model.UserSelection;
import im.civo.client.model.User;
import im.civo.client.util.DataCache;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.UserPrefs;

import java.util.List;

public class LikeGridAdapter extends BaseAdapter {
	Context context;
	public List items;

	/**
	 * Default only; the constructor replaces it with the message_portrait_width dimension
	 * converted to whole pixels.
	 */
	private int portraitSize = 60;
	LikeViewHolder holder;

	public LikeGridAdapter(Context context) {
		this.context = context;
		portraitSize = (int) context.getResources().getDimension(R.dimen.message_portrait_width);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; code needing the entry reads items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_item_like, null);
			holder = new LikeViewHolder(this);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_grad_item_avatar);
			holder.liking = (ImageView) convertView.findViewById(R.id.img_grad_item_liking);
			convertView.setTag(holder);
		} else {
			holder = (LikeViewHolder) convertView.getTag();
		}

		UserSelection likeItem = (UserSelection) items.get(position);
		if (likeItem.selected) {
			holder.liking.setVisibility(View.VISIBLE);
		} else {
			holder.liking.setVisibility(View.GONE);
		}
		String avatarUrl = null;
		// The literal "(null)" is treated like a missing URL, so such users fall back to the
		// cached profile.
		if (likeItem.user.thumbAvatar != null && !"(null)".equals(likeItem.user.thumbAvatar)) {
			avatarUrl = likeItem.user.thumbAvatar;
		} else {
			String token = UserPrefs.getInstance().getToken();
			try {
				User user = DataCache.getInstance(token).getCachedProfile(token, likeItem.user.id);
				if (user != null) {
					avatarUrl = user.thumbAvatar;
				}
			} catch (Exception e) {
			}
		}
		// A cache failure is swallowed and leaves the URL null, so the cell shows the default head
		// image instead.
		if (avatarUrl != null) {
			ImageUtils.displayAvatarCached(avatarUrl, holder.avatar, portraitSize, portraitSize);
		} else {
			holder.avatar.setImageResource(R.drawable.not_login_head_m);
		}

		holder.avatar.setOnClickListener(new LikeAvatarClickListener(LikeGridAdapter.this, likeItem.user.id));
		return convertView;

	}

}
