/*
 * Stand-in for the Google Maps Android API v2 BitmapDescriptor (a map renderer's model, not
 * rebuilt here): it keeps the marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
