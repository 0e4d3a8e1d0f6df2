package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Caches a mine grid cell's avatar and the layout whose background marks selection.
 */
public class MineGridViewHolder {
	final MineGridAdapter owner;
	public ImageView avatar;
	public LinearLayout selectBackground;;
	public MineGridViewHolder(MineGridAdapter owner){
		this.owner = owner;
	}
}
