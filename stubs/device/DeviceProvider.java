// Stand-in for the phone's own content providers (contacts, call log, SMS): the shared part, an
// in-memory SQLite database per provider instance, created from the subclass's schema. What a
// provider does not answer throws, as the device does for an unknown URI.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class DeviceProvider extends ContentProvider {

	private final String[] schema;
	private SQLiteOpenHelper helper;

	protected DeviceProvider(String... schema) {
		this.schema = schema;
	}

	@Override
	public boolean onCreate() {
		// No file name: the database lives as long as the provider
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : schema)
					db.execSQL(sql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	protected SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	protected static IllegalArgumentException unknown(Uri uri) {
		return new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw unknown(uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw unknown(uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw unknown(uri);
	}
}
