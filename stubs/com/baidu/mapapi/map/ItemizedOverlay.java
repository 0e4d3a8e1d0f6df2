/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (a map renderer, not rebuilt here): it draws
 * none of the items the app adds, so none is ever tapped.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class ItemizedOverlay {

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(List<OverlayItem> newItems) {
	}

	/** Called with the index of a tapped item. */
	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
