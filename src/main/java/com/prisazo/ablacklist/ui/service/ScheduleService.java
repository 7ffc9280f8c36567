package com.prisazo.ablacklist.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prisazo.ablacklist.business.Schedule;
import com.prisazo.ablacklist.ui.ABlackListApplication;

/**
 * Keeps the schedule set: while this service runs, Schedule's timer turns the blocking on and
 * off at the scheduled times.
 */
public class ScheduleService extends Service {

	/** True while the service runs; Schedule.Init sets nothing otherwise. */
	public static boolean RUNNING = false;

	/**
	 * Starts the service (which sets the schedule) or stops it (which releases the timer). It is
	 * started only while the schedule is enabled: the application asks for it on every start.
	 */
	public static void SetServiceState(boolean run) {
		ABlackListApplication app = ABlackListApplication.getInstance();
		Intent i = new Intent(app, ScheduleService.class);
		if (run && app.GetPreference().isEnableScheduleChk())
			app.startService(i);
		else
			app.stopService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RUNNING = true;
		Schedule.GetInstance().Refresh();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RUNNING = false;
		Schedule.GetInstance().Release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
