/*
 * Holds one like grid cell's avatar and liking marker so getView can skip repeated view lookups.
 */
package im.civo.client.adapter;

import android.widget.ImageView;

class LikeViewHolder {
	final LikeGridAdapter adapter;
	public ImageView avatar;
	public ImageView liking;
	LikeViewHolder(LikeGridAdapter adapter){
		this.adapter = adapter;
	}
}
