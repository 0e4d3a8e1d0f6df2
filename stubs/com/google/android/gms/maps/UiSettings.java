/*
 * Stand-in for the Google Maps Android API v2 UiSettings (a map renderer, not rebuilt here): it
 * shows no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
