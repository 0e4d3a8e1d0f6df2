/*
 * Stand-in for the Google Maps Android API v2 MarkerOptions (a map renderer's model, not rebuilt
 * here): nothing draws its marker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
