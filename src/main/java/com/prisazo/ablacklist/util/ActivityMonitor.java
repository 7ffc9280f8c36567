package com.prisazo.ablacklist.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

public class ActivityMonitor {

	/**
	 * Asked from a screen's onStop: true when no screen of this app is in front any more (home,
	 * another app, screen off). Moving between the app's own screens keeps its process in the
	 * foreground, because the next screen is already resumed when the previous one stops.
	 */
	public static boolean wentToBackground(Context context) {
		RunningAppProcessInfo appProcess = new RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(appProcess);
		return appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
