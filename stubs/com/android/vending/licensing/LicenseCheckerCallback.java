/*
 * Stand-in for the Android Market licensing library (LVL, package com.android.vending.licensing):
 * the callback through which a licence check answers, with the members that the app implements.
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

	/** Reasons the check could not be made; the refusing stand-in never gives one. */
	public enum ApplicationErrorCode {
	}
}
