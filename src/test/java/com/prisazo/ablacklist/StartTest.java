package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prisazo.ablacklist.ui.activity.NotLicensedAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The start: launcher -> SplashAct -> licence check (refused) -> NotLicensedAct's dialog. Prints where it ends. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherEndsOnTheUnlicensedDialog() throws Exception {
		TestHost.device();
		Activity a = TestHost.follow(TestHost.launch());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Screen: " + a.getClass().getSimpleName() + "\nDialog: "
				+ shadowOf(d).getTitle() + "\n  " + shadowOf(d).getMessage() + "\n  ["
				+ d.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
				+ d.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");

		assertEquals(NotLicensedAct.class, a.getClass());
		assertEquals(a.getText(R.string.unlicensed_dialog_title), shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.settle();
		assertTrue(a.isFinishing());
	}
}
