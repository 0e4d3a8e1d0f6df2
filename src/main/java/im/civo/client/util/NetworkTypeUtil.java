/*
 * Classifies the current connection from ConnectivityManager and TelephonyManager state, and
 * prefers Wi-Fi over mobile data.
 */
package im.civo.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import im.civo.client.ApplicationCivo;

public class NetworkTypeUtil {
	public static NetworkType currentNetworkType() {
		ConnectivityManager connectMgr = (ConnectivityManager) ApplicationCivo
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager telephony = (TelephonyManager) ApplicationCivo
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		// getNetworkInfo returns null for network types the device lacks
		NetworkInfo mobileInfo = connectMgr.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();

		NetworkInfo wifiInfo = connectMgr.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		// A Wi-Fi network that is still connecting already counts as WIFI; a null state compares
		// unequal, so a device without Wi-Fi falls through to the mobile check.
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			return NetworkType.WIFI;
		} else if (mobile != null && telephony != null
				&& (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)) {
			// Only GPRS and EDGE map to GSM; every other mobile subtype, including 3G and LTE
			// ones, is reported as CDMA.
			if (telephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
					|| telephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
				return NetworkType.GSM;
			} else {
				return NetworkType.CDMA;
			}
		} else {
			return NetworkType.UNAVAILABLE;
		}
	}
}
