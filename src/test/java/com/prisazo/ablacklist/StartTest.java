/*
 * Runs the app from its launcher entry to the refused-licence screen, and checks how a hand-made
 * version 1 database is upgraded. The first test follows each started activity with
 * TestHost.follow, prints the last screen and its dialog, then taps the negative button and
 * expects that screen to finish. The second closes the app's database, rewrites the file with two
 * version 1 tables and three contact_bl rows, and lets ListsDB open it. It then checks the lists,
 * the contact rows moved into contact_list, the new version and an index.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.db.ListsDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.NotLicensedAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: launcher -> SplashAct -> licence check (refused) -> NotLicensedAct's dialog. Prints where it ends. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherEndsOnTheUnlicensedDialog() throws Exception {
		TestHost.device();
		// launch resolves the launcher entry, or the activity its alias points to, and follow
		// builds each screen started until the last one.
		Activity a = TestHost.follow(TestHost.launch());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The print is for whoever reads the test output; the asserts below check the same screen
		// and title.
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

	/** A database of version 1 (lists kept in contact_bl) comes up whole at the start. */
	@Test
	public void versionOneDatabaseIsUpgraded() throws Exception {
		// The app's connection is closed first, so the next access opens the file written here.
		ABlackListApplication.getInstance().CloseDb();
		File f = RuntimeEnvironment.getApplication().getDatabasePath("abblacklist.db");
		// Any existing file is removed, so only the tables created below exist.
		f.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		db.execSQL("CREATE TABLE sms_callog ( id INTEGER primary key autoincrement, date INTEGER, contact_id INTEGER, contact_name TEXT, from_address TEXT, type_log INTEGER, is_new INTEGER, contact_type INTEGER, body TEXT)");
		db.execSQL("CREATE TABLE contact_bl ( id INTEGER primary key autoincrement, contact_id INTEGER, number TEXT, number_idx TEXT, blocked INTEGER)");
		// Three rows: contacts 7 and 8 and a row with contact_id 0, with blocked set to 1, 0 and
		// 1.
		db.execSQL("insert into contact_bl (contact_id, number, number_idx, blocked) values (7, '5551001', '1001555', 1), (8, '5552002', '2002555', 0), (0, '5553003', '3003555', 1)");
		// Marks the file as version 1, the starting point of the upgrade checked below.
		db.setVersion(1);
		db.close();

		List<String> lists = new ArrayList<String>();
		// Reading the lists through ListsDB is what reopens the file and upgrades it.
		for (Lists l : new ListsDB(RuntimeEnvironment.getApplication()).selectLists())
			lists.add(l.getId() + " " + l.getName() + " " + l.isCallEnabled());
		// After the upgrade there are two lists, with ids 1 and 2.
		assertEquals(Arrays.asList("1 My blacklist true", "2 My whitelist true"), lists);
		db = ABlackListApplication.getInstance().getDb();
		assertEquals(7, db.getVersion());
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery("select contact_id, list_id, txt from contact_list order by id", null);
		while (c.moveToNext())
			rows.add(c.getLong(0) + " " + c.getInt(1) + " " + c.getString(2));
		c.close();
		// Each contact_bl row becomes a contact_list row in the same order, and the number moves
		// to txt. Blocked 1 goes to list 1 and blocked 0 to list 2, so (8, '5552002', 0) becomes
		// "8 2 5552002".
		assertEquals(Arrays.asList("7 1 5551001", "8 2 5552002", "0 1 5553003"), rows);
		// moveToFirst is true only when sqlite_master holds an object named c_list_enabled_idx.
		c = db.rawQuery("select name from sqlite_master where name = ?", new String[] { "c_list_enabled_idx" });
		assertTrue(c.moveToFirst());
		c.close();
	}
}
