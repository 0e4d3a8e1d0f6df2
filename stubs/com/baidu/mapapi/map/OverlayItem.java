/*
 * Stand-in for the Baidu map SDK's OverlayItem (a map renderer's model, not rebuilt here): an item
 * that nothing draws.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	public OverlayItem(GeoPoint point, String title, String snippet) {
	}

	public void setMarker(Drawable marker) {
	}
}
