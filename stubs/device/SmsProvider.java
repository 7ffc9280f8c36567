// Stand-in for the phone's SMS provider (Telephony.Sms, authority sms): query and insert on the
// inbox, content://sms/inbox, over the columns _id, address, body and date (milliseconds).
package device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class SmsProvider extends DeviceProvider {

	private static final int INBOX = 1;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("sms", "inbox", INBOX);
	}

	public SmsProvider() {
		super("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) != INBOX)
			throw unknown(uri);
		return db().query("inbox", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != INBOX)
			throw unknown(uri);
		return ContentUris.withAppendedId(uri, db().insertOrThrow("inbox", null, values));
	}
}
