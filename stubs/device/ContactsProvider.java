// Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts).
// Answers: query/insert of contacts (_id, display_name, send_to_voicemail), query/update of
// contacts/<id>, query/insert of data/phones (CommonDataKinds.Phone: contact_id, data1 = number,
// data2 = type, display_name) and query of phone_lookup/<number>, which matches numbers by their
// caller-id min match as the phone does. A phone row is inserted straight into data/phones with
// its contact_id (the device would take a raw contact and a data row).
package device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * No delete is overridden here, so every delete throws IllegalArgumentException, whereas the
 * device's contacts provider deletes contacts; an update of data/phones throws as well.
 */
public class ContactsProvider extends DeviceProvider {

	private static final int CONTACTS = 1, CONTACT_ID = 2, PHONES = 3, PHONE_LOOKUP = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT_ID);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
	}

	public ContactsProvider() {
		super("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " send_to_voicemail INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " data1 TEXT, data2 INTEGER, min_match TEXT)",
			"CREATE VIEW phone_view AS SELECT p._id _id, p.contact_id contact_id, p.data1 data1,"
				+ " p.data2 data2, c.display_name display_name FROM phones p JOIN contacts c ON c._id = p.contact_id",
			"CREATE VIEW lookup_view AS SELECT c._id _id, c.display_name display_name, p.data1 number,"
				+ " p.data2 type, c.send_to_voicemail send_to_voicemail, p.min_match min_match"
				+ " FROM phones p JOIN contacts c ON c._id = p.contact_id");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			// A contacts row has only _id, display_name and send_to_voicemail, so a null
			// projection returns just these three columns, far fewer than the device's provider
			// returns.
			return db().query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT_ID:
			return db().query("contacts", projection, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }),
					null, null, sortOrder);
		case PHONES:
			return db().query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE_LOOKUP:
			String minMatch = PhoneNumberUtils.toCallerIDMinMatch(uri.getLastPathSegment());
			return db().query("lookup_view", projection, DatabaseUtils.concatenateWhere(selection, "min_match = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { minMatch }),
					null, null, sortOrder);
		default:
			throw unknown(uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return ContentUris.withAppendedId(uri, db().insertOrThrow("contacts", null, values));
		case PHONES:
			ContentValues row = new ContentValues(values);
			row.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(values.getAsString("data1")));
			return ContentUris.withAppendedId(uri, db().insertOrThrow("phones", null, row));
		default:
			throw unknown(uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db().update("contacts", values, selection, selectionArgs);
		case CONTACT_ID:
			return db().update("contacts", values, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }));
		default:
			throw unknown(uri);
		}
	}
}
