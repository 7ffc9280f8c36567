/*
 * Drives MainSettingsPrefAct and PasswordAct under Robolectric and checks the outcome through
 * ABlackListApplication's password and authenticated state. open taps the settings entry and
 * builds PasswordAct from the intent that tap recorded, because Robolectric records started
 * intents instead of launching them. fill types into the fields and presses OK. inFront sets the
 * process importance that ActivityManager reports, so a screen stop can happen with the app in
 * front or in the background. Both tests call TestHost.device() first and share the application
 * singleton, so each one sets the password state it needs.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.MainSettingsPrefAct;
import com.prisazo.ablacklist.ui.activity.PasswordAct;
import com.prisazo.ablacklist.ui.activity.SplashAct;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Password: create, change, remove from the settings; asked again after the app went to the background. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private static ABlackListApplication app() {
		return ABlackListApplication.getInstance();
	}

	/** Opens the password screen that the settings entry starts. */
	private static PasswordAct open(MainSettingsPrefAct settings) throws Exception {
		SettingsTest.tap(settings, "pKeyPassword");
		return Robolectric.buildActivity(PasswordAct.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** Types into the fields shown (null leaves one alone) and presses OK. */
	private static void fill(PasswordAct p, String current, String typed, String retyped) throws Exception {
		// On the create screen the current-password row is hidden, so null leaves that field
		// untouched.
		if (current != null)
			((EditText) p.findViewById(R.id.edCurrentPassword)).setText(current);
		((EditText) p.findViewById(R.id.edNewPassword)).setText(typed);
		((EditText) p.findViewById(R.id.edRetypePassword)).setText(retyped);
		p.findViewById(R.id.btnOkPWD).performClick();
		TestHost.settle();
	}

	private static String title(PasswordAct p) {
		return ((TextView) p.findViewById(R.id.tvSetTheAccessPWD)).getText().toString();
	}

	/** What the phone tells the app about its process: in front or not. */
	private static void inFront(boolean front) {
		RunningAppProcessInfo p = new RunningAppProcessInfo();
		p.pid = Process.myPid();
		// IMPORTANCE_CACHED marks a background process, and IMPORTANCE_FOREGROUND marks one in
		// front.
		p.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		// The list holds only this process, identified by its pid.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void createChangeAndRemove() throws Exception {
		TestHost.device();
		MainSettingsPrefAct settings = Robolectric.buildActivity(MainSettingsPrefAct.class).setup().get();
		TestHost.settle();

		PasswordAct p = open(settings);
		// With no password set, the screen is in create mode and hides the current-password row.
		assertEquals(p.getString(R.string.textCreatePassword), title(p));
		assertEquals(View.GONE, p.findViewById(R.id.lnCurrentPassword).getVisibility());
		// A retype that differs keeps the screen open and stores nothing.
		fill(p, null, "1234", "1243");
		assertFalse(p.isFinishing());
		assertNull(app().getPassword());
		fill(p, null, "1234", "1234");
		assertTrue(p.isFinishing());
		assertEquals("1234", app().getPassword());

		p = open(settings);
		assertEquals(p.getString(R.string.textChangePassword), title(p));
		// In change mode a wrong current password is refused, and so is a right one with a
		// mismatched retype; the stored password stays 1234 until all three fields agree.
		fill(p, "4321", "5678", "5678");
		assertFalse(p.isFinishing());
		fill(p, "1234", "5678", "5687");
		assertFalse(p.isFinishing());
		assertEquals("1234", app().getPassword());
		fill(p, "1234", "5678", "5678");
		assertTrue(p.isFinishing());
		assertEquals("5678", app().getPassword());

		p = open(settings);
		// The right current password with both new fields empty removes the password and clears
		// the authenticated flag.
		fill(p, "5678", "", "");
		assertTrue(p.isFinishing());
		assertNull(app().getPassword());
		assertFalse(app().isAuthenticated());
	}

	@Test
	public void askedAgainAfterTheBackground() throws Exception {
		TestHost.device();
		app().setPassword("1234");
		app().setAuthenticated(true);
		// The airplane flag is set so the test can see the stop clear it.
		app().GetPreference().setWentToAirplaneMode(true);
		ActivityController<MainSettingsPrefAct> c = Robolectric.buildActivity(MainSettingsPrefAct.class).setup();
		TestHost.settle();
		// While the user is authenticated, setting up the screen starts no other activity.
		assertNull(shadowOf(c.get()).getNextStartedActivity());

		// Home: the screen stops while the app is no longer in front; it syncs.
		inFront(false);
		c.pause().stop();
		TestHost.settle();
		// With the process cached, the stop clears authentication and the airplane flag and hides
		// the screen's content.
		assertFalse(app().isAuthenticated());
		assertFalse(app().GetPreference().wentToAirplaneMode());
		View content = c.get().findViewById(R.id.lnMainAreaAct);
		assertEquals(View.INVISIBLE, content.getVisibility());

		// Back to the app: the screen sends the user to the password check.
		inFront(true);
		// restart then resume brings the screen back with the process in front; because the user
		// is unauthenticated, it starts SplashAct and sets the static MUST_VALIDATE flag.
		c.restart().resume();
		TestHost.settle();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SplashAct.class.getName(), next.getComponent().getClassName());
		assertTrue(PasswordAct.MUST_VALIDATE);

		// Past SplashAct's licence check it opens the check itself (type 102): a wrong password does not let in.
		PasswordAct p = Robolectric.buildActivity(PasswordAct.class, new Intent().putExtra("type", 102)).setup().get();
		assertEquals(p.getString(R.string.textValidatePassword), title(p));
		EditText current = (EditText) p.findViewById(R.id.edCurrentPassword);
		// No OK is pressed: the check runs on the typed text, so the wrong value leaves the screen
		// open and the right one finishes it and authenticates.
		current.setText("4321");
		assertFalse(p.isFinishing());
		assertFalse(app().isAuthenticated());
		current.setText("1234");
		assertTrue(p.isFinishing());
		assertTrue(app().isAuthenticated());
		// A pause and resume of the now-authenticated settings screen shows its content again.
		c.pause().resume();
		assertEquals(View.VISIBLE, content.getVisibility());
	}
}
