package im.civo.client.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.util.ImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home list: the "index" items of the Map that JsonMapper.parseIndex builds. Each item's row
 * is built once and kept in itemCache by its itemID.
 */
public class MainListAdapter extends BaseAdapter {
	final ActivityMain activity;
	Map data;
	final Map<Long, View> itemCache = new HashMap<Long, View>();

	MainListAdapter(ActivityMain activity) {
		this.activity = activity;
	}

	void setData(Map data) {
		this.data = data;
	}

	void refresh() {
		notifyDataSetChanged();
	}

	List<Map> items() {
		return data == null ? null : (List<Map>) data.get("index");
	}

	@Override
	public int getCount() {
		return items() == null ? 0 : items().size();
	}

	@Override
	public Object getItem(int position) {
		return items().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shows the item's name, its place or distance and its photo; type 8 items (recommended users)
	 * get the recommend cover over the photo once it loads.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map item = items().get(position);
		Long itemId = (Long) item.get("itemID");
		View view = itemCache.get(itemId);
		if (view == null) {
			view = View.inflate(activity, R.layout.item_main_list, null);
			((TextView) view.findViewById(R.id.tv_main_item_name)).setText((String) item.get("itemname"));
			Object place = item.containsKey("location") ? item.get("location") : item.get("distance");
			if (place != null) {
				((TextView) view.findViewById(R.id.tv_main_item_place)).setText(place.toString());
			}
			ImageView cover = (ImageView) view.findViewById(R.id.img_main_item_cover);
			if (Integer.valueOf(8).equals(item.get("itemtype"))) {
				cover.setTag("recommend");
			}
			if (item.get("resUrl") != null) {
				ImageUtils.displayImageWithPlaceholder((String) item.get("resUrl"),
						(ImageView) view.findViewById(R.id.img_main_item_image), 0, cover);
			}
			itemCache.put(itemId, view);
		}
		return view;
	}
}
