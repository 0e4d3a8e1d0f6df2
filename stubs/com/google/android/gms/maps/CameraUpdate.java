/*
 * Stand-in for the Google Maps Android API v2 CameraUpdate (a map renderer, not rebuilt here): a
 * new camera position, or bounds that the camera fits on a Web Mercator map of 256 px tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private static final float MAX_ZOOM = 21;

	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this update, on a map of the given size in pixels. */
	CameraPosition apply(int width, int height) {
		if (position != null) {
			return position;
		}
		double south = mercatorY(bounds.southwest.latitude);
		double north = mercatorY(bounds.northeast.latitude);
		double centreLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2)));
		LatLng target = new LatLng(centreLat, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		// At zoom z the world is 256 * 2^z px wide: 360 degrees of longitude, 2 pi of Mercator y.
		double zoomX = log2(Math.max(width - 2 * padding, 1) / 256.0 * 360 / (bounds.northeast.longitude - bounds.southwest.longitude));
		double zoomY = log2(Math.max(height - 2 * padding, 1) / 256.0 * 2 * Math.PI / (north - south));
		float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
		return new CameraPosition(target, zoom, 0, 0);
	}

	private static double mercatorY(double latitude) {
		double rad = Math.toRadians(latitude);
		return Math.log(Math.tan(Math.PI / 4 + rad / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
