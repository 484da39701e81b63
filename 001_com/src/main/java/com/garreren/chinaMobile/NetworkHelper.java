/*
 * Reads the active network from ConnectivityManager and returns the mobile APN name in lower case.
 */
package com.garreren.chinaMobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NetworkHelper {

	/**
	 * The active mobile network's APN in lower case, "" on Wi-Fi or offline.
	 */
	public static String getApnName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Each of the three conditions gives "", so callers never get null; a Wi-Fi network is
		// rejected even when it has extra info.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
			return "";
		}
		// Locale.ROOT keeps the result independent of the device language: "CMWAP" always becomes
		// "cmwap".
		return info.getExtraInfo().toLowerCase(Locale.ROOT);
	}
}
