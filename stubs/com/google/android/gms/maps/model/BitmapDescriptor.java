/*
 * Stand-in for the Google Maps Android API v2 BitmapDescriptor (a map renderer's model, not
 * rebuilt here).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
