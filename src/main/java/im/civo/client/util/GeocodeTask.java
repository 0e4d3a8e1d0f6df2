/*
 * Turns a longitude/latitude pair into a "country | locality" address by downloading geocode JSON
 * from AppConfig.geocodeUrl on a background thread. On the main thread, success notifies every
 * callback waiting in the owner's pendingCallbacks under the rounded key and fills the owner's
 * address and country-code caches. Failure passes the same coordinates to LocationLookupTask.
 * Callers must pass longitude first, then latitude.
 */
package im.civo.client.util;

import android.os.AsyncTask;
import android.util.Log;

import im.civo.client.config.AppConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses Google Geocode API (no API key required) to translate a lat/long into an
 * address.
 */
class GeocodeTask extends AsyncTask<Double, Void, Boolean> {

    final GeoAddressCache owner;

    double longitude;
    double latitude;

    String address = null;
    String locality = null; // i.e "New York"

    String country = null; // "USA"
    String countryCode = null; // "US"

    GeocodeTask(GeoAddressCache geoAddressCache) {
        owner = geoAddressCache;
    }

    @Override
    protected Boolean doInBackground(Double... params) {
        return geocode(params);
    }

    protected Boolean geocode(Double... params) {
        boolean result = false;

        RemoteHelper remote = RemoteHelper.getInstance();
        longitude = params[0];
        latitude = params[1];

        try {

            // The query puts latitude before longitude, the reverse of the parameter order.
            String url = AppConfig.geocodeUrl + "?latlng=" + latitude + "," + longitude
                    + "&sensor=true" + "&language=" + remote.languageTag;
            byte[] data = remote.downloadFile(url, null, null, null, false);

            if (data != null) {
                String string = new String(data);
                JSONObject json = new JSONObject(string);

                // Only the first result is read; an empty results array throws, is caught below,
                // and leaves the result false.
                JSONArray components = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < components.length(); i++) {

                    JSONObject component = components.getJSONObject(i);
                    JSONArray types = component.getJSONArray("types");

                    // A component may carry several types; if several components are typed
                    // locality, the last one wins.
                    for (int j = 0; j < types.length(); j++) {
                        if ("locality".equals(types.getString(j))) {
                            locality = component.getString("long_name");
                        } else if ("country".equals(types.getString(j))) {
                            country = component.getString("long_name");
                            countryCode = component.getString("short_name");
                        }
                    }
                }

                if (locality != null && country != null) {
                    // For example, country "USA" and locality "New York" give "USA | New York"; if
                    // either is missing the result stays false.
                    address = country + " | " + locality;
                    result = true;
                }
            }

        } catch (Exception e) {
            Log.d(GeoAddressCache.TAG, "error", e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onGeocoded(result);
    }

    protected void onGeocoded(Boolean result) {
        if (result) {
            // Dispatch results to pendingCallbacks listeners

            String locationKey = String.format("%1$.3f%2$.3f", longitude, latitude);
            // The key rounds both numbers to three decimals and puts no separator between them, so
            // longitude 116.40741 and latitude 39.90421 give "116.40739.904" and nearby points
            // share one entry.
            if (owner.pendingCallbacks.containsKey(locationKey)) {

                List<GeoCallback> callbacks = (List<GeoCallback>) owner.pendingCallbacks.get(locationKey);
                for (GeoCallback c : callbacks) {
                    c.onLocation(longitude, latitude, address);
                    c.onAddress(country, locality, countryCode, address);
                }

                // Removing the key after dispatch means a later task for the same key finds no
                // waiters.
                synchronized (owner.pendingCallbacks) {
                    owner.pendingCallbacks.remove(locationKey);
                }
            }

            owner.geoCache.put(locationKey, address);
            if (countryCode != null) {
                owner.countryCodeCache.put(locationKey, countryCode);
            }

        } else {
            // Fall back to the server-side lookup
            LocationLookupTask task = new LocationLookupTask(owner);
            // The server lookup also takes longitude first, matching its own parameter order.
            task.execute(longitude, latitude);
        }
    }

}
