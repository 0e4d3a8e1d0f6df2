/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (a device service, not rebuilt here):
 * it reports the services as installed and available, so the app takes its Google map path.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** Non-null: the services are installed. */
	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Google Play services stand-in: no third-party licences.";
	}

	/** 0 is ConnectionResult.SUCCESS. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
