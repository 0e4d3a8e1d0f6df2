/*
 * List adapter for the pals screen that shows each User with a name, gender icon, avatar and
 * follow controls chosen by relation and mode. In following mode, a row offers an unfollow button
 * that opens ActivityPalsDismatch, or shows a disfollowed label instead. Outside that mode,
 * followed pals and friends show the followed label, and other users get an add-follow button that
 * starts FollowPalTask. The adapter shares progressDialog, activity, items and clickedPosition
 * with the listeners and tasks, so a task can dismiss the dialog and mark the clicked pal.
 */
package im.civo.client.adapter;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.ui.ActivityPals;
import im.civo.client.util.DataCache;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.UserPrefs;

import java.util.List;

/**
 * List of pals. The relation field carries the relation marker: "followed", "friend" or
 * "disfollowed".
 */
public class PalsAdapter extends BaseAdapter {

	/**
	 * When true, rows show unfollow controls instead of follow controls.
	 */
	public boolean followingMode = false;
	public List items;
	private int portraitSize = 60;
	ProgressDialog progressDialog;
	ActivityPals activity;
	PalsViewHolder holder;
	// position + 1 of the pal whose unfollow was requested, 0 if none
	int clickedPosition;

	public PalsAdapter(ActivityPals pals) {
		activity = pals;
		portraitSize = (int) pals.getResources().getDimension(R.dimen.pals_portrait_width);
	}

	/**
	 * Shows a progress dialog, then runs UnfollowPalTask for uid; the task reads clickedPosition
	 * to know which row to mark.
	 */
	public void unfollow(long uid) {
		String hud_message = activity.getResources().getString(R.string.hud_disconnecting);
		progressDialog = ProgressDialog.show(activity, "", hud_message);
		new UnfollowPalTask(this).execute(new Long[] { uid });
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
			convertView = View.inflate(activity, R.layout.item_pals, null);
			holder = new PalsViewHolder(this);
			holder.portrait = (ImageView) convertView.findViewById(R.id.pal_portrait);
			holder.name = (TextView) convertView.findViewById(R.id.pal_name);
			holder.followedLabel = (TextView) convertView.findViewById(R.id.tv_search_followed);
			holder.addFollow = (ImageView) convertView.findViewById(R.id.img_pals_add_follow);
			holder.disFollow = (ImageView) convertView.findViewById(R.id.img_pals_dis_follow);
			convertView.setTag(holder);
		} else {
			holder = (PalsViewHolder) convertView.getTag();
		}
		// The default head is set first so a recycled row starts from the default image.
		holder.portrait.setImageResource(R.drawable.not_login_head_l);
		User user = (User) items.get(position);

		holder.name.setText(user.nickname);
		// Every branch sets the visibility of all three controls, since a recycled row may carry
		// any earlier state.
		if (followingMode) {
			holder.followedLabel.setVisibility(View.GONE);
			holder.addFollow.setVisibility(View.GONE);

			// "disfollowed" is the value UnfollowPalTask writes after a successful unfollow, so
			// the row switches to the label without reloading.
			if ("disfollowed".equals(user.relation)) {
				holder.disFollow.setVisibility(View.GONE);
				holder.followedLabel.setVisibility(View.VISIBLE);
				holder.followedLabel.setText(R.string.pal_list_disfollowed);
			} else {
				holder.disFollow.setVisibility(View.VISIBLE);
				holder.disFollow.setOnClickListener(new PalsDismatchClickListener(this, position, user));
			}
		} else if ("followed".equals(user.relation) || "friend".equals(user.relation)) {
			holder.addFollow.setVisibility(View.GONE);
			holder.disFollow.setVisibility(View.GONE);
			holder.followedLabel.setVisibility(View.VISIBLE);

		} else {
			holder.followedLabel.setVisibility(View.GONE);
			holder.disFollow.setVisibility(View.GONE);
			holder.addFollow.setVisibility(View.VISIBLE);
			holder.addFollow.setOnClickListener(new PalsFollowClickListener(this, user));
		}

		// Any gender other than "f", including null, gets the male icon. Bounds are set by hand
		// because setCompoundDrawables uses them as given.
		if ("f".equals(user.gender)) {
			Drawable femaleIcon = activity.getResources().getDrawable(R.drawable.search_female);
			femaleIcon.setBounds(0, 0, 27, 37);
			holder.name.setCompoundDrawables(femaleIcon, null, null, null);
		} else {
			Drawable maleIcon = activity.getResources().getDrawable(R.drawable.search_male);
			maleIcon.setBounds(0, 0, 35, 37);
			holder.name.setCompoundDrawables(maleIcon, null, null, null);
		}

		String avatarUrl = null;
		// A null or "(null)" URL falls back to the profile cache, and any cache error leaves the
		// default head.
		if (user.thumbAvatar != null && !"(null)".equals(user.thumbAvatar)) {
			avatarUrl = user.thumbAvatar;
		} else {
			String token = UserPrefs.getInstance().getToken();
			try {
				User cachedUser = DataCache.getInstance(token).getCachedProfile(token, user.id);
				if (cachedUser != null) {
					avatarUrl = cachedUser.thumbAvatar;
				}
			} catch (Exception e) {
			}
		}
		if (avatarUrl != null) {
			holder.portrait.setTag(avatarUrl);
			ImageUtils.displayAvatarCached(avatarUrl, holder.portrait, portraitSize, portraitSize);
		} else {
			holder.portrait.setImageResource(R.drawable.not_login_head_l);
		}
		// A row tap opens the user screen, and the listener ignores id 0.
		convertView.setOnClickListener(new PalsUserClickListener(this, user.id));

		return convertView;
	}

}
