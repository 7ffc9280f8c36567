/*
 * Stand-in for the Android Market licensing library (LVL, package com.android.vending.licensing):
 * the checker that asks the licence server. The server it stands for refuses every request, so
 * every check answers dontAllow. There is no key and no way to make a check pass.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	/**
	 * Answers are delivered on the main thread, as the library delivers them from its handler and
	 * not on the thread that asked.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context) {
	}

	/**
	 * Asks the server for this app's licence; the server refuses, so the callback gets dontAllow.
	 */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}

	/**
	 * Drops answers not yet delivered: after this the callback hears nothing more.
	 */
	public synchronized void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
