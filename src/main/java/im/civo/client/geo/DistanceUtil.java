/*
 * Measures how far a coordinate is from ApplicationCivo.lastLocation and packs the result into a
 * DistanceInfo. computeDistance returns the default zero-metre info when there is no last
 * location, or when either point is 0,0 as judged by isValidCoordinate.
 */
package im.civo.client.geo;

import android.location.Location;
import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;

public class DistanceUtil {

    /**
     * Returns false only at 0,0 ("no coordinate"): when both values are within 0.0000001 of 0.
     */
    public static boolean isValidCoordinate(double lat, double lng) {
        if (Math.abs(lat) < 0.0000001 && Math.abs(lng) < 0.0000001) {
            return false;
        }
        return true;
    }

    public static DistanceInfo computeDistance(double lat, double lng) {

        DistanceInfo distInfo = new DistanceInfo();

        if(ApplicationCivo.lastLocation == null) {
            Log.e("LocationUtil getDistance", "application is null");
            return distInfo;
        }

        double lat1 = ApplicationCivo.lastLocation.getLatitude();
        double lng1 = ApplicationCivo.lastLocation.getLongitude();

        Log.e("LocationUtil getDistance", lat + " " + lng + " " + lat1 + " " + lng1);

        if(isValidCoordinate(lat, lng) && isValidCoordinate(lat1, lng1)) {
            float[] results = new float[1];
            Location.distanceBetween(lat, lng, lat1, lng1, results);

            // Metres are truncated to an int. Above 1000 the value switches to whole kilometres by
            // integer division, so 1999 m becomes 1 Km, while exactly 1000 stays 1000 m.
            int dist = (int)results[0], distInUnit = (int)results[0];
            String unitLabel = ApplicationCivo.getContext().getResources().getString(R.string.m);
            String unit = "m";
            if(dist > 1000) {
                unitLabel = ApplicationCivo.getContext().getResources().getString(R.string.Km);
                unit = "Km";
                distInUnit = dist / 1000;
            }

            // rough time zone difference: 15 degrees of longitude per hour, the short way round,
            // so 179 and -179 are 2 degrees apart
            double gap = Math.abs(lng - ApplicationCivo.lastLocation.getLongitude()) % 360;
            // For example, longitudes 170 and 10 give a gap of 160; min(160, 200) / 15 is 10.67,
            // which rounds to 11 hours. Longitudes 179 and -179 give a gap of 358, a minimum of 2
            // and so 0 hours.
            int hourOffset = (int)Math.round(Math.min(gap, 360 - gap) / 15.0);

            distInfo.distance = distInUnit;
            distInfo.unitLabel = unitLabel;
            distInfo.unit = unit;
            distInfo.hourOffset = hourOffset;
        }
        return distInfo;
    }

}
