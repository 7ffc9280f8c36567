/*
 * Keeps a debug log in the logdebug table. insertLog writes each entry to Android's Log at debug
 * level and stores it with the current time, a tag and a description. Entries are read back newest
 * first, either all of them or filtered by tag, and can be deleted the same two ways. Every
 * database error is caught and ignored, so logging never throws to the caller, and reads return an
 * empty or partial list on failure.
 */
package com.prisazo.ablacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.LogObject;

import java.util.ArrayList;
import java.util.List;

public class LogDB 
{

	private Context context;

	public LogDB(Context ctx)
	{
		this.context = ctx;
	}
	
    final static public String TABLE = "logdebug";
	public static final String TAG =  LogDB.class.getSimpleName();
	
	public static final String Q_CREATE =  "CREATE TABLE " + TABLE + " ( id INTEGER primary key autoincrement, date INTEGER, tag TEXT, descr TEXT)";
	public static final String Q_DROP = "drop table " + TABLE;

	/**
	 * The index leads with tag, which matches the tag filters in selectLogByTag and deleteByTag.
	 */
	public static final String[] Q_CREATE_IDX_ARRAY = { "CREATE INDEX logtag_idx ON logdebug(tag, date)"};

	
	public static final String C_ID = "id";
	public static final String C_DATE = "date";
	public static final String C_TAG = "tag";
	public static final String C_DESCR = "descr";
	
	public void deleteAll()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			db.delete(TABLE, null, null);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void deleteByTag(String tag)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			db.delete(TABLE, C_TAG + " = ?", new String[] { tag });
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void insertLog(String tag, String text)
	{
		
		// The logcat write comes before the database call, so the message still shows there when
		// the insert fails.
		Log.d(tag, text);
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			ContentValues values = new ContentValues();
			// Milliseconds since the Unix epoch, handed back as the date of each LogObject.
			values.put(C_DATE, System.currentTimeMillis());
			values.put(C_DESCR, text);
			values.put(C_TAG, tag);
			
			db.insertOrThrow(TABLE, null, values);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public List<LogObject> selectLog()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String[] arrCols = {C_ID, C_DATE, C_TAG, C_DESCR};
		Cursor c;
		List<LogObject> lstLog = new ArrayList<LogObject>();
		
		try
		{
			// Sorting by id descending puts the newest entry first, because autoincrement ids grow
			// with each insert; entries with equal timestamps still keep their insert order.
			c = db.query(TABLE, arrCols, null, null, null, null, C_ID + " DESC ");
			while(c.moveToNext())
			{
				String description = c.getString(c.getColumnIndex(C_DESCR));
				String tag = c.getString(c.getColumnIndex(C_TAG));
				
				long id = c.getLong(c.getColumnIndex(C_ID));
				long date = c.getLong(c.getColumnIndex(C_DATE));
				
				LogObject lObj = new LogObject(id, tag, date, description);
				lstLog.add(lObj);
			}
			c.close();		
			return lstLog;
		}
		catch (Exception e) {
		}
		return lstLog;
	}	
	
	public List<LogObject> selectLogByTag(String tag)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String[] arrCols = {C_ID, C_DATE, C_TAG, C_DESCR};
		Cursor c;
		List<LogObject> lstLog = new ArrayList<LogObject>();
		
		try
		{
			// The tag is bound as a parameter. Since the where clause already fixes it, each
			// LogObject receives the argument tag instead of a value read from the column.
			c = db.query(TABLE, arrCols, C_TAG + " = ?", new String[] { tag }, null, null, C_ID + " DESC ");
			while(c.moveToNext())
			{
				String description = c.getString(c.getColumnIndex(C_DESCR));
				
				long id = c.getLong(c.getColumnIndex(C_ID));
				long date = c.getLong(c.getColumnIndex(C_DATE));
				
				LogObject lObj = new LogObject(id, tag, date, description);
				lstLog.add(lObj);
			}
			c.close();		
			return lstLog;
		}
		catch (Exception e) {
		}
		return lstLog;
	}	
	
}
