/*
 * Caches one message row's views; type is 1 for the current user's layout and 2 for a pal's, which
 * lets the adapter decide whether a row can be reused.
 */
package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {
	final MessageListAdapter adapter;
	public ImageView portrait;
	public TextView content;
	public TextView date;
	public int type;
	
	MessageViewHolder(MessageListAdapter adapter){
		this.adapter = adapter;
	}
}
