/*
 * Drives NewListsAct and MainScreenAct under Robolectric with clicks, typed text and synthetic
 * touch gestures, then reads the results from the GridView cells, from the dialogs Robolectric
 * recorded, and from ListsDB and ContactListDB. Each test first calls TestHost.device(), and every
 * step is followed by TestHost.settle() before anything is read. The helper add walks the create
 * flow and returns the intent its OK started. The helpers cell, name, text and names read the
 * laid-out grid children, and drag builds a vertical press-move-release gesture from a cell's
 * handle to a target. Database checks come after ctl.pause(), because the tests expect the screen
 * to write its lists when paused.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.ListsDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.ContactListAct;
import com.prisazo.ablacklist.ui.activity.MainScreenAct;
import com.prisazo.ablacklist.ui.activity.NewListsAct;
import com.prisazo.ablacklist.util.ListNameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The lists screen: create, configure, reorder (drag) and delete (trash) lists; the first-launch offer. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Test
	public void createConfigureAndOpenLists() throws Exception {
		TestHost.device();
		// setup() takes the activity through create, start and resume, so the grid and the buttons
		// are live.
		ActivityController<NewListsAct> ctl = Robolectric.buildActivity(NewListsAct.class).setup();
		Activity a = ctl.get();
		TestHost.settle();
		// A new list opens straight into ContactListAct, with its name and type as extras; a
		// blacklist carries lstType 1.
		Intent opened = add(a, R.id.lnBlacklist, "Family");
		assertEquals(ContactListAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("Family", opened.getStringExtra("list_name"));
		assertEquals(1, opened.getIntExtra("lstType", 0));
		add(a, R.id.lnWhitelist, "Work");
		// An empty name: the default name numbered by the counter that each new list advances.
		add(a, R.id.lnBlacklist, "");
		// The newest list is shown first: after Family, Work and the unnamed list, cell 0 is the
		// unnamed one, cell 1 is Work and cell 2 is Family.
		assertEquals("List 4", name(cell(a, 0)));
		assertEquals(3, ((GridView) a.findViewById(R.id.gvLists)).getChildCount());

		// Whitelist names are drawn in black and blacklist names in white, and each cell shows its
		// own type's explanation.
		View work = cell(a, 1), family = cell(a, 2);
		assertEquals("Work", name(work));
		assertEquals(a.getText(R.string.textWhitelist), text(work, R.id.tvListExplain));
		assertEquals(Color.BLACK, ((TextView) work.findViewById(R.id.tvListName)).getCurrentTextColor());
		assertEquals("Family", name(family));
		assertEquals(a.getText(R.string.textBlacklist), text(family, R.id.tvListExplain));
		assertEquals(Color.WHITE, ((TextView) family.findViewById(R.id.tvListName)).getCurrentTextColor());

		// Configure Family: renamed, calls off; its cell follows.
		family.findViewById(R.id.btnConfigList).performClick();
		TestHost.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Family", ((EditText) d.findViewById(R.id.edtListsName)).getText().toString());
		((EditText) d.findViewById(R.id.edtListsName)).setText("Kin");
		// Clicking chkSelectCall turns call blocking off for this list; the cell then hides its
		// call icon and keeps the message icon.
		d.findViewById(R.id.chkSelectCall).performClick();
		d.findViewById(R.id.btnOk).performClick();
		TestHost.settle();
		// OK with a name closes the dialog; compare configWithoutNameIsRefused, where the dialog
		// stays open.
		assertFalse(d.isShowing());
		View kin = cell(a, 2);
		assertEquals("Kin", name(kin));
		assertEquals(View.INVISIBLE, kin.findViewById(R.id.imgBloclCall).getVisibility());
		assertEquals(View.VISIBLE, kin.findViewById(R.id.imgBloclMsg).getVisibility());

		// The checkbox turns Work off; the pause saves it all.
		((CheckBox) cell(a, 1).findViewById(R.id.chkSelect)).performClick();
		TestHost.settle();
		ctl.pause();
		TestHost.settle();
		// selectLists returns the lists in the order the grid shows them, so saved.get(2) is the
		// Kin cell and saved.get(1) is Work.
		List<Lists> saved = new ListsDB(a).selectLists();
		assertEquals("Kin", saved.get(2).getName());
		assertFalse(saved.get(2).isCallEnabled());
		assertTrue(saved.get(2).isMsgEnabled());
		assertFalse(saved.get(1).isEnabled());
		assertTrue(saved.get(0).isEnabled());

		// Tapping a list opens its contacts.
		ctl.resume();
		cell(a, 1).findViewById(R.id.lnBkgList).performClick();
		Activity contacts = TestHost.follow(a);
		assertEquals(ContactListAct.class, contacts.getClass());
		assertEquals(a.getText(R.string.textWhitelist) + ": Work", text(contacts.getWindow().getDecorView(),
				R.id.tvConfigurationName));

		// Back on the name dialog keeps the name typed, as OK does.
		a.findViewById(R.id.imgAddLists).performClick();
		TestHost.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.lnWhitelist).performClick();
		TestHost.settle();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edtListsName)).setText("Friends");
		// cancel() is what Back does to a dialog; the list is still created with the typed name
		// and is stored on the next pause.
		d.cancel();
		TestHost.settle();
		assertEquals("Friends", name(cell(a, 0)));
		ctl.pause();
		TestHost.settle();
		assertEquals("Friends", new ListsDB(a).selectLists().get(0).getName());
	}

	@Test
	public void configWithoutNameIsRefused() throws Exception {
		TestHost.device();
		Activity a = Robolectric.buildActivity(NewListsAct.class).setup().get();
		TestHost.settle();
		add(a, R.id.lnWhitelist, "Work");
		cell(a, 0).findViewById(R.id.btnConfigList).performClick();
		TestHost.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edtListsName)).setText("");
		// Emptying the name and pressing OK raises an alert with txtDialogAConfigNoName, while the
		// configuration dialog stays open underneath and the cell keeps its old name.
		d.findViewById(R.id.btnOk).performClick();
		TestHost.settle();
		assertEquals(a.getText(R.string.txtDialogAConfigNoName), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(d.isShowing());
		assertEquals("Work", name(cell(a, 0)));
	}

	@Test
	public void dragToReorderAndToTheTrash() throws Exception {
		TestHost.device();
		ActivityController<NewListsAct> ctl = Robolectric.buildActivity(NewListsAct.class).setup();
		Activity a = ctl.get();
		TestHost.settle();
		// Because the newest list comes first, the grid starts as A B C, so cell 2 is C and cell 0
		// is A.
		add(a, R.id.lnBlacklist, "C");
		add(a, R.id.lnWhitelist, "B");
		add(a, R.id.lnBlacklist, "A");
		// Up: C onto A goes before it; down: A onto B goes after it; onto itself or nowhere: nothing.
		drag(a, cell(a, 2), cell(a, 0));
		assertEquals("C A B", names(a));
		drag(a, cell(a, 1), cell(a, 2));
		assertEquals("C B A", names(a));
		// Dropping a cell on itself, or on the add button, which is not a cell, leaves the order
		// as it was.
		drag(a, cell(a, 1), cell(a, 1));
		drag(a, cell(a, 1), a.findViewById(R.id.imgAddLists));
		assertEquals("C B A", names(a));
		ctl.pause();
		TestHost.settle();
		List<Lists> saved = new ListsDB(a).selectLists();
		assertEquals("C", saved.get(0).getName());
		assertEquals("A", saved.get(2).getName());
		// getOrder matches the grid position: A is third, so its order is 2.
		assertEquals(2, saved.get(2).getOrder());

		// The trash: the confirmation names the list; no keeps it, yes deletes it with its contacts.
		ctl.resume();
		ContactListDB contacts = new ContactListDB(a);
		// Contacts 7 and 8 are attached to C and B, so the test can check that a delete drops only
		// the deleted list's contacts.
		contacts.insertContact(7, saved.get(0).getId());
		contacts.insertContact(8, saved.get(1).getId());
		drag(a, cell(a, 0), a.findViewById(R.id.delete_zone_view));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the list \"C\" and its contacts?", shadowOf(d).getMessage());
		// No closes the confirmation and leaves the grid unchanged, so a second drag is needed to
		// bring the dialog back for yes.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.settle();
		assertEquals("C B A", names(a));
		drag(a, cell(a, 0), a.findViewById(R.id.delete_zone_view));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle();
		assertEquals("B A", names(a));
		assertEquals(2, new ListsDB(a).selectLists().size());
		// C's contact went with it, while B's remains.
		assertTrue(contacts.selectList(saved.get(0).getId()).isEmpty());
		assertEquals(1, contacts.selectList(saved.get(1).getId()).size());
	}

	@Test
	public void firstLaunchOffersABlacklist() throws Exception {
		TestHost.device();
		// The launch count is advanced once before MainScreenAct is built; with that count the
		// main screen shows the blacklist offer.
		ABlackListApplication.getInstance().IncrementNumberOfLauches();
		Activity main = Robolectric.buildActivity(MainScreenAct.class).setup().get();
		TestHost.settle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getText(R.string.textOfferCreateBlacklist), shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity lists = TestHost.follow(main);
		assertEquals(NewListsAct.class, lists.getClass());
		// The name dialog opens on the screen's start; the loading dialog came after it.
		Dialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof ListNameDialog)
				d = shown;
		assertTrue(d.isShowing());
		// The offer opens the name dialog for a blacklist, so the blacklist row is visible and the
		// new list is a blacklist.
		assertEquals(View.VISIBLE, d.findViewById(R.id.lnBlacklist).getVisibility());
		((EditText) d.findViewById(R.id.edtListsName)).setText("Family");
		d.findViewById(R.id.btnOk).performClick();
		TestHost.settle();
		assertEquals("Family", name(cell(lists, 0)));
		assertEquals(lists.getText(R.string.textBlacklist), text(cell(lists, 0), R.id.tvListExplain));
	}

	/** Create button -> type dialog -> name dialog, the name typed, OK; returns the screen it opens. */
	private Intent add(Activity a, int type, String name) throws Exception {
		a.findViewById(R.id.imgAddLists).performClick();
		TestHost.settle();
		ShadowDialog.getLatestDialog().findViewById(type).performClick();
		TestHost.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edtListsName)).setText(name);
		d.findViewById(R.id.btnOk).performClick();
		TestHost.settle();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
		// the activity started by its own OK, or null if OK started none.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * i indexes the grid's laid-out children, not adapter positions.
	 */
	private View cell(Activity a, int i) {
		return ((GridView) a.findViewById(R.id.gvLists)).getChildAt(i);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String name(View cell) {
		return text(cell, R.id.tvListName);
	}

	/**
	 * Joins the cells' names with single spaces in grid order, for example "C A B".
	 */
	private String names(Activity a) {
		GridView gv = (GridView) a.findViewById(R.id.gvLists);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < gv.getChildCount(); i++)
			sb.append(i > 0 ? " " : "").append(name(gv.getChildAt(i)));
		return sb.toString();
	}

	/** A finger takes the cell by its handle, moves and lets it go over the middle of target. */
	private void drag(Activity a, View cell, View target) throws Exception {
		// The press starts on the centre of the cell's drag handle, not on the centre of the cell.
		int[] from = centre(cell.findViewById(R.id.imgDragAndDrop));
		int[] to = centre(target);
		long t = SystemClock.uptimeMillis();
		touch(a, t, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Four moves split the vertical distance evenly using integer division: going from y 100
		// to y 300, the finger passes 150, 200, 250 and 300.
		for (int i = 1; i <= 4; i++)
			touch(a, t, MotionEvent.ACTION_MOVE, from[0], from[1] + (to[1] - from[1]) * i / 4);
		// x stays at the handle's x for the whole gesture, so only the drop's height follows the
		// target's centre.
		touch(a, t, MotionEvent.ACTION_UP, from[0], to[1]);
		TestHost.settle();
	}

	/**
	 * Window coordinates, which match what the decor view receives in touch.
	 */
	private int[] centre(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
	}

	private void touch(Activity a, long down, int action, int x, int y) {
		// Every event of one gesture shares the down time t; only the event time advances, and
		// metaState is 0.
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		a.getWindow().getDecorView().dispatchTouchEvent(ev);
		// recycle hands the event back to MotionEvent's pool once it has been dispatched.
		ev.recycle();
	}
}
