/*
 * Robolectric tests of the screens that read the device's contacts, call log and SMS inbox. They
 * cover ticking contacts into a list in ContactListAct, the main screen's last call and message
 * with their menus, voicemail flags that follow list membership and the chosen block action, and
 * CustomAct's pickers of unknown callers and senders. Each test calls TestHost.device() first,
 * then seeds contacts, calls and messages through TestHost before any screen is built. Lists are
 * inserted straight through ListsDB, screens are driven by clicks, and each click is followed by
 * TestHost.settle() before anything is checked.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.prisazo.ablacklist.TestHost.call;
import static com.prisazo.ablacklist.TestHost.contact;
import static com.prisazo.ablacklist.TestHost.sms;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.collections.CustomRules;
import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.ListsDB;
import com.prisazo.ablacklist.ui.activity.ContactListAct;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Contacts, call log and SMS of the device: a list's contacts, last events, voicemail flags, CustomAct's pickers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * NOW is taken once when the class loads and events are placed whole hours before it, so NOW -
	 * 2 * HOUR is older than NOW - HOUR and the date order is fixed.
	 */
	private static final long HOUR = 3600000L, NOW = System.currentTimeMillis();

	/**
	 * An enabled list with calls and messages on, at the given order; in these tests type 1 is a
	 * blacklist and 2 a whitelist.
	 */
	private int list(String name, int type, int order) {
		ListsDB db = new ListsDB(RuntimeEnvironment.getApplication());
		db.insertList(new Lists(0, name, true, order, type, true, true), order);
		return db.getLastInsertedId();
	}

	/**
	 * Reads SEND_TO_VOICEMAIL of one contact row: 1 reads as flagged, any other value as not.
	 */
	private boolean voicemail(long id) {
		Cursor c = cr.query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
				new String[] { Contacts.SEND_TO_VOICEMAIL }, null, null, null);
		c.moveToFirst();
		boolean on = c.getInt(0) == 1;
		c.close();
		return on;
	}

	private static void tap(ListView lv, int position) throws Exception {
		// The click carries the adapter's id for the row, as a real tap would; the view passed is
		// null.
		lv.performItemClick(null, position, lv.getAdapter().getItemId(position));
		TestHost.settle();
	}

	/** The names of the rows that the list shows. */
	private static String names(ListView lv) {
		ListAdapter a = lv.getAdapter();
		StringBuilder s = new StringBuilder();
		// Each row is built with getView and its contact name read, giving for example
		// Ann,Bob,Carl.
		for (int i = 0; i < a.getCount(); i++)
			s.append(i > 0 ? "," : "").append(((TextView) a.getView(i, null, lv).findViewById(R.id.textContactName)).getText());
		return s.toString();
	}

	private static int checkedRes(ListView lv, int position) {
		// The resource that the row's tick image was created from, compared with
		// R.drawable.checked or unchecked.
		return shadowOf(((ImageView) lv.getAdapter().getView(position, null, lv)
				.findViewById(R.id.imgCheckContact)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tickContactsOfAList() throws Exception {
		TestHost.device();
		// Inserted out of order, yet the screen lists Ann, Bob, Carl, so positions 0 to 2 are
		// those three by name.
		long bob = contact("Bob", "+34600000002"), ann = contact("Ann", "+34600000001");
		contact("Carl", "+34600000003");
		int idList = list("Work", 1, 0);

		// Tapping the list in NewListsAct opens its contacts
		NewListsAct lists = Robolectric.buildActivity(NewListsAct.class).setup().get();
		TestHost.settle();
		GridView gv = lists.findViewById(R.id.gvLists);
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.lnBkgList).performClick();
		// follow() gives the screen the tap started, here the list's ContactListAct.
		ContactListAct act = (ContactListAct) TestHost.follow(lists);
		ListView lv = act.findViewById(R.id.listContacts);
		assertEquals("Ann,Bob,Carl", names(lv));
		assertEquals(R.drawable.unchecked, checkedRes(lv, 0));

		// Positions 0, 1 and 2 are Ann, Bob and Carl; Carl is tapped twice and ends unticked.
		tap(lv, 0);
		tap(lv, 1);
		tap(lv, 2);
		tap(lv, 2); // unticked again
		// Compared as sets, since only which contacts are saved matters, not their order.
		assertEquals(new HashSet<Long>(Arrays.asList(ann, bob)), new HashSet<Long>(new ContactListDB(act).selectList(idList)));
		assertEquals(R.drawable.checked, checkedRes(lv, 1));
		assertEquals(R.drawable.unchecked, checkedRes(lv, 2));

		CheckBox only = act.findViewById(R.id.chkShowContact);
		only.performClick();
		TestHost.settle();
		// Looked up again after the checkbox, so the check reads the list as it is now shown.
		lv = act.findViewById(R.id.listContacts);
		assertEquals("Ann,Bob", names(lv));

		// The options menu's item, as the window performs it
		act.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.im_uncheckall, 0);
		TestHost.settle();
		// Uncheck all empties the list in the database, and row 0 of the screen turns unchecked.
		assertTrue(new ContactListDB(act).selectList(idList).isEmpty());
		assertEquals(R.drawable.unchecked, checkedRes(lv, 0));
	}

	@Test
	public void lastCallAndMessageOnTheMainScreen() throws Exception {
		TestHost.device();
		long ann = contact("Ann", "+34600000001");
		contact("Bob", "+34600000002");
		// The newest call is from the unknown +34911111111 and the newest message is Ann's
		// two-line text, both an hour before NOW.
		call("+34600000001", "Ann", NOW - 2 * HOUR, Calls.INCOMING_TYPE);
		call("+34911111111", null, NOW - HOUR, Calls.INCOMING_TYPE);
		sms("+34922222222", "old", NOW - 3 * HOUR);
		sms("+34600000001", "see you\nsoon", NOW - HOUR);
		int idList = list("Work", 1, 0);

		// SplashAct's background load, then the main screen
		LastEvents.GetInstance().loadLastCallAndMsg();
		// The load runs directly here, so it is finished before the main screen reads it.
		MainScreenAct main = Robolectric.buildActivity(MainScreenAct.class).setup().get();
		TestHost.settle();
		assertEquals("+34911111111", ((TextView) main.findViewById(R.id.tvLastCall)).getText().toString());
		// An unknown caller shows as the bare number; a message shows the name, a dash, then the
		// body with its line break turned to a space.
		assertEquals("Ann-see you soon", ((TextView) main.findViewById(R.id.tvLastMessage)).getText().toString());

		// Last call from an unknown number: one item, the custom rule screen with that number picked
		main.findViewById(R.id.lnLastCall).performClick();
		TestHost.settle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The spinner entry of the picked number starts with that number and a dash.
		assertEquals(1, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);
		CustomAct custom = (CustomAct) TestHost.follow(main);
		assertTrue(((Spinner) custom.findViewById(R.id.spCtList)).getSelectedItem().toString().startsWith("+34911111111-"));

		// Last message from a contact: blacklist -> NewListsAct -> the list, which gets the contact ticked
		main.findViewById(R.id.lnLastMessage).performClick();
		TestHost.settle();
		menu = ShadowAlertDialog.getLatestAlertDialog();
		// A contact's message gives two items; item 0 leads to NewListsAct, where the only list,
		// at position 0, is opened.
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);
		NewListsAct lists = (NewListsAct) TestHost.follow(main);
		GridView gv = lists.findViewById(R.id.gvLists);
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.lnBkgList).performClick();
		ContactListAct act = (ContactListAct) TestHost.follow(lists);
		// Ann is ticked into the list, and the screen opens showing only ticked contacts.
		assertEquals(Arrays.asList(ann), new ContactListDB(act).selectList(idList));
		assertTrue(((CheckBox) act.findViewById(R.id.chkShowContact)).isChecked());
		assertEquals("Ann", names((ListView) act.findViewById(R.id.listContacts)));
	}

	/** Taps contacts in a list screen opened as NewListsAct opens it (none: the menu's "uncheck all"), then leaves it. */
	private void tick(int idList, int type, int... positions) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactListAct.class)
				.putExtra("list_name", "L").putExtra("idList", idList).putExtra("lstType", type);
		ActivityController<ContactListAct> c = Robolectric.buildActivity(ContactListAct.class, i).setup();
		TestHost.settle();
		for (int p : positions)
			tap((ListView) c.get().findViewById(R.id.listContacts), p);
		if (positions.length == 0)
			c.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.im_uncheckall, 0);
		// Pausing the screen and settling lets what it does on leaving finish before the contacts'
		// flags are read.
		c.pause();
		TestHost.settle();
	}

	/** Chooses a block action in the settings screen as the user does: the preference, then the item. */
	private static void chooseAction(MainSettingsPrefAct set, int index) throws Exception {
		ListView lv = set.getListView();
		// The preference's row is found by identity in the screen's adapter and clicked, which
		// opens its choice dialog; index then picks an item there.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) == set.findPreference("pKeyBLAction"))
				shadowOf(lv).performItemClick(i);
		TestHost.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		TestHost.settle();
	}

	@Test
	public void voicemailFlagsFollowTheListsAndTheAction() throws Exception {
		TestHost.device();
		long ann = contact("Ann", "+34600000001"), bob = contact("Bob", "+34600000002");
		long carl = contact("Carl", "+34600000003");
		ContentValues on = new ContentValues();
		on.put(Contacts.SEND_TO_VOICEMAIL, 1);
		// Bob is flagged by hand before any list exists.
		cr.update(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob), on, null, null);
		// Friends is a whitelist at order 0, Spam a blacklist at order 1.
		int white = list("Friends", 2, 0), black = list("Spam", 1, 1);

		// Ann and Carl blacklisted, Bob in both lists: the whitelist comes first
		tick(black, 1, 0, 1, 2);
		// In the blacklist, positions 0 to 2 are Ann, Bob and Carl; in the whitelist, position 1
		// is Bob.
		tick(white, 2, 1);
		// Bob's hand-set flag is gone once the lists are saved.
		assertFalse(voicemail(bob));

		// Voicemail chosen afterwards flags the blacklisted contacts at once
		MainSettingsPrefAct set = Robolectric.buildActivity(MainSettingsPrefAct.class).setup().get();
		TestHost.settle();
		// Item 0 stores the action "1"; in this test item 1 is the hang-up action.
		chooseAction(set, 0);
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(set).getString("pKeyBLAction", null));
		assertTrue(voicemail(ann));
		assertTrue(voicemail(carl));
		// Bob is in Spam too, yet stays unflagged.
		assertFalse(voicemail(bob));

		// Hang up instead: the blacklisted contacts lose the flag
		chooseAction(set, 1);
		assertFalse(voicemail(ann));
		assertFalse(voicemail(carl));

		// Voicemail again; unticking Ann clears her flag, "uncheck all" clears Carl's
		chooseAction(set, 0);
		// Tapping position 0 unticks Ann; Carl stays flagged until the empty tick() runs uncheck
		// all.
		tick(black, 1, 0);
		assertFalse(voicemail(ann));
		assertTrue(voicemail(carl));
		tick(black, 1);
		assertFalse(voicemail(carl));
	}

	@Test
	public void customPickersListUnknownCallersAndSenders() throws Exception {
		TestHost.device();
		contact("Ann", "+34600000001");
		// Two unknown numbers, one of them called twice, plus Ann's call; the messages likewise
		// mix unknown senders with Ann.
		call("+34911111111", null, NOW - 3 * HOUR, Calls.INCOMING_TYPE);
		call("+34933333333", null, NOW - 2 * HOUR, Calls.INCOMING_TYPE);
		call("+34911111111", null, NOW - HOUR, Calls.INCOMING_TYPE);
		call("+34600000001", "Ann", NOW, Calls.INCOMING_TYPE);
		sms("+34922222222", "first", NOW - 3 * HOUR);
		sms("+34600000001", "from Ann", NOW - 2 * HOUR);
		sms("+34944444444", "second\nline", NOW - HOUR);

		CustomAct act = Robolectric.buildActivity(CustomAct.class).setup().get();
		TestHost.settle();
		Spinner calls = act.findViewById(R.id.spCtList), senders = act.findViewById(R.id.spSMSList);
		// Each unknown number appears once and Ann is left out; newest first, so +34911111111,
		// last heard an hour ago, comes before +34933333333 from two hours ago.
		assertEquals(2, calls.getCount());
		assertTrue(calls.getItemAtPosition(0).toString().startsWith("+34911111111-"));
		assertTrue(calls.getItemAtPosition(1).toString().startsWith("+34933333333-"));
		assertEquals(2, senders.getCount());
		// A sender entry is the number, a dash and the body, with its line break turned to a
		// space.
		assertEquals("+34944444444-second line", senders.getItemAtPosition(0).toString());
		assertEquals("+34922222222-first", senders.getItemAtPosition(1).toString());
	}

	@Test
	public void lastEventsNoLongerInThePickersStillMakeTheirRules() throws Exception {
		TestHost.device();
		// Calls and messages each have an older unknown entry and a newest one.
		call("+34955555555", null, NOW - 2 * HOUR, Calls.INCOMING_TYPE);
		call("+34911111111", null, NOW - HOUR, Calls.INCOMING_TYPE);
		sms("+34966666666", "older", NOW - 2 * HOUR);
		sms("+34922222222", "win", NOW - HOUR);
		// Loaded before the changes below, so the main screen still shows the removed call and the
		// now-known sender.
		LastEvents.GetInstance().loadLastCallAndMsg();
		// Afterwards the newest call is cleared from the phone's log, the newest sender saved as a contact.
		cr.delete(Calls.CONTENT_URI, Calls.NUMBER + " = ?", new String[] { "+34911111111" });
		contact("Dee", "+34922222222");
		MainScreenAct main = Robolectric.buildActivity(MainScreenAct.class).setup().get();
		TestHost.settle();
		// Each pair is a main-screen last-event panel and the CustomAct spinner it leads to.
		int[][] rows = { { R.id.lnLastCall, R.id.spCtList }, { R.id.lnLastMessage, R.id.spSMSList } };
		for (int[] row : rows) {
			main.findViewById(row[0]).performClick();
			TestHost.settle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			CustomAct custom = (CustomAct) TestHost.follow(main);
			// A rule for the last event, picked at the top, then one for the entry below it
			custom.findViewById(R.id.btnCreateRule).performClick();
			((Spinner) custom.findViewById(row[1])).setSelection(1);
			// Position 1 is the older entry, the only one the picker still lists: +34955555555 for
			// calls, +34966666666 for senders.
			custom.findViewById(R.id.btnCreateRule).performClick();
		}
		List<String> rules = new ArrayList<String>();
		for (CustomRules r : new ContactListDB(main).selectCustomRules())
			rules.add(r.getRuleNumber() + ":" + r.getReversedNumber());
		// Rule number 5 marks a call-log rule and 6 an SMS one; the rules were made for
		// +34911111111, +34955555555, +34922222222, +34966666666 in that order and come back in
		// reverse.
		assertEquals(Arrays.asList("6:+34966666666", "6:+34922222222", "5:+34955555555", "5:+34911111111"), rules);
	}
}
