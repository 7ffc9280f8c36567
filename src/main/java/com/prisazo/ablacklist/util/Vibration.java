/*
 * Static helpers that play fixed vibration patterns through the Vibrator service of the
 * application instance. The Context parameters are not used; every call reads the application
 * singleton instead.
 */
package com.prisazo.ablacklist.util;

import android.content.Context;
import android.os.Vibrator;

import com.prisazo.ablacklist.ui.ABlackListApplication;

public class Vibration {

	public static void NotificationBar() {
		Vibrator v = (Vibrator)ABlackListApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrator patterns alternate off and on times in milliseconds, starting with a delay:
		// wait 200, buzz 200, wait 200, buzz 200. The -1 plays it once without repeating.
		long[] pattern = { 200, 200, 200, 200 };
		v.vibrate(pattern, -1);								
	}
	
	public static void Check(Context ctx) {
		Vibrator v = (Vibrator)ABlackListApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// A single short tap: wait 50 ms, buzz 50 ms, played once.
		long[] pattern = { 50, 50 };
		v.vibrate(pattern, -1);								
	}
	
	public static void Button(Context ctx) {
		// Button and Dialog feedback both reuse the Check pattern.
		Check(ctx);
	}
	
	public static void Dialog(Context ctx) {
		Check(ctx);
	}
}
