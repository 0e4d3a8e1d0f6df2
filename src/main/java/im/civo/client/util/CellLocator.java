package im.civo.client.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import im.civo.client.ApplicationCivo;

/**
 * The location the network provider takes from cell towers and Wi-Fi.
 */
public class CellLocator {

	/** The network provider's last fix, or null. Throws SecurityException without a location permission. */
	public static Location getCellLocation() {
		LocationManager manager = (LocationManager) ApplicationCivo.getContext().getSystemService(Context.LOCATION_SERVICE);
		return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
