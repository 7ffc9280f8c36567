package com.prisazo.ablacklist.util;

import com.prisazo.ablacklist.db.LogDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;

/**
 * Debug log of the app: each entry goes to the log table through LogDB.
 */
public class ABLLog {

	private static final String TAG = ABLLog.class.getSimpleName();
	private static ABLLog _log = null;
	private LogDB logDB;

	public static ABLLog GetInstance() {
		if (_log == null) {
			_log = new ABLLog();
		}
		return _log;
	}

	private ABLLog() {
		logDB = new LogDB(ABlackListApplication.getInstance());
	}

	public void Debug(String text) {
		logDB.insertLog(TAG, text);
	}
}
