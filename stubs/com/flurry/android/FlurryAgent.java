/*
 * Stand-in for the Flurry Analytics SDK (an analytics service, not rebuilt here): it takes the
 * app's events and sends nothing anywhere.
 */
package com.flurry.android;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
	}
}
