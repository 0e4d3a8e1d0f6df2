/*
 * Keeps the name, info and distance texts and the thumbnail of one AppListAdapter row, plus that
 * adapter.
 */
package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class RowHolder {
    final AppListAdapter adapter;

    public TextView nameText;
	public TextView infoText;
	public TextView distanceText;
    public ImageView thumb;

    RowHolder(AppListAdapter adapter) {
        this.adapter = adapter;
    }
}
