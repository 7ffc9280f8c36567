package com.prisazo.ablacklist.util;

import android.app.Activity;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;

/**
 * Licence check of the app. The answer arrives later on the callback (allow, dontAllow or
 * applicationError); Destroy must be called when the asking activity goes away.
 */
public class CheckAppLicense {

	private LicenseChecker mChecker;

	public CheckAppLicense(Activity activity) {
		mChecker = new LicenseChecker(activity);
	}

	public void VerifyLicense(LicenseCheckerCallback callback) {
		mChecker.checkAccess(callback);
	}

	public void Destroy() {
		mChecker.onDestroy();
	}
}
