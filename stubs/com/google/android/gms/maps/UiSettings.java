/*
 * Stand-in for the Google Maps Android API v2 UiSettings (a map renderer, not rebuilt here): it
 * keeps the setting and shows no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
