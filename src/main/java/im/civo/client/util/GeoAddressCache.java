/*
 * Process-wide geocoding cache keyed by a coordinate pair rounded to three decimals and
 * concatenated, so 31.23456, 121.4737 gives "31.235121.474". getAddress only reads geoCache and
 * returns null on a miss. requestAddress queues the callback under the key in pendingCallbacks and
 * starts a new GeocodeTask, given this instance, on every call, even when callbacks for that key
 * are already waiting.
 */
package im.civo.client.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoAddressCache {
	private static GeoAddressCache instance = null;
	final static String TAG = GeoAddressCache.class.getName();
	Map geoCache = new HashMap();
	Map pendingCallbacks = new HashMap();
	Map countryCodeCache = new HashMap();

	private GeoAddressCache() {

	}

	public static GeoAddressCache getInstance() {
		if (instance == null) {
			instance = new GeoAddressCache();
		}
		return instance;
	}

	public String getAddress(double latitude, double longitude) {
		String key = String.format("%1$.3f%2$.3f", latitude, longitude);
		if (geoCache.containsKey(key)) {
			return (String) geoCache.get(key);
		} else {
			return null;
		}
	}

	public void requestAddress(double latitude, double longitude, GeoCallback callback) {
		String key = String.format("%1$.3f%2$.3f", latitude, longitude);
		if (pendingCallbacks.containsKey(key)) {
			List list = (List) pendingCallbacks.get(key);
			list.add(callback);
		} else {
			List list = new ArrayList();
			list.add(callback);
			synchronized (pendingCallbacks) {
				pendingCallbacks.put(key, list);
			}
		}

		GeocodeTask task = new GeocodeTask(this);
		task.execute(new Double[] { Double.valueOf(latitude), Double.valueOf(longitude) });
	}
}
