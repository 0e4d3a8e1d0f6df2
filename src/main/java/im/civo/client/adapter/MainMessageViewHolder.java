package im.civo.client.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one main message row; specialThumb shows the up icon, and thumbLayout frames
 * the thumbnail or the poke and pal icons.
 */
public class MainMessageViewHolder {
    public int position;
	public ImageView portrait; // 头像
	public TextView name; // 用户名（或消息标题）
	public TextView content; // 内容
	public TextView date; // 日期
	public ImageView typeIcon; // 消息类型
	public ImageView specialThumb; // 特比表现撑，踩
	public ImageView thumb; // 缩略图
	public FrameLayout thumbLayout;
}
