/*
 * Drives the settings screen, the help screen and the app-icon screen under Robolectric. tap finds
 * a preference row by its key in the PreferenceActivity's list adapter and clicks it, so the tests
 * do not depend on row positions. Each test installs the fake phone with TestHost.device(), builds
 * the activity and settles after every action. Dialogs, started activities and stored preferences
 * can then be checked at once. Confirmations are answered on the latest AlertDialog, and aliasOn
 * reads the package manager's state of a launcher alias to tell which icon is active.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisazo.ablacklist.business.Icons;
import com.prisazo.ablacklist.collections.BlockedPhone;
import com.prisazo.ablacklist.collections.Call;
import com.prisazo.ablacklist.collections.CustomRules;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.collections.Scheduled;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.ListsDB;
import com.prisazo.ablacklist.db.ScheduleDB;
import com.prisazo.ablacklist.db.SmsCallog;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.AppIconListAct;
import com.prisazo.ablacklist.ui.activity.BackupAct;
import com.prisazo.ablacklist.ui.activity.HelpAct;
import com.prisazo.ablacklist.ui.activity.MainSettingsPrefAct;
import com.prisazo.ablacklist.ui.activity.PasswordAct;
import com.prisazo.ablacklist.ui.activity.ScheduleAct;
import com.prisazo.ablacklist.util.ReleaseDialog;
import com.prisazo.ablacklist.util.VersionDialog;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings (block action, SMS reply, reset, the entries), help, confirmations and the app icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps the settings row with this key. */
	static void tap(PreferenceActivity a, String key) throws Exception {
		ListView lv = a.getListView();
		ListAdapter ad = lv.getAdapter();
		// The adapter also holds rows that are not a Preference; those are skipped. A key with no
		// matching row fails with an AssertionError that names it.
		for (int i = 0; i < ad.getCount(); i++) {
			Object item = ad.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// No row view is passed, and the position also serves as the id.
				lv.performItemClick(null, i, i);
				TestHost.settle();
				return;
			}
		}
		throw new AssertionError("no entry " + key);
	}

	static MainSettingsPrefAct settings() throws Exception {
		MainSettingsPrefAct a = Robolectric.buildActivity(MainSettingsPrefAct.class).setup().get();
		TestHost.settle();
		return a;
	}

	private static void answer(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestHost.settle();
	}

	private static boolean aliasOn(String alias) {
		PackageManager pm = ABlackListApplication.getInstance().getPackageManager();
		String pkg = ABlackListApplication.getInstance().getPackageName();
		// The alias is a component in the app's ui.activity package. It counts as on only when
		// explicitly set to ENABLED, so a component still in its manifest default state reads as
		// off.
		return pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".ui.activity." + alias))
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	@Test
	public void blockActionAndSmsReply() throws Exception {
		TestHost.device();
		MainSettingsPrefAct a = settings();
		Preference action = a.findPreference("pKeyBLAction");
		Preference airplane = a.findPreference("pkeyForceAirplaneMode");
		// A fresh install shows hang up as the block action, in parentheses after the title.
		assertEquals(a.getString(R.string.textConfigBLAction) + "(" + a.getString(R.string.textConfigBLActionHangUp) + ")",
				action.getTitle().toString());
		assertTrue(airplane.isEnabled());

		// Index i is both the list item tapped and the row of these two arrays: 0 voicemail, 1
		// hang up, 2 silent. An alert of 0 means no warning is expected.
		int[] names = { R.string.textConfigBLActionVoicemail, R.string.textConfigBLActionHangUp, R.string.textConfigBLActionSilent };
		int[] alerts = { R.string.textVoiceMailAlert, 0, R.string.textConfigBLActionSilentAlert };
		for (int i = 0; i < 3; i++) {
			tap(a, "pKeyBLAction");
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(list).clickOnItem(i);
			TestHost.settle();
			assertTrue(action.getTitle().toString().endsWith("(" + a.getString(names[i]) + ")"));
			// The airplane-mode option stays enabled only for hang up.
			assertEquals(i == 1, airplane.isEnabled());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// With no warning, the latest AlertDialog is still the action list itself, checked by
			// identity.
			if (alerts[i] == 0)
				assertTrue(alert == list); // hang up warns only when the response method cannot change
			else
				assertEquals(a.getString(alerts[i]), shadowOf(alert).getMessage().toString());
			// The voicemail flag is set only for choice 0 and the silent flag only for choice 2;
			// hang up sets neither.
			assertEquals(i == 0, ABlackListApplication.getInstance().GetPreference().redirectCallsToVoicemail());
			assertEquals(i == 2, ABlackListApplication.getInstance().GetPreference().putInSilentMode());
		}

		Preference text = a.findPreference("pKeySMSReplyMessage");
		assertFalse(text.isEnabled());
		// The reply text can be edited only while the SMS reply switch is on, and each tap toggles
		// the switch.
		tap(a, "pKeySMSReply");
		assertTrue(text.isEnabled());
		tap(a, "pKeySMSReply");
		assertFalse(text.isEnabled());
	}

	@Test
	public void entriesOpenTheirScreensAndHelpShowsItsText() throws Exception {
		TestHost.device();
		MainSettingsPrefAct a = settings();
		// Each key is paired with the activity its row must start, and the intent is read back
		// from the shadow.
		Object[][] entries = { { "pKeyPassword", PasswordAct.class }, { "pKeySchedule", ScheduleAct.class },
				{ "pKeyBackup", BackupAct.class }, { "pKeyAppIcon", AppIconListAct.class }, { "pKeyHelp", HelpAct.class } };
		// next keeps the last intent, the one for Help, which builds HelpAct below.
		Intent next = null;
		for (Object[] e : entries) {
			tap(a, (String) e[0]);
			next = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
		}
		tap(a, "pKeyCheckVersion");
		// The version and release-notes rows show dialogs rather than starting screens.
		assertTrue(ShadowDialog.getLatestDialog() instanceof VersionDialog);
		tap(a, "pKeyRelease");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReleaseDialog);

		// The last entry was Help: its screen shows the help text.
		Activity help = Robolectric.buildActivity(HelpAct.class, next).setup().get();
		// The help layout is content, then a scrolling container, then the TextView, each reached
		// as child 0.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		// Both sides are compared as plain strings, so any styling in the resource is ignored.
		assertEquals(help.getText(R.string.textHelp).toString(), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void resetOnlyAfterYes() throws Exception {
		TestHost.device();
		MainSettingsPrefAct a = settings();
		ABlackListApplication app = ABlackListApplication.getInstance();
		// A password, a schedule and block-all are set beforehand so the reset has something to
		// clear.
		app.setPassword("1234");
		new ScheduleDB(a).insertSchedules(Arrays.asList(new Scheduled(0, 480, 1080, 1)));
		tap(a, "pkeyBlockAll");
		assertTrue(app.GetPreference().isEnableBlockAll());
		// Two lists with a contact each, two custom rules and a blocked call in the log
		ListsDB lists = new ListsDB(a);
		for (int i = 0; i < 2; i++) {
			lists.insertList(new Lists(0, "L" + i, true, i, 1, true, true), i);
			// getLastInsertedId ties each contact to the list just inserted.
			new ContactListDB(a).insertContact(7 + i, lists.getLastInsertedId());
			new ContactListDB(a).insertCustomRule(new CustomRules(0, "555000" + i, 0, "555000" + i, "555000" + i));
		}
		new SmsCallog(a).insertSmsCallog(new Call(new BlockedPhone("5550000", true, 0, false, a, 0)));

		// The confirmation appears first, and nothing changes before it is answered.
		tap(a, "pkeyResetConfig");
		assertEquals(a.getString(R.string.textConfigResetConfirm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After "No", block-all, the password, the schedule and both lists are all kept.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.GetPreference().isEnableBlockAll());
		assertEquals("1234", app.getPassword());
		assertEquals(1, new ScheduleDB(a).selectSchedules().size());
		assertEquals(2, lists.selectLists().size());

		tap(a, "pkeyResetConfig");
		// After "Yes", every setting and table filled above is empty again.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(app.GetPreference().isEnableBlockAll());
		assertNull(app.getPassword());
		assertEquals(0, new ScheduleDB(a).selectSchedules().size());
		// In the same process the lists, the rules and the log are gone, and a new list works
		assertTrue(lists.selectLists().isEmpty());
		assertTrue(new ContactListDB(a).selectCustomRules().isEmpty());
		assertTrue(new SmsCallog(a).selectSMSCallLog(SmsCallog.CallogOrderBy.Recent).isEmpty());
		// The unread count for calls is back to zero too.
		assertEquals(0, (int) new SmsCallog(a).getNumberOfNewLogs().get(ISmsCall.LogType.Call));
		// Adding a list, a contact and a number lookup after the reset all work, so the database
		// is still usable within this process.
		lists.insertList(new Lists(0, "New", true, 0, 1, true, true), 0);
		new ContactListDB(a).insertContact(TestHost.contact("Ann", "5550009"), lists.getLastInsertedId());
		assertTrue(new ContactListDB(a).findNumber("5550009", 1).isBlocked());
		assertEquals(1, lists.selectLists().size());
		// The password row's title is refreshed to the not-set text.
		assertEquals(a.getString(R.string.textSetPasswordNotSet), a.findPreference("pKeyPassword").getTitle().toString());
	}

	@Test
	public void appIconSwitchesTheAliases() throws Exception {
		TestHost.device();
		AppIconListAct a = Robolectric.buildActivity(AppIconListAct.class).setup().get();
		TestHost.settle();
		ListView lv = (ListView) a.findViewById(R.id.listAppIcon);
		// The icon screen lists eleven choices.
		assertEquals(11, lv.getAdapter().getCount());
		// Position 3 is chosen and confirmed, and the screen closes.
		lv.performItemClick(null, 3, 3);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// Among the four aliases checked only AliasPacman is on, so position 3 selects it.
		for (String alias : new String[] { "AliasABlacklist", "AliasSnnoker", "AliasPacman", "AliasSearch" })
			assertEquals(alias, alias.equals("AliasPacman"), aliasOn(alias));

		// Choosing the icon already shown keeps it.
		Icons.GetInstance().switchAppIcon(3);
		// Switching to the index already active leaves its alias on.
		assertTrue(aliasOn("AliasPacman"));
	}
}
