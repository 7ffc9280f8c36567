/*
 * Wraps an earlier uncaught-exception handler. It sets a crash flag in the app's preferences when
 * the application instance exists, then passes the exception on so normal crash handling still
 * runs.
 */
package com.prisazo.ablacklist.util;

import com.prisazo.ablacklist.ui.ABlackListApplication;

public class UExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
		
	public UExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		defaultExceptionHandler = uncaughtExceptionHandler;
	}
	
	public void uncaughtException(Thread thread, Throwable ex) {
		ABlackListApplication app = ABlackListApplication.getInstance();
		if(app != null) {
			app.GetPreference().setAppCrashed();
		}
		// The handler given to the constructor must be non-null, or this delegation throws.
		defaultExceptionHandler.uncaughtException(thread, ex);
	}
}
