/*
 * Stores time windows in the schedules table as a start time, an end time and a period integer
 * taken from getPeriodicityDayInteger. selectSchedules reads every row back into Scheduled objects
 * ordered by period. There is no update: insertSchedules only appends rows, so replacing the
 * stored set needs deleteSchedules first, or old rows remain beside new ones.
 */
package com.prisazo.ablacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisazo.ablacklist.collections.Scheduled;
import com.prisazo.ablacklist.ui.ABlackListApplication;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDB 
{

	public static final String TAG =  ScheduleDB.class.getSimpleName(); 
    private Context context;

	public ScheduleDB(Context ctx)
	{
		this.context = ctx;
	}
	
    final static public String TABLE = "schedules";
    
	public static final String Q_CREATE =  "CREATE TABLE " + TABLE + " ( id INTEGER primary key autoincrement, ini_time INTEGER, fin_time INTEGER, period INTEGER)";
	public static final String Q_DROP = "drop table " + TABLE;
	
	public static final String C_ID = "id";
	public static final String C_INITIAL_TIME = "ini_time";
	public static final String C_FINAL_TIME = "fin_time";
	public static final String C_PERIOD = "period";
	
	
	public void deleteSchedules()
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
	
	
	public void insertSchedules(List<Scheduled> lstSchProf)
	{
		SQLiteDatabase db;
		
		// An empty list returns before the database is even fetched.
		if(lstSchProf.size() == 0) return;
		db = ABlackListApplication.getInstance().getDb();
		// The loop runs inside one try but not inside a transaction. A failure on the third of
		// five schedules therefore leaves the first two stored and skips the rest, without
		// reporting it.
		try
		{
			for(Scheduled schP : lstSchProf)
			{
				ContentValues values = new ContentValues();
				
				values.put(C_INITIAL_TIME, schP.getInitialTime());
				values.put(C_FINAL_TIME, schP.getFinalTime());
				values.put(C_PERIOD, schP.getPeriodicityDayInteger());
				db.insertOrThrow(TABLE, null, values);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	public ArrayList<Scheduled> selectSchedules()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String[] arrCols = {C_ID, C_INITIAL_TIME, C_FINAL_TIME, C_PERIOD};
		Cursor c;
		ArrayList<Scheduled> arrSchObj = new ArrayList<Scheduled>();
		
		try
		{
			// Ordering by the period column groups schedules with the same period value. Rows with
			// an equal period come back in no order that the query guarantees.
			c = db.query(TABLE, arrCols, null, null, null, null, C_PERIOD);
			while(c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex(C_ID));
				long initialTime = c.getLong(c.getColumnIndex(C_INITIAL_TIME));
				long finalTime = c.getLong(c.getColumnIndex(C_FINAL_TIME));
				
				int period = c.getInt(c.getColumnIndex(C_PERIOD));
				
				// Each Scheduled is rebuilt from the same raw period integer that insertSchedules
				// wrote, along with the row id.
				Scheduled schObj = new Scheduled(id, initialTime, finalTime, period);
				arrSchObj.add(schObj);
			}
			c.close();		
			return arrSchObj;
		}
		catch (Exception e) {
		}
		return arrSchObj;
	}

	
}
