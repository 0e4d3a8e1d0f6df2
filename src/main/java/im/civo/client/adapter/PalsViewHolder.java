/*
 * Caches one pals row's portrait, name and three follow controls so getView can set them without
 * repeated lookups.
 */
package im.civo.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PalsViewHolder {
	final PalsAdapter owner;
	public ImageView portrait; 
	public TextView name; // 用户名
	public TextView followedLabel; // “已关注”标签
	public ImageView addFollow; //“加关注”按钮
	public ImageView disFollow; //“取消关注”按钮

	PalsViewHolder(PalsAdapter owner){
		this.owner = owner;
	}
}
