package im.civo.client.util;

import android.os.SystemClock;

/**
 * Drops a click that comes too soon after the last one taken.
 */
public class ClickGuard {
	private static final long MIN_INTERVAL = 500;
	private static long lastClick = -MIN_INTERVAL;

	/** True within half a second of the last click taken; otherwise takes this click. */
	public static synchronized boolean isTooSoon() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClick < MIN_INTERVAL) {
			return true;
		}
		lastClick = now;
		return false;
	}
}
