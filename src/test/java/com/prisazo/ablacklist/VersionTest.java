/*
 * Runs Robolectric tests of the app's version check and its release notes.
 * LastEvents.loadLastVersionBkg asks the local version server and stores a newer version in the
 * Preference. The settings entry pKeyCheckVersion and the main screen's resume countdown then show
 * that version in a VersionDialog. The helpers tap a settings row and return the latest dialog,
 * read a dialog's text and visibility, and run one forced check with a chosen answer. Each test
 * starts with TestHost.device() and calls TestHost.settle() after each action before reading
 * results.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prisazo.ablacklist.business.AppInfo;
import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.MainScreenAct;
import com.prisazo.ablacklist.ui.activity.MainSettingsPrefAct;
import com.prisazo.ablacklist.util.ReleaseDialog;
import com.prisazo.ablacklist.util.VersionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import service.VersionServer;

/** Version check (settings and the main screen's countdown) against the version service stand-in, and the release notes. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

	/**
	 * Goes through the application instance on each call, so it reads what the app under test has
	 * just stored rather than a copy.
	 */
	private static Preference pref() {
		return ABlackListApplication.getInstance().GetPreference();
	}

	/** Clicks a settings entry as the user taps its row. */
	private static Dialog tap(PreferenceActivity a, String key) throws Exception {
		ListView lv = a.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are matched by identity with findPreference(key), so the click lands on the row
			// that holds that very Preference object; the click passes a null view and uses the
			// position as both position and id.
			if (lv.getAdapter().getItem(i) == a.findPreference(key)) {
				lv.performItemClick(null, i, i);
				TestHost.settle();
				// Returns whichever dialog was shown last, so if the tap opened none this is an
				// earlier dialog, which is why callers check its type.
				return ShadowDialog.getLatestDialog();
			}
		}
		// Fails with the key as its message when no row of the list holds that preference.
		throw new AssertionError(key);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Checks only the view's own flag, so a visible view inside a hidden parent still counts as
	 * shown.
	 */
	private static boolean shown(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void checkVersionFromSettings() throws Exception {
		TestHost.device();
		VersionServer server = new VersionServer("2.6.0");
		try {
			// the check asks the service on the third run of its countdown
			for (int i = 0; i < 3; i++)
				LastEvents.GetInstance().loadLastVersionBkg();
		} finally {
			// Stopping in finally frees the server's port even when a call throws, so a later test
			// can start its own server.
			server.stop();
		}
		TestHost.settle();
		// After the third run, the served 2.6.0 is stored because it is newer than the current
		// 2.5.0 asserted below.
		assertEquals("2.6.0", pref().getGoogleAppVersion());

		MainSettingsPrefAct a = Robolectric.buildActivity(MainSettingsPrefAct.class).setup().get();
		TestHost.settle();
		Dialog d = tap(a, "pKeyCheckVersion");
		System.out.println(text(d, R.id.tvCurrentVersion) + " / " + text(d, R.id.tvNewVersion));
		assertTrue(d instanceof VersionDialog);
		assertEquals(a.getText(R.string.txtCurrentVersionDlg) + ": 2.5.0", text(d, R.id.tvCurrentVersion));
		assertEquals(a.getText(R.string.txtThereNewVersion) + ": 2.6.0", text(d, R.id.tvNewVersion));
		assertTrue(shown(d, R.id.lnNewVersion) && shown(d, R.id.tvNewVersion));
		// Opened from settings, the dialog hides its countdown row lnShowTime, unlike the main
		// screen's dialog, which shows it.
		assertFalse(shown(d, R.id.lnShowTime));

		d.findViewById(R.id.btn_updt).performClick();
		TestHost.settle();
		Intent store = shadowOf(a).getNextStartedActivity();
		// With a network present, the update button opens the store page for the app's package id.
		assertEquals("market://details?id=com.prisazo.ablacklist", store.getDataString());
		// Its box for the news of each version, as the release notes have it
		CheckBox news = (CheckBox) d.findViewById(R.id.chkShowNewEvents);
		assertTrue(news.isChecked());
		news.performClick();
		// Unticking the box clears the preference at once, before the dialog is closed.
		assertFalse(pref().isShowReleaseDialog());
		d.findViewById(R.id.btn_close).performClick();
		assertFalse(d.isShowing());
	}

	/** Asks the service once (its countdown run out) with the given answer, or with no server when null. */
	private static void check(String served) throws Exception {
		VersionServer server = served == null ? null : new VersionServer(served);
		try {
			// Zeroing the counter makes this single call fetch at once instead of first counting
			// down.
			pref().setCheckVersionTimes(0);
			LastEvents.GetInstance().loadLastVersionBkg();
			TestHost.settle();
		} finally {
			if (server != null)
				server.stop();
		}
	}

	@Test
	public void onlyAHigherVersionIsKeptAndShown() throws Exception {
		TestHost.device();
		MainSettingsPrefAct a = Robolectric.buildActivity(MainSettingsPrefAct.class).setup().get();
		TestHost.settle();
		check("2.5.0");
		check("2.4.9");
		// 2.5.0 equals the current version and 2.4.9 is lower, so neither is kept and the stored
		// version stays null.
		assertNull(pref().getGoogleAppVersion());
		Dialog d = tap(a, "pKeyCheckVersion");
		assertFalse(shown(d, R.id.lnNewVersion) || shown(d, R.id.tvNewVersion) || shown(d, R.id.tvDownload));

		check("2.10.0");
		assertEquals("2.10.0", pref().getGoogleAppVersion());
		// After a fetch the countdown counter reads 4, so the next fetch only comes after further
		// runs.
		assertEquals(4, pref().getCheckVersionTimes());
		// With no server the fetch fails, and the stored 2.10.0 is kept rather than cleared.
		check(null);
		assertEquals("2.10.0", pref().getGoogleAppVersion());
		d = tap(a, "pKeyCheckVersion");
		assertTrue(shown(d, R.id.lnNewVersion));

		// offline: no check is made, and the update button asks for the internet instead of opening the store
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		check("2.11.0");
		assertEquals("2.10.0", pref().getGoogleAppVersion());
		// The counter stays at the 0 that check() set, which shows that no fetch counted down or
		// ran while offline.
		assertEquals(0, pref().getCheckVersionTimes());
		d.findViewById(R.id.btn_updt).performClick();
		TestHost.settle();
		assertEquals(a.getText(R.string.txtNeedInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The store was not opened, so no started activity is pending.
		assertNull(shadowOf(a).getNextStartedActivity());

		// versions compare part by part, missing parts count as 0
		assertEquals(3, AppInfo.compareVersion("2.5.0.1"));
		assertEquals(0, AppInfo.compareVersion("2.5"));
		assertEquals(-1, AppInfo.compareVersion("2.6-beta"));
	}

	@Test
	public void mainScreenCountsDownToTheNewVersionDialog() throws Exception {
		TestHost.device();
		VersionServer server = new VersionServer("2.6.0");
		// Starts at 1 for the resume done by setup(); the cap of 20 ends the loop if the dialog
		// never shows, and the count check below then fails.
		int resumes = 1;
		try {
			ActivityController<MainScreenAct> c = Robolectric.buildActivity(MainScreenAct.class).setup();
			TestHost.settle();
			while (!(ShadowDialog.getLatestDialog() instanceof VersionDialog) && resumes < 20) {
				c.pause().resume();
				TestHost.settle();
				resumes++;
			}
		} finally {
			server.stop();
		}
		// 1: release notes; 2-4: the check counts down and then fetches; 5-7: the dialog counts down
		assertEquals(7, resumes);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getText(R.string.txtThereNewVersion) + ": 2.6.0", text(d, R.id.tvNewVersion));
		assertTrue(d.isShowing() && shown(d, R.id.lnShowTime));
		// it closes itself when its 20-second countdown has run out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertFalse(d.isShowing());
	}

	@Test
	public void releaseNotesOnceOnDemandAndAsTicked() throws Exception {
		TestHost.device();
		ActivityController<MainScreenAct> c = Robolectric.buildActivity(MainScreenAct.class).setup();
		TestHost.settle();
		Dialog first = ShadowDialog.getLatestDialog();
		// On first launch, the main screen shows the release notes on its own.
		assertTrue(first instanceof ReleaseDialog && first.isShowing());
		first.findViewById(R.id.btn_close).performClick();
		c.pause().resume();
		TestHost.settle();
		// After the notes are closed, a resume opens no new dialog, so the latest is still the
		// first.
		assertSame(first, ShadowDialog.getLatestDialog());

		MainSettingsPrefAct a = Robolectric.buildActivity(MainSettingsPrefAct.class).setup().get();
		TestHost.settle();
		Dialog d = tap(a, "pKeyRelease");
		// When opened on demand, the notes come in a new dialog without the countdown row.
		assertTrue(d instanceof ReleaseDialog && d != first && !shown(d, R.id.lnShowTime));
		CheckBox again = (CheckBox) d.findViewById(R.id.chkShowNewEvents);
		assertTrue(again.isChecked());
		again.performClick();
		d.findViewById(R.id.btn_close).performClick();

		// new notes after an update are not shown while the box is unticked, and shown once it is ticked again
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("lastReleaseText", "older notes").commit();
		c.pause().resume();
		TestHost.settle();
		// With the box unticked, the resume shows nothing new.
		assertSame(d, ShadowDialog.getLatestDialog());
		d = tap(a, "pKeyRelease");
		again = (CheckBox) d.findViewById(R.id.chkShowNewEvents);
		assertFalse(again.isChecked());
		again.performClick();
		c.pause().resume();
		TestHost.settle();
		// Once the box is ticked again, the next resume shows the new notes in a fresh dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReleaseDialog && ShadowDialog.getLatestDialog() != d);
	}
}
