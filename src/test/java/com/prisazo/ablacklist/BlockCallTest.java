package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.prisazo.ablacklist.business.AirplaneMode;
import com.prisazo.ablacklist.business.Callog;
import com.prisazo.ablacklist.business.Interception;
import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.business.SMSPopupUtils;
import com.prisazo.ablacklist.collections.CustomRules;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.ListsDB;
import com.prisazo.ablacklist.db.SmsCallog;
import com.prisazo.ablacklist.ui.activity.SilentBkgAct;
import com.prisazo.ablacklist.ui.activity.SplashAct;
import com.prisazo.ablacklist.ui.receiver.CallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** Incoming calls through the phone's PHONE_STATE broadcast to CallReceiver, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class BlockCallTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() throws Exception {
		TestHost.device();
	}

	/** A list (lst_type 1 black, 0 white) at the given order with these contacts, as NewListsAct and ContactListAct save it. */
	private static int list(int type, int order, long... contacts) {
		Lists l = new Lists(type);
		l.setName("L" + order);
		ListsDB db = new ListsDB(app());
		db.insertList(l, order);
		int id = db.getLastInsertedId();
		for (long c : contacts)
			new ContactListDB(app()).insertContact(c, id);
		return id;
	}

	/** The phone's broadcast of a call state; number null for a private number. */
	private static void phoneState(String state, String number) throws Exception {
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, state);
		if (number != null)
			i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app().sendBroadcast(i);
		TestHost.settle();
	}

	/** Lets the receiver's background thread run what it has queued for the next seconds. */
	private static void receiverThread(int seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l.getThread().getName().equals(CallReceiver.class.getSimpleName()))
				shadowOf(l).idle();
	}

	private static int blockedCalls() {
		return new SmsCallog(app()).getNumberOfNewLogs().get(ISmsCall.LogType.Call);
	}

	private static void phoneLogsCall(String number) {
		TestHost.call(number, null, System.currentTimeMillis() - 2000, CallLog.Calls.MISSED_TYPE);
	}

	/** The numbers in the phone's call log, oldest first. */
	private static String phoneCallLog() {
		Cursor c = app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(s.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
		c.close();
		return s.toString();
	}

	/** Rings and hangs up; true when the call was logged as blocked. */
	private static boolean blocks(String number) throws Exception {
		int before = blockedCalls();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		return blockedCalls() > before;
	}

	/** A custom number rule as CustomAct saves it: 0 typed, 5 from the call log, 6 from the SMS inbox. */
	private static void rule(String number, int ruleNumber) {
		new ContactListDB(app()).insertCustomRule(new CustomRules(0, number, ruleNumber, number, number));
	}

	@Test
	public void blacklistedContactIsHungUpLoggedNotifiedAnsweredAndRemovedFromCallLog() throws Exception {
		long ann = TestHost.contact("Ann", "555-123-4567");
		list(1, 0, ann);
		new Preference(app()).putValue("pKeySMSReply", true);
		// The user's own call history, which stays: Ann's call before she was blacklisted and two others
		long now = System.currentTimeMillis();
		TestHost.call("5551234567", "Ann", now - 172800000L, CallLog.Calls.INCOMING_TYPE);
		TestHost.call("5550000", null, now - 86400000L, CallLog.Calls.INCOMING_TYPE);
		TestHost.call("5550001", null, now - 3600000L, CallLog.Calls.MISSED_TYPE);
		String history = "5551234567,5550000,5550001";

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
		// The host has no telephony service: the hang-up fails and the call still rings when the
		// removal first runs; the phone logs it when it ends
		receiverThread(5);
		assertEquals(history, phoneCallLog());
		phoneLogsCall("5551234567");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		receiverThread(5);
		assertEquals(history, phoneCallLog());

		List<ISmsCall> log = new SmsCallog(app()).selectSMSCallLog(SmsCallog.CallogOrderBy.Recent);
		assertEquals(1, log.size());
		assertEquals("Ann", log.get(0).getContactName());
		assertEquals("5551234567", log.get(0).getFromAddress());
		assertEquals(1, new SmsCallog(app()).selectSMSCallLogDetails(log.get(0).getId()).size());
		assertEquals("5551234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(app().getString(R.string.textConfigSMSReplyMessageDefault),
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(R.drawable.ic_new_event, n.icon);
		assertEquals(app().getText(R.string.textNotifcationTitle), n.extras.getCharSequence(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashAct.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("isFromNotify", false));

		// A second blocked caller whose call ends at once is removed too, and nothing else; so is a
		// private number's call, which the phone logs with an empty number
		rule("5554440000", 0);
		for (String number : new String[] { "5554440000", null }) {
			phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
			phoneLogsCall(number == null ? "" : number);
			phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
			receiverThread(5);
			assertEquals(history, phoneCallLog());
		}
	}

	@Test
	public void voicemailLeavesFlaggedContactRinging() throws Exception {
		long bob = TestHost.contact("Bob", "5552220000");
		list(1, 0, bob);
		Preference p = new Preference(app());
		p.putValue("pKeyBLAction", "1");
		p.putValue("pkeyForceAirplaneMode", true);
		// What the settings screen does when voicemail is chosen
		Interception.getInstance().setRedirectToVoiceMailRulesInBackground();
		TestHost.settle();
		Cursor c = app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.SEND_TO_VOICEMAIL }, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();

		assertTrue(blocks("5552220000"));
		assertFalse(AirplaneMode.isEnabledAirplaneMode(app()));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void silentMutesShowsSilentScreenAndRestoresRinger() throws Exception {
		long cy = TestHost.contact("Cy", "5553330000");
		list(1, 0, cy);
		new Preference(app()).putValue("pKeyBLAction", "3");
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5553330000");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		Intent shown = shadowOf(app()).getNextStartedActivity();
		assertEquals(SilentBkgAct.class.getName(), shown.getComponent().getClassName());
		ActivityController<SilentBkgAct> screen = Robolectric.buildActivity(SilentBkgAct.class, shown).setup();
		SilentBkgAct silent = screen.get();
		// Covered by the phone's call screen and back: the count still goes one a second.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		TextView count = (TextView) silent.findViewById(R.id.tvDuration);
		assertEquals("2", count.getText().toString());
		phoneLogsCall("5553330000");
		receiverThread(5);

		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertTrue(silent.isFinishing());
		String last = count.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(last, count.getText().toString());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		receiverThread(5);
		assertEquals("", phoneCallLog());
		assertEquals(1, blockedCalls());
	}

	@Test
	public void forcedAirplaneModeDropsTheCallUntilIdle() throws Exception {
		rule("5554440000", 0);
		new Preference(app()).putValue("pkeyForceAirplaneMode", true);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5554440000");
		assertTrue(AirplaneMode.isEnabledAirplaneMode(app()));
		// Once forced, later calls go to voicemail
		assertTrue(new Preference(app()).redirectCallsToVoicemail());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertFalse(AirplaneMode.isEnabledAirplaneMode(app()));
		assertEquals(1, blockedCalls());
	}

	@Test
	public void rulesDecideWhichCallsAreBlocked() throws Exception {
		long ann = TestHost.contact("Ann", "5550000001");
		long bob = TestHost.contact("Bob", "5550000002");
		long cy = TestHost.contact("Cy", "5550000003");
		long eve = TestHost.contact("Eve", "5550000004");
		list(0, 0, ann);
		list(1, 1, ann, bob);
		list(0, 2, bob);
		long dan = TestHost.contact("Dan", "5550000005");
		new ListsDB(app()).setEnableConfiguration(list(1, 3, cy), false);
		// A blacklist whose calls switch is off, as the lists screen saves it
		new ListsDB(app()).insertList(new Lists(list(1, 4, dan), "L4", true, 4, 1, false, true), 4);
		// Lowest list_order wins; a disabled list or one for messages only does not count
		assertFalse(blocks("5550000001"));
		assertTrue(blocks("5550000002"));
		assertFalse(blocks("5550000003"));
		assertFalse(blocks("5550000005"));

		// Custom number rules: typed, from the call log, from the SMS inbox
		phoneLogsCall("5550000011");
		TestHost.sms("5550000012", "hi", 1000L);
		rule("555 000 0010", 0);
		rule(new Callog(app()).getDistinctUnknownCallog().get(0).getNumber(), 5);
		rule(SMSPopupUtils.getAllSmsInboxFromUknownPeople(app()).get(0).getFromAddress(), 6);
		assertTrue(blocks("5550000010"));
		assertTrue(blocks("+15550000011"));
		assertTrue(blocks("5550000012"));
		assertFalse(blocks("5550000013"));

		// Private numbers: on by default
		assertTrue(blocks(null));
		Preference p = new Preference(app());
		p.putValue("pkeyUnknownNumber", false);
		assertFalse(blocks(null));

		p.putValue("pkeyUnknownContact", true);
		assertTrue(blocks("5550000013"));
		assertFalse(blocks("5550000004"));

		// Block all still lets a listed, allowed contact through
		p.putValue("pkeyBlockAll", true);
		assertTrue(blocks("5550000004"));
		assertFalse(blocks("5550000001"));

		p.setEnableAblacklist(false);
		assertFalse(blocks("5550000002"));
		assertFalse(blocks("5550000013"));
	}
}
