/*
 * Stand-in for the Baidu map SDK's MapController (a map renderer, not rebuilt here): it keeps the
 * centre and the zoom level, which stays within the SDK's 3 to 19.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	private GeoPoint center;
	private float zoom = 12;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void setZoom(float level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
	}

	public boolean zoomIn() {
		float before = zoom;
		setZoom(zoom + 1);
		return zoom != before;
	}

	public boolean zoomOut() {
		float before = zoom;
		setZoom(zoom - 1);
		return zoom != before;
	}
}
