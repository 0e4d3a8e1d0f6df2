/*
 * Adapter for a conversation of Notification entries, with one row layout for the current user's
 * messages and another for a pal's. When items are null or empty it still reports one row and
 * returns an empty-state layout. Each holder records in its type field which layout it belongs to.
 * getView reuses a recycled view only when that type matches the sender side; otherwise it
 * inflates a new row.
 */
package im.civo.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Notification;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	Context context;
	public List items;

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	private void bindMessage(MessageViewHolder holder, Notification message) {
		holder.date.setText(DateUtils.format(message.createdAt));
		holder.content.setText(message.text);

		// Avatars load at a fixed 60 by 60, and an empty URL loads nothing.
		if (StringUtils.isNotEmpty(message.user.thumbAvatar)) {
			ImageUtils.displayAvatar(message.user.thumbAvatar, holder.portrait, 60, 60);
		}
	}
	
	@Override
	public int getCount() {
		// Null or empty items still yield a count of 1, so the empty-state row is shown.
		return items != null && items.size() > 0 ? items.size() : 1;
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
		MessageViewHolder holder = null;
		if (convertView != null) {
			holder = (MessageViewHolder) convertView.getTag();
		}
		if (items == null || items.size() == 0) {
			convertView = View.inflate(context, R.layout.item_message_list_empty, null);
		} else {
			Notification message = (Notification) items.get(position);
			// Type 1 marks the current user's layout and type 2 a pal's; e.g. a recycled type 2
			// row for one's own message is replaced by a newly inflated type 1 row.
			if (message.user.id == ApplicationCivo.currentUser.id) {
				if (holder == null || holder.type != 1) {
					holder = new MessageViewHolder(this);
					convertView = View.inflate(context, R.layout.item_message_list_mine, null);
					holder.type = 1;
					holder.content = (TextView) convertView.findViewById(R.id.tv_message_list_content);
					holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
					holder.date = (TextView) convertView.findViewById(R.id.tv_message_list_date);
				}
			} else {
				if (holder == null || holder.type != 2) {
					holder = new MessageViewHolder(this);
					convertView = View.inflate(context, R.layout.item_message_list_pal, null);
					holder.type = 2;
					holder.content = (TextView) convertView.findViewById(R.id.tv_message_list_content);
					holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
					holder.date = (TextView) convertView.findViewById(R.id.tv_message_list_date);
				}
			}
			bindMessage(holder, message);
		}
		return convertView;
	}
}
