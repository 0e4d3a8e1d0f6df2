/*
 * Keeps the portrait, name, followed label and add-follow button of one SearchPalAdapter row, plus
 * the adapter.
 */
package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PalHolder {
    final SearchPalAdapter adapter;
    public ImageView portrait;
    public TextView nameText;
    public TextView followedLabel;
    public ImageView addFollowButton;

    PalHolder(SearchPalAdapter adapter) {
        this.adapter = adapter;
    }
}
