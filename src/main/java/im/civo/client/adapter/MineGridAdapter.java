/*
 * Grid adapter whose items are maps holding a User under the "user" key, each shown as a 130 by
 * 130 avatar. The first time position 0 is bound, its cell gets the selection background and is
 * remembered in selectedView. firstSelectable then turns false, so later bindings of position 0 do
 * not mark it again.
 */
package im.civo.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.util.ImageUtils;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MineGridAdapter extends BaseAdapter {
	Context context;
	public List items;
	MineGridViewHolder holder;
	/**
	 * Because this field is public, a caller can set it back to true so that the next binding of
	 * position 0 selects the first cell again.
	 */
	public boolean firstSelectable = true;
	public View selectedView;
	public MineGridAdapter(Context context) {
		this.context = context;
	}


	@Override
	public int getCount() {
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item is a map whose "user" entry holds the User to display.
		Map<String, Object> map = (Map<String, Object>)items.get(position);
		User user = (User) map.get("user");
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_item_mine, null);
			holder = new MineGridViewHolder(this);
			holder.avatar  = (ImageView) convertView.findViewById(R.id.img_grad_item_avatar); // 头像
			holder.selectBackground  =  (LinearLayout) convertView.findViewById(R.id.l_grad_item_avatar_select); 
			convertView.setTag(holder);
		} else {
			holder = (MineGridViewHolder) convertView.getTag();
		}
		if(position == 0 && firstSelectable){
			holder.selectBackground.setBackgroundResource(R.drawable.grid_item_select_bg);
			selectedView = convertView;
			firstSelectable = false;
		}
		
		// The avatar is loaded on every binding, including for recycled cells.
		ImageUtils.displayAvatarCached(user.thumbAvatar, holder.avatar, 130, 130);		
		
		return convertView;
	}

}
