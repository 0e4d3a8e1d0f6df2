/*
 * Stand-in for the Google Maps Android API v2 GoogleMap (a map renderer, not rebuilt here): it
 * draws nothing, but keeps the markers, the camera and the UI settings the app hands it.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final View view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

	GoogleMap(View view) {
		this.view = view;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(view.getWidth(), view.getHeight());
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}
}
