/*
 * Cell tag for HorizontalSearchAdapter: the thumbnail view and its adapter.
 */
package im.civo.client.adapter;

import android.widget.ImageView;

class ThumbHolder {
    final HorizontalSearchAdapter adapter;
    public ImageView thumb;

    ThumbHolder(HorizontalSearchAdapter adapter) {
        this.adapter = adapter;
    }
}
