/*
 * Stand-in for the Google Maps Android API v2 BitmapDescriptorFactory (a map renderer, not rebuilt
 * here).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
