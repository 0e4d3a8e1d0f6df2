/*
 * Keeps the four widgets of one DismatchAdapter row, stored as the row view's tag, and the adapter
 * that made it.
 */
package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class DismatchHolder {
    final DismatchAdapter adapter;

    public ImageView avatar;
    public TextView nameText;
    public TextView dateText;
    public TextView distanceText;

    DismatchHolder(DismatchAdapter adapter) {
        this.adapter = adapter;
    }
}
