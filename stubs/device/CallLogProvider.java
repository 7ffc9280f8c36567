// Stand-in for the phone's call log provider (CallLog.Calls, authority call_log): query, insert
// and delete on content://call_log/calls, over the columns _id, number, date, duration, type, new
// and name (CACHED_NAME, null for a number that is not a contact).
package device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class CallLogProvider extends DeviceProvider {

	private static final int CALLS = 1;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("call_log", "calls", CALLS);
	}

	public CallLogProvider() {
		super("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER NOT NULL DEFAULT 0, type INTEGER, new INTEGER NOT NULL DEFAULT 1, name TEXT)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) != CALLS)
			throw unknown(uri);
		return db().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != CALLS)
			throw unknown(uri);
		return ContentUris.withAppendedId(uri, db().insertOrThrow("calls", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != CALLS)
			throw unknown(uri);
		return db().delete("calls", selection, selectionArgs);
	}
}
