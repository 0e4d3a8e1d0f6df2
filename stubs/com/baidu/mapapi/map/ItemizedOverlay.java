/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (a map renderer, not rebuilt here): it keeps
 * the items the app adds and draws none of them.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(List<OverlayItem> newItems) {
		items.addAll(newItems);
	}

	/** Called with the index of a tapped item; nothing is drawn here, so nothing is tapped. */
	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
