/*
 * Drives the main screen, the custom rule screen and the blocked-log screens under Robolectric.
 * Each test fills the fake phone through TestHost and the app's own log through SmsCallog, then
 * builds an activity. After every user action it calls TestHost.settle(), so queued main-thread
 * work and started services finish before any view is read. Small helpers read view text, tap
 * buttons, pick spinner entries, answer the latest AlertDialog and flatten rule rows or log rows
 * into one string, so a test compares one string rather than many views. Screens opened by a tap
 * are reached with TestHost.follow, which builds each started activity in turn.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.collections.BlockedPhone;
import com.prisazo.ablacklist.collections.Call;
import com.prisazo.ablacklist.collections.ISmsCall.LogType;
import com.prisazo.ablacklist.collections.SmsObj;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.KeyValueConfig;
import com.prisazo.ablacklist.db.SmsCallog;
import com.prisazo.ablacklist.db.SmsCallog.CallogOrderBy;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.CallLogAct;
import com.prisazo.ablacklist.ui.activity.CallLogDetailAct;
import com.prisazo.ablacklist.ui.activity.CustomAct;
import com.prisazo.ablacklist.ui.activity.MainScreenAct;
import com.prisazo.ablacklist.ui.activity.MainSettingsPrefAct;
import com.prisazo.ablacklist.ui.activity.NewListsAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Main screen, custom rules and blocked log, used as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs a blocked call as CallReceiver does, after the entry before. */
	private static void blockedCall(String number) throws Exception {
		// Two entries logged in the same millisecond would tie on date, and the newest-first
		// orders asserted in blockedLog would then be unstable.
		Thread.sleep(2); // the log's dates come from the real clock
		new SmsCallog(app()).insertSmsCallog(new Call(new BlockedPhone(number, true, 0, false, app(), 0)));
	}

	/** Logs a blocked text of an unknown sender (no receiver of the app writes these). */
	private static void blockedSms(String number, String body, LogType type) throws Exception {
		// Same 2 ms spacing as blockedCall, so calls and texts logged one after another keep their
		// insertion order when sorted by date.
		Thread.sleep(2);
		// The current time is read after the pause, so this entry sorts after any entry logged
		// before it.
		new SmsCallog(app()).insertSmsCallog(new SmsObj(System.currentTimeMillis(), 0L, null, number, 51, 0L, true, body, type));
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		// The id must name a TextView or a subclass such as Button or EditText, or the cast throws
		// ClassCastException; an id absent from the view gives a NullPointerException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String str(int res) {
		return app().getString(res);
	}

	private static AlertDialog dialog() {
		// Returns the latest AlertDialog shown anywhere in the test, or null when none has been
		// shown since the last ShadowAlertDialog.reset(); createRule relies on that null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(int button) throws Exception {
		// The button is one of DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; settling
		// afterwards lets the handler's database writes and list reloads finish before the caller
		// asserts.
		dialog().getButton(button).performClick();
		TestHost.settle();
	}

	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Settling queues any activity the click started for TestHost.follow, and makes any dialog
		// the click showed the latest one.
		TestHost.settle();
	}

	private static void pick(Activity a, int spinner, int pos) throws Exception {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		// The screen's selection listener runs only once the main looper is idled, so the
		// spinner's new position takes effect only after settling.
		TestHost.settle();
	}

	/** A finger put down and lifted on the slider at that part of its width. */
	private static void release(SeekBar slider, float part) throws Exception {
		// x is measured inside the track between the paddings. With a width of 200 and padding 10
		// on each side, part 0.3 gives 10 + 0.3 × 180 = 64.
		float x = slider.getPaddingLeft() + part * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
		// A down at time 0 and an up at time 10 at the same point make a tap with no drag, so the
		// slider only sees where the finger was lifted.
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
		TestHost.settle();
	}

	/** Creates a rule of the type at rulePos (typed text or the picks made before); returns the refusal shown, or null. */
	private static String createRule(Activity a, int rulePos, String typed) throws Exception {
		// The rule type is picked before anything is typed, so the create button acts on the type
		// chosen here.
		pick(a, R.id.spRules, rulePos);
		// A null typed leaves the field untouched; customRules passes null for the call log and
		// SMS inbox types, whose value comes from their own spinners.
		if (typed != null)
			((EditText) a.findViewById(R.id.edtRuleText)).setText(typed);
		// Clearing the dialog record means any dialog found afterwards came from this click, so
		// null reports that the rule was accepted without a refusal.
		ShadowAlertDialog.reset();
		click(a, R.id.btnCreateRule);
		return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
	}

	/** The rule rows as "type=text". */
	private static String rules(Activity a) {
		LinearLayout ln = (LinearLayout) a.findViewById(R.id.lnCustom);
		StringBuilder sb = new StringBuilder();
		// Rows are read in the layout's child order, and each one adds "type=text; ". Two rows
		// give "A=x; B=y; ", and no rows give "".
		for (int i = 0; i < ln.getChildCount(); i++)
			sb.append(text(ln.getChildAt(i), R.id.tvRuleType)).append("=").append(text(ln.getChildAt(i), R.id.tvRuleText)).append("; ");
		return sb.toString();
	}

	/** The senders of the blocked log rows, in their order. */
	private static String senders(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Each adapter item is a Map, and only its "fromAddress" value is read. The trim drops the
		// last space, so an empty list gives "".
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((Map<?, ?>) lv.getAdapter().getItem(i)).get("fromAddress")).append(" ");
		return sb.toString().trim();
	}

	@Test
	public void mainScreen() throws Exception {
		TestHost.device();
		// The phone's own logs get two calls and two texts. The later one of each, at date 2000,
		// is what the last-call and last-message rows must show.
		TestHost.call("5550001", null, 1000, CallLog.Calls.INCOMING_TYPE);
		TestHost.call("5550002", null, 2000, CallLog.Calls.INCOMING_TYPE);
		TestHost.sms("5550003", "hello", 1000);
		TestHost.sms("5550004", "Win a prize\nnow", 2000);
		LastEvents.GetInstance().loadLastCallAndMsg(); // as SplashAct does once licensed
		// Four blocked entries, two calls, one plain text and one SPAM, produce the "2 …, 1 …, 1
		// …" summary asserted below.
		blockedCall("5550001");
		blockedCall("5550002");
		blockedSms("5550003", "hello", LogType.Message);
		blockedSms("5550004", "Win a prize", LogType.SPAM);

		// setup() takes the activity through create, start and resume; the settle after it
		// finishes any work those steps posted.
		ActivityController<MainScreenAct> c = Robolectric.buildActivity(MainScreenAct.class).setup();
		MainScreenAct a = c.get();
		TestHost.settle();
		assertEquals(str(R.string.textActiveABL), text(a, R.id.tvABLStatus));
		assertEquals(str(R.string.textScheduleInactive), text(a, R.id.tvScheduleStatus));
		assertEquals("2 " + str(R.string.textNewCalls) + ", 1 " + str(R.string.textNewMessages) + ", 1 "
				+ str(R.string.textNewSPAMs), text(a, R.id.tvCallog));
		assertEquals("5550002", text(a, R.id.tvLastCall));
		// Sender and body are joined by "-", and the body's line break shows as a space.
		assertEquals("5550004-Win a prize now", text(a, R.id.tvLastMessage));

		// The slider: dragged below half turns blocking off, above half on again.
		Preference pref = ABlackListApplication.getInstance().GetPreference();
		SeekBar slider = (SeekBar) a.findViewById(R.id.turnOnOff_slider);
		// While blocking is active the slider stands at 10. A release snaps it to either 0 or 10.
		assertEquals(10, slider.getProgress());
		// Released at 30% of the track, below half, the slider drops to 0 and blocking turns off.
		release(slider, 0.3f);
		assertEquals(0, slider.getProgress());
		assertFalse(pref.isABLActive());
		assertEquals(str(R.string.textInativeABL), text(a, R.id.tvABLStatus));
		// Released at 70% of the track, above half, the slider goes back to 10 and blocking turns
		// on.
		release(slider, 0.7f);
		assertEquals(10, slider.getProgress());
		assertTrue(pref.isABLActive());
		assertEquals(str(R.string.textActiveABL), text(a, R.id.tvABLStatus));

		// A schedule set 08:00-17:00 shows on the next resume.
		new KeyValueConfig(a).setKeyValue(KeyValueConfig.SCHEDULE_TIMES, (8 * 3600000) + ";" + (17 * 3600000));
		pref.setEnableScheduleChk(true);
		// The screen reads the schedule when it resumes, so the same activity is paused and
		// resumed instead of being rebuilt.
		c.pause().resume();
		// The pattern accepts both clock formats, since the device's locale decides which one is
		// shown, e.g. "08:00-17:00" or "8:00 AM-05:00 PM".
		assertTrue(text(a, R.id.tvScheduleStatus), text(a, R.id.tvScheduleStatus).matches(
				str(R.string.textScheduleAbb) + "0?8:00( AM)?-(17:00|05:00 PM)"));

		int[] buttons = { R.id.btnLists, R.id.btnCustom, R.id.btnCallog, R.id.btnConfig };
		Class<?>[] screens = { NewListsAct.class, CustomAct.class, CallLogAct.class, MainSettingsPrefAct.class };
		// Each button is paired by index with the activity it must open. follow builds whatever
		// the tap started, so the check is on the screen actually reached.
		for (int i = 0; i < buttons.length; i++) {
			click(a, buttons[i]);
			assertEquals(screens[i], TestHost.follow(a).getClass());
		}
	}

	@Test
	public void customRules() throws Exception {
		TestHost.device();
		TestHost.call("5550001", null, 1000, CallLog.Calls.INCOMING_TYPE);
		TestHost.call("5550002", null, 2000, CallLog.Calls.INCOMING_TYPE);
		TestHost.sms("5550003", "hello", 1000);
		TestHost.sms("5550004", "Win a prize", 2000);
		CustomAct a = Robolectric.buildActivity(CustomAct.class).setup().get();
		TestHost.settle();
		// On a fresh device the rule list starts empty.
		assertEquals("", rules(a));

		// Rule types by spinner position: 0 call log, 1 SMS inbox, 2 number, 3-6 SPAM equal/contains/starts/ends.
		assertEquals(str(R.string.txtDialogTypeAPhoneNumber), createRule(a, 2, ""));
		// An empty number is refused first. The same typed number is then accepted once and
		// refused the second time as a duplicate.
		assertNull(createRule(a, 2, "555-0101"));
		assertEquals(str(R.string.txtCustRuleAlreadyExists), createRule(a, 2, "555-0101"));
		// Text made only of spaces counts as empty for a SPAM rule.
		assertEquals(str(R.string.txtDialogTypeASPAMText), createRule(a, 4, "  "));
		// The same text "prize" is accepted under each of the four SPAM kinds, so duplicates are
		// judged within one kind only.
		for (int pos = 3; pos <= 6; pos++)
			assertNull(createRule(a, pos, "prize"));
		// For a call log rule, its type is picked first, then entry 1 of the call list; createRule
		// then types nothing. The resulting row starts with 5550001.
		pick(a, R.id.spRules, 0);
		pick(a, R.id.spCtList, 1);
		assertNull(createRule(a, 0, null));
		// The same steps for an SMS inbox rule; entry 1 of the inbox list gives the row
		// "5550003-hello".
		pick(a, R.id.spRules, 1);
		pick(a, R.id.spSMSList, 1);
		assertNull(createRule(a, 1, null));
		// 1 number rule + 4 SPAM rules + the call log rule + the SMS rule = 7 stored rules.
		assertEquals(7, new ContactListDB(a).selectCustomRules().size());
		String[] types = a.getResources().getStringArray(R.array.array_custom_rules);
		// Rows list the newest rule first: the SMS rule made last leads, and the number rule made
		// first ends the list. types[] maps a spinner position to the label shown in the row.
		assertTrue(rules(a), rules(a).startsWith(types[1] + "=5550003-hello; " + types[0] + "=5550001-"));
		assertTrue(rules(a), rules(a).endsWith(types[6] + "=prize; " + types[5] + "=prize; " + types[4] + "=prize; "
				+ types[3] + "=prize; " + types[2] + "=555-0101; "));

		// Delete the call log rule: "No" keeps it, "Yes" removes it.
		LinearLayout ln = (LinearLayout) a.findViewById(R.id.lnCustom);
		// Child 1 is the call log rule, the second newest.
		ln.getChildAt(1).findViewById(R.id.lnBtnDelete).performClick();
		TestHost.settle();
		assertEquals(str(R.string.txtDialogConfigDeleteRule), shadowOf(dialog()).getMessage().toString());
		// After "No" all seven rows remain.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(7, ln.getChildCount());
		ln.getChildAt(1).findViewById(R.id.lnBtnDelete).performClick();
		TestHost.settle();
		// After "Yes" the row goes.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, ln.getChildCount());
		assertFalse(rules(a).contains("5550001"));
		// The layout row and the stored rule are removed together, leaving 6 of each.
		assertEquals(6, new ContactListDB(a).selectCustomRules().size());
	}

	/** Rules kept from an earlier visit count as duplicates too; the same text of another kind does not. */
	@Test
	public void duplicateRulesAfterReopening() throws Exception {
		TestHost.device();
		CustomAct a = Robolectric.buildActivity(CustomAct.class).setup().get();
		TestHost.settle();
		assertNull(createRule(a, 4, "Win"));
		// Both rules are stored through the first screen.
		assertNull(createRule(a, 2, "5550101"));

		// A second CustomAct on the same database loads the two saved rows.
		CustomAct b = Robolectric.buildActivity(CustomAct.class).setup().get();
		TestHost.settle();
		assertEquals(2, ((LinearLayout) b.findViewById(R.id.lnCustom)).getChildCount());
		// "win" is refused against the stored "Win" of the same kind, so this duplicate check
		// ignores letter case.
		assertEquals(str(R.string.txtCustRuleAlreadyExists), createRule(b, 4, "win"));
		assertEquals(str(R.string.txtCustRuleAlreadyExists), createRule(b, 2, "5550101"));
		// Position 5 is another SPAM kind, so the same text is accepted there.
		assertNull(createRule(b, 5, "win"));
	}

	@Test
	public void lastEventRowsShowOnceAnEventCame() throws Exception {
		TestHost.device();
		ActivityController<MainScreenAct> c = Robolectric.buildActivity(MainScreenAct.class).setup();
		TestHost.settle();
		// With no call in the phone yet, the last-call row is hidden.
		assertEquals(View.GONE, c.get().findViewById(R.id.lnLastCall).getVisibility());
		TestHost.call("5550001", null, 1000, CallLog.Calls.INCOMING_TYPE);
		// LastEvents is reloaded by hand, and the resume that follows makes the screen read it
		// again.
		LastEvents.GetInstance().loadLastCallAndMsg();
		c.pause().resume();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.lnLastCall).getVisibility());
		assertEquals("5550001", text(c.get(), R.id.tvLastCall));
	}

	@Test
	public void twoLogScreensOpenTheirOwnRows() throws Exception {
		TestHost.device();
		blockedCall("5550001");
		// The first log screen loads while only 5550001 is logged.
		CallLogAct a = Robolectric.buildActivity(CallLogAct.class).setup().get();
		TestHost.settle();
		// Another call, and the log opened again (from its notification) over the first screen
		blockedCall("5550002");
		// A second screen is built after 5550002 is logged. It is never inspected; it only exists
		// over the first.
		Robolectric.buildActivity(CallLogAct.class).setup();
		TestHost.settle();
		ListView lv = (ListView) a.findViewById(R.id.listCallog);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Row 0 of the first screen must open 5550001, the row that screen showed, even though the
		// newer screen loaded a different first row.
		assertEquals("5550001", text(TestHost.follow(a), R.id.tvCallogDetailNumber));
	}

	@Test
	public void blockedLog() throws Exception {
		TestHost.device();
		blockedCall("5550001");
		blockedSms("5550003", "hello", LogType.Message);
		blockedCall("5550002");
		blockedCall("+15550001"); // the same sender as 5550001
		blockedSms("5550004", "Win a prize", LogType.SPAM);
		CallLogAct a = Robolectric.buildActivity(CallLogAct.class).setup().get();
		TestHost.settle();
		ListView lv = (ListView) a.findViewById(R.id.listCallog);
		// One row a sender (its newest entry), unread first, then newest first.
		assertEquals("5550004 +15550001 5550002 5550003", senders(lv));
		// With the Messages order the two text senders come before the call senders. With the
		// Calls order the call senders lead.
		pick(a, R.id.spiCallogOrderBy, CallogOrderBy.Messages.ordinal());
		assertEquals("5550003 5550004 +15550001 5550002", senders(lv));
		pick(a, R.id.spiCallogOrderBy, CallogOrderBy.Calls.ordinal());
		assertEquals("+15550001 5550002 5550003 5550004", senders(lv));

		// Delete one row from its context menu.
		lv.getChildAt(1).performLongClick();
		TestHost.settle();
		// The long press opens a list dialog, and its item 0 leads to the delete confirmation.
		shadowOf(dialog()).clickOnItem(0);
		TestHost.settle();
		assertEquals(str(R.string.textCallogDetailDeleteDialog), shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Row 1 under the Calls order was 5550002, and it is the row removed.
		assertEquals("+15550001 5550003 5550004", senders(lv));

		// Detail of a sender: both of its calls; reply by SMS, then call back.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// follow reaches the detail activity that the tap on +15550001 started.
		Activity d = TestHost.follow(a);
		assertEquals(CallLogDetailAct.class, d.getClass());
		assertEquals("+15550001", text(d, R.id.tvCallogDetailNumber));
		// Detail entries are separated by two blank lines. Two parts means both calls of this
		// sender are shown, the one logged as 5550001 and the one logged as +15550001.
		assertEquals(2, text(d, R.id.tvCallogDetailBody).split("\n\n\n").length);
		click(d, R.id.imgCallogDetailMessage);
		// The reply window is a plain Dialog, not an AlertDialog, so it is fetched through
		// ShadowDialog.
		Dialog smsDialog = ShadowDialog.getLatestDialog();
		((EditText) smsDialog.findViewById(R.id.etSendSMSBody)).setText("Stop calling");
		smsDialog.findViewById(R.id.btnSendSMS).performClick();
		TestHost.settle();
		assertEquals("+15550001", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// RESULT_OK as the initial result code is the success report. Only after it do the body
		// and the log show the reply, as asserted next.
		d.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null); // the radio's report
		TestHost.settle();
		String replied = str(R.string.textSMSReplied) + ": Stop calling";
		// The reply is listed first in the body, right under the detail's date line.
		assertTrue(text(d, R.id.tvCallogDetailBody).startsWith(text(d, R.id.tvCallogDetailDateTime) + "\n" + replied));
		// The reply is also the newest entry in the app's log in Recent order.
		assertEquals(replied, new SmsCallog(d).selectSMSCallLog(CallogOrderBy.Recent).get(0).getMessageBody());
		click(d, R.id.imgCallogDetailCall);
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+15550001", call.getDataString());
		// Calling back starts ACTION_CALL with a tel: URI of the shown number, and the detail
		// finishes.
		assertTrue(d.isFinishing());

		// Delete from the detail: its result reloads the list.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		// Row 1 is now 5550003, the plain text sender.
		d = TestHost.follow(a);
		assertEquals("5550003", text(d, R.id.tvCallogDetailNumber));
		click(d, R.id.imgCallogDetailDelete);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.isFinishing());
		// Robolectric does not deliver a finished activity's result on its own, so it is handed to
		// the log screen, which then reloads.
		shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
		TestHost.settle();
		// 5550003 is gone, and +15550001 and 5550004 remain.
		assertEquals("+15550001 5550004", senders(lv));

		// Mark all as read, then delete all, each after its confirmation.
		shadowOf(a).clickMenuItem(R.id.im_asRead);
		// Marking all as read asks for confirmation first; the positive answer clears every unread
		// count.
		TestHost.settle();
		answer(DialogInterface.BUTTON_POSITIVE);
		// getNumberOfNewLogs maps each log type to its unread count, and none may stay above zero.
		assertFalse(new SmsCallog(a).getNumberOfNewLogs().values().stream().anyMatch(n -> n > 0));
		shadowOf(a).clickMenuItem(R.id.im_delLogs);
		TestHost.settle();
		assertEquals(str(R.string.textCallogDetailDeleteAllDialog), shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// After "delete all" is confirmed, the adapter is empty.
		assertEquals(0, lv.getAdapter().getCount());
	}
}
