package im.civo.client.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds references to the views of one user detail row so they are looked up only once.
 */
class DetailHolder {
	final UserVerticalAdapter owner;

	ImageView avatar;
	ImageView cover;
	ImageView thumb;
	ImageView overlay;
	ImageView photo;
	ImageView badge;

	TextView countText;
	TextView titleText;
	
	TextView subtitleText;
	TextView infoText;
	
	String avatarUrl;
	String imageUrl;
	ProgressBar progress;

	ImageView actionIcon;
	
	FrameLayout frameA;
	FrameLayout frameB;
	FrameLayout frameC;

	TextView labelText;
	TextView valueText;
	ImageView icon;
	
	TextView timeText;
	TextView dateText;
	ImageView favIcon;
	ImageView checkIcon;

	DetailHolder(UserVerticalAdapter owner) {
        this.owner = owner;
	}
}
