/*
 * Listener for geocoding results: the display address, and separately its country, city and
 * country code.
 */
package im.civo.client.util;

public interface GeoCallback {

    public void onLocation(double longitude, double latitude, String address);

    public void onAddress(String country, String city, String countryCode, String address);

}
