/*
 * Groups the widgets, frames and two strings of one row shown by UserVerticalAdapter, with a final
 * link back to that adapter. It has no behavior of its own. Other code fills and reads every
 * field, so nothing but the owner is set here.
 */
package im.civo.client.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DetailHolder {
	final UserVerticalAdapter owner;

	ImageView avatar;
	ImageView leftImage;
	ImageView background;
	ImageView star;
	ImageView disconnectButton;
	ImageView backButton;

	TextView eventTimeText;
	TextView followText;
	
	TextView nameText;
	TextView momentText;
	
	String rowKind;
	String imageUrl;
	ProgressBar progress;

	ImageView centerImage;
	
	FrameLayout centerFrame;
	FrameLayout rightFrame;
	FrameLayout leftFrame;

	TextView labelText;
	TextView valueText;
	ImageView honorIcon;
	
	TextView monthText;
	TextView locationText;
	ImageView rightImage;
	ImageView eventIcon;

	DetailHolder(UserVerticalAdapter owner) {
        this.owner = owner;
	}
}
