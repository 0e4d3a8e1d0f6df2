/*
 * Connection categories returned by NetworkTypeUtil.currentNetworkType.
 */
package im.civo.client.util;

public enum NetworkType {
	GSM, CDMA, WIFI, UNAVAILABLE;
}
