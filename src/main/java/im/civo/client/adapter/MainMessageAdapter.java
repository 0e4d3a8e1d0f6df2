/*
 * List adapter for the main message screen. getView inflates or reuses a row, caches its views in
 * a MainMessageViewHolder and hands it to bindItem together with the Message. bindItem chooses the
 * portrait, title, text, date and type images from the message type. Type icons come from a static
 * table in which type + 100 selects the variant for the current user's own messages. Because rows
 * are recycled, bindItem clears the thumbnail, special thumb and type icon before it decides what
 * to show.
 */
package im.civo.client.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Message;
import im.civo.client.ui.ActivityMainMessage;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;

import java.util.Arrays;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class MainMessageAdapter extends BaseAdapter {
	ActivityMainMessage activity;
	public List items;
	MainMessageViewHolder holder;
	private int portraitSize = 60;

	// icons by message type; type + 100 is the variant used when the message belongs to the current user
	private static final SparseArray thumbnailIds = new SparseArray();
	static {
		thumbnailIds.put(4, R.drawable.main_message_message);
		thumbnailIds.put(5, R.drawable.main_message_like);
		thumbnailIds.put(6, R.drawable.main_message_message);
		thumbnailIds.put(10, R.drawable.main_message_up);
		thumbnailIds.put(18, R.drawable.main_message_poke);
		thumbnailIds.put(19, R.drawable.main_message_pal_request);
		thumbnailIds.put(20, R.drawable.main_message_pal_access);

		thumbnailIds.put(104, R.drawable.main_message_unmessage);
		thumbnailIds.put(105, R.drawable.main_message_unlike);
		thumbnailIds.put(106, R.drawable.main_message_unmessage);
		thumbnailIds.put(110, R.drawable.main_message_updown);
		thumbnailIds.put(118, R.drawable.main_message_poke_d);
		thumbnailIds.put(119, R.drawable.main_message_pal_request_read);
		thumbnailIds.put(120, R.drawable.main_message_pal_access_read);
	}

	public MainMessageAdapter(ActivityMainMessage activity) {
		this.activity = activity;
		portraitSize = (int) activity.getResources().getDimension(R.dimen.message_portrait_width);
	}

	/**
	 * Returns true for every type outside 10 to 17, found by binary search on the sorted array;
	 * e.g. type 5 gives a negative index and so true, while type 12 gives false.
	 */
	private boolean isNormalType(int type) {
		int normalTypes[] = new int[] { 10, 11, 12, 13, 14, 15, 16, 17 };
		return Arrays.binarySearch(normalTypes, type) < 0;
	}

	public void bindItem(final MainMessageViewHolder holder, final Message message) {
		Log.e("message adapter setValue", holder.position + " " + message.toString());
		final Resources resources = ApplicationCivo.getContext().getResources();
		boolean userMissing = message.user == null;
		boolean contentMissing = message.content == null;
		// Type 11 is not in the system notice list, so at most one of the two fixed portraits
		// applies.
		if (isChoiceness(message.type)) {
			holder.portrait.setImageResource(R.drawable.main_message_fm);
		} else if (isSystemNotice(message.type)) {
			holder.portrait.setImageResource(R.drawable.main_message_sys);
		} else {
			// The default head is set first so a recycled row never keeps another sender's avatar
			// when this message has none.
			holder.portrait.setImageDrawable(resources.getDrawable(R.drawable.not_login_head_m));
			if (!userMissing) {
				if (StringUtils.isNotEmpty(message.user.thumbAvatar)) {
					ImageUtils.displayAvatarCached(message.user.thumbAvatar, holder.portrait, portraitSize, portraitSize);
				}
			}
		}

		// Ids are compared as strings, and a missing user counts as id 0.
		boolean isMine = activity.isSameUser(String.valueOf(userMissing ? 0 : message.user.id), String.valueOf(ApplicationCivo.currentUser.id));

		// 设置消息类型icon
		holder.thumbLayout.setVisibility(View.INVISIBLE);
		holder.thumb.setImageBitmap(null);

		// Only types outside 10 to 17 show the thumbnail frame; e.g. an up message (type 10)
		// leaves it invisible.
		if (isNormalType(message.type)) {
			holder.thumbLayout.setVisibility(View.VISIBLE);

			if (isPokeOrPalRequest(message.type)) {
				holder.thumbLayout.setBackgroundDrawable(null);
				// Poke and pal types show a table icon in the frame instead of a content
				// thumbnail; e.g. a type 19 message from the current user looks up key 119.
				holder.thumb.setImageResource(iconFor((isMine ? 100 : 0) + message.type));
			} else {
				if (!contentMissing) {
					// Both URLs travel with the view as tags keyed by string resource ids.
					holder.thumb.setTag(R.string.key_thumburl, message.content.thumbUri);
					holder.thumb.setTag(R.string.key_resurl, message.content.resUri);
					holder.thumb.setImageBitmap(null);
					ImageUtils.displayCachedImage(message.content.thumbUri, holder.thumb, portraitSize, portraitSize);
				}
			}
		}

		if (isSystemNotice(message.type)) {
			holder.name.setText(resources.getString(R.string.notice));
		} else if (isChoiceness(message.type)) {
			holder.name.setText(resources.getString(R.string.choiceness));
		} else {
			holder.name.setText(userMissing ? "" : message.user.nickname);
		}

		holder.content.setText(message.text);
		// Month comes before day, with 24-hour time and seconds.
		String date = DateUtils.format(message.createdAt, "MM-dd-yyyy HH:mm:ss");
		holder.date.setText(date);
		holder.date.setVisibility(View.VISIBLE);

		holder.specialThumb.setImageBitmap(null);
		holder.specialThumb.setVisibility(View.INVISIBLE);
		holder.typeIcon.setImageBitmap(null);

		// The lookup yields -1 when the table has no key; e.g. type 6 from another user maps to
		// the message icon, while type 12 has no entry and leaves both icons empty.
		int iconid = iconFor((isMine ? 100 : 0) + message.type);
		if (iconid != -1) {
			// 如果是撑或踩按照特比样式显示
			if (isUp(message.type)) {
				holder.specialThumb.setImageResource(iconid);
				holder.specialThumb.setVisibility(View.VISIBLE);
			} else if (!isPokeOrPalRequest(message.type)) {
				holder.typeIcon.setImageResource(iconid);
			}
		}
	}

	public boolean isUp(int type) {
		return type == 10;
	}

	public boolean isPokeOrPalRequest(int type) {
		return (type == 18 || type == 118 || type == 19
				|| type == 119 || type == 20 || type == 120);
	}

	public boolean isSystemNotice(int type) {
		// Types 10 and 12 to 17 count as notices; the array must stay sorted for binarySearch to
		// give correct results.
		int systemTypes[] = new int[] { 10, 12, 13, 14, 15, 16, 17 };
		return Arrays.binarySearch(systemTypes, type) >= 0;
	}

	public boolean isChoiceness(int type) {
		return type == 11;
	}

	public int iconFor(int message_type) {
		// SparseArray.get returns the boxed default -1 for an absent key, so the cast to Integer
		// does not fail.
		return (Integer) thumbnailIds.get(message_type, -1);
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
		Message message = (Message) items.get(position);
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_main_message, null);
			holder = new MainMessageViewHolder();
			holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
			holder.name = (TextView) convertView.findViewById(R.id.tv_main_message_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_main_message_content);
			holder.date = (TextView) convertView.findViewById(R.id.tv_main_message_date);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.img_main_message_type);
			holder.thumb = (ImageView) convertView.findViewById(R.id.img_main_message_thumbimg);
			holder.thumbLayout = (FrameLayout) convertView.findViewById(R.id.l_thumb);
			holder.specialThumb = (ImageView) convertView.findViewById(R.id.img_main_message_special_thumbimg);
			// The position is stored only when the row is first built, so a recycled holder keeps
			// the position it was created for.
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (MainMessageViewHolder) convertView.getTag();
		}

		bindItem(holder, message);
		return convertView;
	}

}
