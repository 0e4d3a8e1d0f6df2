package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for one row; it only keeps references to the row's views.
 */
class ListItemHolder {
    final RecommendUsersAdapter owner;
    public TextView nameText;
    public TextView statusText;
    public TextView infoText;
    public ImageView avatar;
    public ImageView thumb;
	public ImageView badge;
	
	ListItemHolder(RecommendUsersAdapter owner) {
        this.owner = owner;
	}
}
