package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.collections.Scheduled;
import com.prisazo.ablacklist.db.KeyValueConfig;
import com.prisazo.ablacklist.db.ScheduleDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.MainScreenAct;
import com.prisazo.ablacklist.ui.activity.MainSettingsPrefAct;
import com.prisazo.ablacklist.ui.activity.ScheduleAct;
import com.prisazo.ablacklist.ui.service.ScheduleService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The schedule: weekdays and a window chosen on ScheduleAct turn blocking on inside the window on a
 * chosen day and off outside it. The host's clock cannot be set, so the local clock is moved
 * through the default time zone (what the app reads through Calendar), as a clock change would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private final TimeZone zone = TimeZone.getDefault();
	private int offset;

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sets the local clock to hour:00 (plus the host's seconds) and returns the weekday, Monday 0. */
	private int localHour(int hour) {
		long utcMin = System.currentTimeMillis() / 60000 % 1440;
		offset = (int) ((hour * 60 - utcMin + 2160) % 1440 - 720);
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/** Moves the local clock by some hours and tells the app, as the system does after a clock change. */
	private void moveClock(int hours) throws Exception {
		offset += hours * 60;
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		TestHost.settle();
	}

	/** Moves the local clock to a second before the hour that is some hours on, tells the app, and waits for its timer. */
	private void justBefore(int hours) throws Exception {
		offset += hours * 60;
		long ms = (System.currentTimeMillis() + offset * 60000L) % 3600000;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000L - ms - 1000), "test"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		TestHost.settle();
		Thread.sleep(2500);
	}

	/** Chooses the weekdays (Monday 0) and the window on ScheduleAct, enables the schedule and leaves the screen. */
	private static void schedule(int fromHour, int toHour, int... days) throws Exception {
		ActivityController<ScheduleAct> c = Robolectric.buildActivity(ScheduleAct.class).setup();
		ScheduleAct a = c.get();
		TestHost.settle();
		a.findViewById(R.id.lnRepeatWkDays).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int day : days)
			shadowOf(dialog).clickOnItem(day);
		dialog.cancel();
		TestHost.settle();
		pickTime(a, R.id.lnInitialTime, fromHour, 0);
		pickTime(a, R.id.lnFinalTime, toHour, 0);
		a.findViewById(R.id.chkEnableList).performClick();
		TestHost.settle();
		c.pause().stop().destroy();
		TestHost.settle();
	}

	private static void pickTime(ScheduleAct a, int row, int hour, int minute) throws Exception {
		a.findViewById(row).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle();
	}

	@Test
	public void scheduleTurnsBlockingOnInsideItsWindowOnly() throws Exception {
		TestHost.device();
		Application app = RuntimeEnvironment.getApplication();
		Preference pref = ABlackListApplication.getInstance().GetPreference();
		pref.setEnableAblacklist(false);
		int today = localHour(12);

		schedule(10, 14, (today + 3) % 7, today);
		assertTrue(ScheduleService.RUNNING);

		int[] d = { today, (today + 3) % 7 };
		Arrays.sort(d);
		KeyValueConfig kv = new KeyValueConfig(app);
		assertEquals(d[0] + ";" + d[1], kv.getValue(3));
		assertEquals("36000000;50400000", kv.getValue(4));
		Scheduled s = new ScheduleDB(app).selectSchedules().get(0);
		assertEquals(36000000L, s.getInitialTime());
		assertEquals(50400000L, s.getFinalTime());
		assertTrue("12:00 is inside 10:00-14:00 on a chosen day", pref.isABLActive());

		TextView status = Robolectric.buildActivity(MainScreenAct.class).setup().get().findViewById(R.id.tvScheduleStatus);
		assertTrue(status.getText().toString(), status.getText().toString().startsWith(app.getString(R.string.textScheduleAbb))
				&& status.getText().toString().matches(".*10:00( AM)?-(14|02):00( PM)?"));
		PreferenceActivity settings = Robolectric.buildActivity(MainSettingsPrefAct.class).setup().get();
		assertEquals(app.getText(R.string.textScheduleWorking), settings.findPreference("pKeySchedule").getTitle());

		moveClock(6);
		assertFalse("18:00 is outside the window", pref.isABLActive());
		moveClock(-8);
		assertTrue("10:00 is inside again", pref.isABLActive());
	}

	@Test
	public void overnightWindowCountsOnTheDayItBegan() throws Exception {
		TestHost.device();
		Preference pref = ABlackListApplication.getInstance().GetPreference();
		schedule(22, 6, localHour(21));
		assertEquals(108000000L, new ScheduleDB(RuntimeEnvironment.getApplication()).selectSchedules().get(0).getFinalTime());
		assertFalse("21:00 is before the window", pref.isABLActive());
		justBefore(1);
		assertTrue("its start timer turns blocking on at 22:00", pref.isABLActive());
		moveClock(2);
		assertTrue("a date change at 00:00 the next day keeps it on", pref.isABLActive());
		justBefore(6);
		assertFalse("its end timer turns blocking off at 06:00, a day that is not chosen", pref.isABLActive());
	}

	@Test
	public void scheduleRules() throws Exception {
		TestHost.device();
		Application app = RuntimeEnvironment.getApplication();
		Preference pref = ABlackListApplication.getInstance().GetPreference();
		int today = localHour(12);
		// A window on another weekday only: inside its hours today blocking is turned off.
		new ScheduleDB(app).insertSchedules(Arrays.asList(new Scheduled(0L, 36000000L, 50400000L, (today + 1) % 7)));
		KeyValueConfig kv = new KeyValueConfig(app);
		kv.setKeyValue(3, String.valueOf((today + 1) % 7));
		kv.setKeyValue(4, "36000000;50400000");
		ScheduleService.SetServiceState(true);
		TestHost.settle();
		assertFalse("not started while the schedule is disabled", ScheduleService.RUNNING);
		pref.setEnableScheduleChk(true);
		ScheduleService.SetServiceState(true);
		TestHost.settle();
		assertTrue(ScheduleService.RUNNING);
		assertFalse(pref.isABLActive());

		// Unticking the schedule on its screen stops the service; clock changes then leave blocking alone.
		ActivityController<ScheduleAct> c = Robolectric.buildActivity(ScheduleAct.class).setup();
		c.get().findViewById(R.id.chkEnableList).performClick();
		TestHost.settle();
		c.pause().stop().destroy();
		TestHost.settle();
		assertFalse(ScheduleService.RUNNING);
		pref.setEnableAblacklist(true);
		moveClock(-10);
		assertTrue(pref.isABLActive());
		TextView status = Robolectric.buildActivity(MainScreenAct.class).setup().get().findViewById(R.id.tvScheduleStatus);
		assertEquals(app.getText(R.string.textScheduleInactive), status.getText().toString());
	}
}
