/*
 * Result holder filled by DistanceUtil.computeDistance; a fresh instance means zero metres with
 * the "m" unit and a zero hour offset. The padded getters return zero-filled strings, such as
 * "00042" for 42 and "03" for 3.
 */
package im.civo.client.geo;

import android.annotation.SuppressLint;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;

@SuppressLint("DefaultLocale")
public class DistanceInfo {
    int distance = 0;
    String unitLabel = ApplicationCivo.getContext().getResources().getString(R.string.m);
    String unit = "m";

    int hourOffset = 0;

    DistanceInfo() {
    }

    public int getDistance() {
        return distance;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public String getUnit() {
        return unit;
    }

    public String getPaddedDistance() {
        return String.format("%05d", distance);
    }

    public String getPaddedHourOffset() {
        return String.format("%02d", hourOffset);
    }
}
