/*
 * Row tag for VerticalFmAdapter: the thumbnail view and a URL, with its adapter.
 */
package im.civo.client.adapter;

import android.widget.ImageView;

class FmHolder {
    final VerticalFmAdapter adapter;

    ImageView thumb;
    String url;

    FmHolder(VerticalFmAdapter adapter) {
        this.adapter = adapter;
    }
}
