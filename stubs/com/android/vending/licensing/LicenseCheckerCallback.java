/*
 * Stand-in for the Android Market licensing library (LVL, package com.android.vending.licensing):
 * the callback through which a licence check answers. Same members as the library's interface.
 */
package com.android.vending.licensing;

/**
 * Answer of a licence check: allow, dontAllow, or applicationError when the check itself could
 * not be made.
 */
public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	/** Reasons the check could not be made. */
	public enum ApplicationErrorCode {
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION
	}
}
