/*
 * Robolectric tests of backing up to external storage and restoring, driven through BackupAct's
 * two image buttons and the restore question MainScreenAct asks on an empty database. data() puts
 * two lists, their members, a custom rule and two settings into the fields every test shares, so
 * it must run before any of them is read. assertRestored() checks that exact state afterwards.
 * Dialog text is read from the newest alert dialog, and TestHost.settle() follows each click so
 * the background work and its dialogs have finished.
 */
package com.prisazo.ablacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;

import com.prisazo.abl.collections.Backup;
import com.prisazo.abl.collections.FileContent;
import com.prisazo.ablacklist.business.BackupProcess;
import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.collections.CustomRules;
import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.ListsDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.BackupAct;
import com.prisazo.ablacklist.ui.activity.MainScreenAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Backup to external storage and restore from it (BackupAct, and the main screen's offer on a fresh database). */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * Filled by data(): work and family are the ids getLastInsertedId gave the two lists, ann and
	 * bob the contact ids put in them.
	 */
	private Application app;
	private ListsDB lists;
	private ContactListDB members;
	private Preference pref;
	private int work, family;
	private long ann, bob;

	/** Two lists with a contact each, a custom rule and changed settings. */
	private void data() throws Exception {
		TestHost.device();
		// Mounted so the backup can write its file; restoreRules unmounts it to get the error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		lists = new ListsDB(app);
		members = new ContactListDB(app);
		pref = ABlackListApplication.getInstance().GetPreference();
		ann = TestHost.contact("Ann", "5551001");
		bob = TestHost.contact("Bob", "5552002");
		// The Lists arguments are id, name, enabled, order, type, then the call and message
		// switches; Work is enabled and Family not, which assertRestored reads back as Work+ and
		// Family-.
		lists.insertList(new Lists(0, "Work", true, 0, 1, true, true), 0);
		work = lists.getLastInsertedId();
		lists.insertList(new Lists(0, "Family", false, 1, 2, true, false), 1);
		family = lists.getLastInsertedId();
		members.insertContact(ann, work);
		members.insertContact(bob, family);
		members.insertCustomRule(new CustomRules(0, "5559999", CustomRules.Rules.BlockPhoneFrom.ordinal(), "5559999", null));
		// Action "1" is voicemail, which assertRestored checks through redirectCallsToVoicemail.
		pref.putValue("pKeyBLAction", "1");
		pref.putValue("pKeySMSReplyMessage", "Busy, call later");
	}

	/**
	 * Only the newest alert dialog is read, so this must be called before any later dialog opens.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Answers yes to the newest dialog and settles, so the work that answer starts, and any dialog
	 * it shows, is done before the next check.
	 */
	private static void yes() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.settle();
	}

	/** The data as backed up in data(). */
	private void assertRestored() {
		List<String> names = new ArrayList<String>();
		// Each name gets + or - for its enabled flag; the expected order follows list order 0 then
		// 1, and the Later list added after the backup must be gone.
		for (Lists l : lists.selectLists())
			names.add(l.getName() + (l.isEnabled() ? "+" : "-"));
		assertEquals(Arrays.asList("Work+", "Family-"), names);
		// Members are looked up by the old list ids, so the restore must bring the lists back
		// under the same ids.
		assertEquals(Arrays.asList(ann), members.selectList(work));
		assertEquals(Arrays.asList(bob), members.selectList(family));
		List<CustomRules> rules = members.selectCustomRules();
		assertEquals(1, rules.size());
		assertEquals("5559999", rules.get(0).getReversedNumber());
		assertTrue(pref.redirectCallsToVoicemail());
		assertEquals("Busy, call later", pref.getSMSReplyText());
	}

	/** data(), then a backup through BackupAct's button; returns that screen. */
	private BackupAct backedUp() throws Exception {
		data();
		BackupAct a = Robolectric.buildActivity(BackupAct.class).setup().get();
		TestHost.settle();
		a.findViewById(R.id.imgRunBackup).performClick();
		TestHost.settle();
		return a;
	}

	@Test
	public void backupThenRestoreBringsTheDataBack() throws Exception {
		BackupAct a = backedUp();
		// The backup is expected as ABlacklist.bak at the storage root; the success message is the
		// string, a newline, then that path.
		File bak = new File(Environment.getExternalStorageDirectory(), "ABlacklist.bak");
		assertTrue(bak.exists());
		assertEquals(app.getString(R.string.textMsgBackupSuccess) + "\n" + bak.getAbsolutePath(), message());

		// The data changes after the backup: a list, a member and the rule go, another list comes, settings reset.
		lists.deleteList(family);
		members.deleteContactById(work, ann);
		members.deleteCustomById(members.selectCustomRules().get(0).getId());
		lists.insertList(new Lists(0, "Later", true, 2, 1, true, true), 2);
		pref.Reset();

		// Nothing is restored before yes: the overwrite question comes first.
		a.findViewById(R.id.imgRunRestore).performClick();
		assertEquals(app.getString(R.string.textDlgOverwriteDataRestore), message());
		yes();
		assertEquals(app.getString(R.string.textMsgRestoreSuccess) + "\n" + bak.getAbsolutePath(), message());
		assertRestored();
	}

	@Test
	public void restoreRules() throws Exception {
		data();
		BackupAct a = Robolectric.buildActivity(BackupAct.class).setup().get();
		TestHost.settle();
		// No backup file yet: the restore says so and asks nothing.
		a.findViewById(R.id.imgRunRestore).performClick();
		assertEquals(app.getString(R.string.textMsgNoBackup), message());
		// No external storage: the backup fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.imgRunBackup).performClick();
		TestHost.settle();
		assertEquals(app.getString(R.string.textMsgBackupError), message());
		// Mounted again and backed up for real, so a file exists for the fresh-database part.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.imgRunBackup).performClick();
		TestHost.settle();

		// A fresh database (the app's data gone, the backup kept): the main screen offers the restore.
		ABlackListApplication.getInstance().CloseDb();
		// DeleteDatabase must report true; with the preferences reset too, the empty selectLists
		// shows the app starting from nothing.
		assertTrue(BackupProcess.DeleteDatabase(app));
		pref.Reset();
		assertTrue(lists.selectLists().isEmpty());
		// Launching the main screen on that empty database, with a backup present, raises the
		// restore question.
		Robolectric.buildActivity(MainScreenAct.class).setup().get();
		TestHost.settle();
		assertEquals(app.getString(R.string.txtWantRestoreBackup), message());
		yes();
		assertRestored();
	}

	@Test
	public void failedRestoreLeavesTheDataAsItWas() throws Exception {
		BackupAct a = backedUp();
		// The backup's settings part cut short, as a copy that broke off leaves it
		File bak = new File(Environment.getExternalStorageDirectory(), "ABlacklist.bak");
		Backup b;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(bak))) {
			// The file holds one serialized Backup; index 1 of its FileContent array is the
			// settings part, whose bytes are halved, so 200 bytes become the first 100.
			b = (Backup) in.readObject();
		}
		FileContent settings = b.getArrFileContent()[1];
		settings.setContent(Arrays.copyOf(settings.getContent(), settings.getContent().length / 2));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bak))) {
			out.writeObject(b);
		}

		// Changes made after the backup that a failed restore must keep.
		lists.deleteList(family);
		pref.putValue("pKeySMSReplyMessage", "Later");
		a.findViewById(R.id.imgRunRestore).performClick();
		yes();
		assertEquals(app.getString(R.string.textMsgRestoreError), message());
		// One list left (Work) and the new reply text show that nothing from the backup was
		// applied.
		assertEquals(1, lists.selectLists().size());
		assertEquals("Later", pref.getSMSReplyText());
		// No .temp file may stay next to abblacklist.db after the failure.
		assertFalse(new File(app.getDatabasePath("abblacklist.db").getPath() + ".temp").exists());
	}
}
