package im.civo.client.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.ui.ActivityUserVertical;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each item is a Map holding a User under "user" and optional "location", "distance", "latitude"
 * and "longitude" values. The items list must be set before joinUserIds or getView runs.
 */
public class RecommendUsersAdapter extends BaseAdapter {

	private int thumbWidth = 110;
	public List items;// 推荐用户列表
	Context context;
	ListItemHolder holder;
	ProgressDialog progressDialog;

	public RecommendUsersAdapter(Context context) {
		this.context = context;
		thumbWidth = (int) context.getResources().getDimension(R.dimen.grid_thumb_width);
	}

	/**
	 * Joins every item's user id with commas and leaves no trailing comma. For example, ids 3 and
	 * 7 give "3,7", and an empty list gives "". Requires items to be non-null.
	 */
	public String joinUserIds() {
		Iterator iter = items.iterator();
		String ids = "";
		while (iter.hasNext()) {
			Map map = (Map) iter.next();
			User user = (User) map.get("user");
			if (iter.hasNext()) {
				ids += user.id + ",";
			} else {
				ids += user.id;
			}
		}
		return ids;
	}

	@Override
	public int getCount() {
		// A null items list shows as zero rows rather than failing.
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
		// Rows are recycled, so the holder travels with the view as its tag. Later calls reuse it
		// instead of calling findViewById again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_recommend_users, null);
			holder = new ListItemHolder(this);

			holder.picture = (ImageView) convertView.findViewById(R.id.item_recommend_bg);
			holder.addButton = (ImageView) convertView.findViewById(R.id.img_recommend_add);
			holder.portrait = (ImageView) convertView.findViewById(R.id.img_recommend_portrait);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_recommend_name);
			holder.momentText = (TextView) convertView.findViewById(R.id.tv_recommend_moment);
			holder.locationText = (TextView) convertView.findViewById(R.id.tv_recommend_location);

			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		Map map = (Map) items.get(position);
		final User user = (User) map.get("user");
		String location = (String) map.get("location");

		if (StringUtils.isNotEmpty(location)) {
			holder.locationText.setText(location);
		} else {
			holder.locationText.setText("");
		}
		// Clears the recycled row's old picture (and the url a pending load is for) before the
		// cached load fills it in.
		holder.picture.setTag(R.string.key_thumburl, user.imageUrl);
		holder.picture.setImageBitmap(null);
		// The literal text "(null)" is treated the same as a missing image URL.
		if (user.imageUrl != null && !"(null)".equals(user.imageUrl)) {
			holder.picture.setTag(R.string.key_resurl, user.imageUrl);
			ImageUtils.displayCachedImage(user.imageUrl, holder.picture, -1, -1);
		}
		// The placeholder is set first so a row whose thumbnail has no ".jpg" does not keep
		// another user's portrait.
		holder.portrait.setImageResource(R.drawable.not_login_head_l);
		if (StringUtils.isNotEmpty(user.thumbAvatar) && user.thumbAvatar.contains(".jpg")) {
			ImageUtils.displayAvatarCached(user.thumbAvatar, holder.portrait, thumbWidth, thumbWidth);
		}
		holder.nameText.setText(user.nickname);
		holder.momentText.setText(user.contentCount + "Moments");

		// Shows the progress dialog, then starts FollowRecommendedTask for this row's user id. The task's
		// onPostExecute dismisses the dialog.
		holder.addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String hud = context.getResources().getString(R.string.hud_following_pal);

				progressDialog = ProgressDialog.show(context, "", hud);

				new FollowRecommendedTask(RecommendUsersAdapter.this).execute(user.id);
			}
		});

		holder.portrait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An id of 0 means there is no user to open, so tapping does nothing.
				if (user.id != 0) {
					Intent intent = new Intent(context, ActivityUserVertical.class);
					intent.putExtra("partnerID", user.id);
					intent.putExtra("userAvatar", user.thumbAvatar);
					intent.putExtra("relation", user.relation);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

}
