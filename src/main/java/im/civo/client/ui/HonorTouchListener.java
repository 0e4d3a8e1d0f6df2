/*
 * Zooms the honor map once, on the first touch after both the map fragment and the travel stats
 * exist; returning false leaves the touch for other handlers.
 */
package im.civo.client.ui;

import android.view.MotionEvent;
import android.view.View;

class HonorTouchListener implements View.OnTouchListener {
	
	final ActivityHonor activity;
	boolean triggered;
	
	HonorTouchListener(ActivityHonor activity){
		this.activity = activity;
		triggered = false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.mapFragment != null && !triggered && activity.travelStats != null) {
			triggered = true;
			activity.mapFragment.toggleZoom();
		}
		return false;
	}

}
