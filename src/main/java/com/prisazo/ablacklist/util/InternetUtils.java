/*
 * Answers whether the device has a connected network by asking the system connectivity service for
 * its active network.
 */
package com.prisazo.ablacklist.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which reads as unavailable rather than throwing.
		return netInfo != null && netInfo.isConnected();
	}
}
