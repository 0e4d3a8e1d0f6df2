/*
 * Keeps the text and image widgets of one RecommendUsersAdapter row, along with that adapter; it
 * has no behavior of its own.
 */
package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder {
    final RecommendUsersAdapter owner;
    public TextView nameText;
    public TextView locationText;
    public TextView momentText;
    public ImageView picture;
    public ImageView addButton;
	public ImageView portrait;
	
	ListItemHolder(RecommendUsersAdapter owner) {
        this.owner = owner;
	}
}
