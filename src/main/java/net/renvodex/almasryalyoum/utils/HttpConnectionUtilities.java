/*
 * Reports whether the device has a connected active network. With no active network,
 * getActiveNetworkInfo returns null, which counts as offline.
 */
package net.renvodex.almasryalyoum.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpConnectionUtilities {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnectionExists(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
