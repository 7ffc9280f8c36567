package com.prisazo.ablacklist.ui;

import com.prisazo.ablacklist.TestHost;

/**
 * Robolectric runs this in place of the app's Application: each test starts as a new process
 * would, before the app's own onCreate.
 */
public class TestABlackListApplication extends ABlackListApplication {

	@Override
	public void onCreate() {
		try {
			TestHost.fresh();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}
