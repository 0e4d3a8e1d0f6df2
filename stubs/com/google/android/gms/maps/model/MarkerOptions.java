/*
 * Stand-in for the Google Maps Android API v2 MarkerOptions (a map renderer's model, not rebuilt
 * here): it keeps the marker's position and icon.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
