/*
 * Stores settings as text values under integer keys in one SQLite table named config, fetching the
 * database from the application singleton on every call. setKeyValue works as an upsert: it first
 * asks ExistsKey, then inserts a new row or updates the value of the existing one. getValue reads
 * the value back. Every method swallows its exceptions, so a failed write is silent and a failed
 * read looks the same as a missing key.
 */
package com.prisazo.ablacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisazo.ablacklist.ui.ABlackListApplication;

public class KeyValueConfig 
{
	/**
	 * Each key constant names one row, because key is the table's primary key; two constants
	 * sharing a number would overwrite each other's value.
	 */
	public final static int NUMBER_RUN = 5;
	public final static int LAST_CALL_TXT = 6;
	public final static int LAST_MSG_TXT = 7;
	public final static int PWD_KEY = 1;
	public final static int REPEAT_SCHEDULE_WKD = 3;
	public final static int SCHEDULE_TIMES = 4;
	public static final String TAG =  KeyValueConfig.class.getSimpleName(); 
    private Context context;

	public KeyValueConfig(Context ctx)
	{
		this.context = ctx;
	}
	
	public final static String TABLE = "config";
	public static final String Q_CREATE =  "CREATE TABLE " + TABLE + " ( key INTEGER primary key, value TEXT)";
	public static final String Q_DROP = "drop table " + TABLE;

	public static final String[] Q_CREATE_IDX_ARRAY = { "CREATE INDEX keyval_idx ON config(key)"};
	

	public static final String C_KEY = "key";
	public static final String C_VALUE = "value";
	
	public void deleteKey(String key)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			db.delete(TABLE, C_KEY + "=?", new String[] { key });
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * True only when a query for the key returns at least one row. A query error yields false,
	 * which setKeyValue then treats as a missing key and tries an insert.
	 */
	public boolean ExistsKey(int key)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String[] arrCols = {C_KEY};
		Cursor c;
		boolean ret = false;
		try
		{
			c = db.query(TABLE, arrCols, C_KEY + "=" + key, null, null, null, null);
			if(c.moveToNext()) ret = true;
			c.close();			
		}
		catch (Exception e)
		{
		}
		return ret;
	}
	
	public void setKeyValue(int key, String value)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			ContentValues values = new ContentValues();
			values.put(C_VALUE, value);
			// The key column is written only on the insert path; the update path matches the key
			// in its where clause and rewrites just the value. Example: setKeyValue(5, "3") on an
			// empty table inserts (5, "3"), and a later setKeyValue(5, "4") changes that row to
			// "4".
			if(!ExistsKey(key))
			{
				values.put(C_KEY, key);
				db.insertOrThrow(TABLE, null, values);
			}
			else
			{
				db.update(TABLE, values, C_KEY + "=" + key, null);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	public String getValue(int key)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String[] arrCols = {C_VALUE};
		Cursor c;
		String ret = null;
		try
		{
			c = db.query(TABLE, arrCols, C_KEY + "=" + key, null, null, null, null);
			// Returns the stored text, or null when no row matches or the query fails. A stored
			// null also comes back as null, so the three cases look the same to the caller.
			if(c.moveToNext()) ret = c.getString(c.getColumnIndex(C_VALUE));
			c.close();			
		}
		catch (Exception e)
		{
		}
		return ret;
	}
	
}
