/*
 * Fetches a display address for a longitude/latitude pair from the server, using the stored user
 * token, when GeocodeTask has failed. A non-empty reply reaches only onLocation of the waiting
 * callbacks and is cached in geoCache under the same three-decimal key. A null or empty reply
 * changes nothing and leaves any pending entry in place.
 */
package im.civo.client.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

/**
 * Asks the server to translate a lat/long into a display address (not the
 * same thing as a postal address).
 */
class LocationLookupTask extends AsyncTask<Double, Void, String> {

    final GeoAddressCache owner;

    double longitude;
    double latitude;

    LocationLookupTask(GeoAddressCache geoAddressCache) {
        owner = geoAddressCache;
    }

    @Override
    protected String doInBackground(Double... coords) {
        return fetchAddress(coords);
    }

    protected String fetchAddress(Double... coords) {

        RemoteHelper remote = RemoteHelper.getInstance();
        longitude = coords[0];
        latitude = coords[1];

        String address = null;
        try {
            String token = UserPrefs.getInstance().getToken();
            // Any exception is logged and yields null, which onFetched ignores.
            address = remote.requestLocation(token, longitude, latitude);
        } catch (Exception e) {
            Log.w(GeoAddressCache.TAG, "error", e);
        }
        return address;
    }

    @Override
    protected void onPostExecute(String result) {
        onFetched(result);
    }

    protected void onFetched(String address) {
        if (address != null && address.length() > 0) {
            // Dispatch results to pendingCallbacks listeners

            String locationKey = String.format("%1$.3f%2$.3f", longitude, latitude);
            if (owner.pendingCallbacks.containsKey(locationKey)) {

                List<GeoCallback> callbacks = (List<GeoCallback>) owner.pendingCallbacks.get(locationKey);
                // Only onLocation is called on this path, because no country or city is parsed
                // here, so onAddress gets nothing.
                for (GeoCallback c : callbacks) {
                    c.onLocation(longitude, latitude, address);
                }

                synchronized (owner.pendingCallbacks) {
                    owner.pendingCallbacks.remove(locationKey);
                }
            }

            owner.geoCache.put(locationKey, address);
        }
    }

}
