/*
 * Creates and migrates the application's SQLite file. SQLiteOpenHelper calls onCreate for a new
 * file, and it builds every table and index in one pass. It calls onUpgrade when the stored
 * version is below VERSION, and that applies, in order, each step whose condition the old version
 * meets. Statements come from the table classes' constants, so a schema change there reaches
 * existing installs only through an upgrade step and a raised VERSION.
 */
package com.prisazo.ablacklist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisazo.ablacklist.ui.ABlackListApplication;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version the next time the
	 * database is opened.
	 */
	private static final int VERSION = 7;
	public static final String DATABASE = "abblacklist.db";
	private Context context;

	public DbHelper (Context context){
		 super(context, DATABASE, null, VERSION);
		 this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		CreateDatabase ( db );
	}
	
	private void CreateDatabase (SQLiteDatabase db )
	{
		db.execSQL ( SmsCallog.Q_CREATE );
		db.execSQL ( ContactListDB.Q_CREATE );
		db.execSQL ( ListsDB.Q_CREATE );
		db.execSQL ( CallogDetailDB.Q_CREATE );
		db.execSQL ( ScheduleDB.Q_CREATE );
		db.execSQL ( KeyValueConfig.Q_CREATE );
		db.execSQL ( LogDB.Q_CREATE );
		
		// Indexes are created only after every table exists, since each CREATE INDEX needs its
		// table.
		ExecMultipleQuery( db , SmsCallog.Q_CREATE_IDX_ARRAY );
		ExecMultipleQuery ( db, LogDB.Q_CREATE_IDX_ARRAY);
		ExecMultipleQuery( db, ContactListDB.Q_CREATE_IDX_ARRAY );
		ExecMultipleQuery( db, KeyValueConfig.Q_CREATE_IDX_ARRAY );
		ExecMultipleQuery( db, CallogDetailDB.Q_CREATE_IDX_ARRAY );
		
		ExecMultipleQuery( db, ContactListDB.Q_CREATE_IDX_ARRAY2 );
		ExecMultipleQuery( db, CallogDetailDB.Q_CREATE_IDX_ARRAY2 );
		ExecMultipleQuery( db, ListsDB.Q_CREATE_IDX_ARRAY_1 );
		
		// Only a newly created database sets the preference that offers to restore a backup.
		ABlackListApplication.getInstance().GetPreference().setOfferToResoreBackup(true);
	}

	private void ExecMultipleQuery(SQLiteDatabase db, String[] arrIdx) {

		for ( String idx : arrIdx )
			db.execSQL ( idx );

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try
		{
			// The conditions overlap, so from version 3 the steps for 3 and below, 4 and below, 5
			// and below, and 6 and below all run, in that order.
			if (oldVersion == 1)
			{	
				db.execSQL ( ContactListDB.Q_CREATE );
				// The columns that the version 6 step adds, with their defaults, are left to it.
				db.execSQL ( "CREATE TABLE lists ( id INTEGER primary key autoincrement, list_enabled INTEGER, list_order INTEGER, list_name TEXT, lst_type INTEGER)" );
				
				// execSQL runs only the first statement of a string, so each one runs on its own.
				ExecMultipleQuery ( db, Updates.getInitialLists(context).split(";\\s*") );
				ExecMultipleQuery ( db, Updates.getPopulateLists(context).split(";\\s*") );
				db.execSQL ( Updates.getPopulateSPAM(context) );
			}
		
			if (oldVersion <= 2)
			{
				// Only the first index set is made here; the second comes from the version 3 step
				// below, which also runs for these databases.
				db.execSQL ( CallogDetailDB.Q_CREATE );
				ExecMultipleQuery(db, CallogDetailDB.Q_CREATE_IDX_ARRAY);
				
				db.execSQL ( Updates.getPopulateDetailChildren1() );
				db.execSQL ( Updates.getPopulateDetailChildren2() );
			}
			
			if (oldVersion <= 3)
			{
				ExecMultipleQuery(db, ContactListDB.Q_CREATE_IDX_ARRAY2);
				ExecMultipleQuery(db, CallogDetailDB.Q_CREATE_IDX_ARRAY2);
			}
			
			// Version 1's step creates contact_list with these columns already.
			if (oldVersion <= 4 && oldVersion > 1)
			{
				ExecMultipleQuery(db, ContactListDB.Q_ALTER_TABLE_1);
			}
			
			if (oldVersion <=5 )
			{
				ABlackListApplication.getInstance().GetPreference().setEnabledForceAirPlaneMode(true);
			}
			
			if (oldVersion <=6 )
			{
				ExecMultipleQuery(db, ListsDB.Q_ALTER_TABLE_1_LISTS);
				ExecMultipleQuery(db, ListsDB.Q_CREATE_IDX_ARRAY_1);
			}
		}
		// A failed step rolls the whole upgrade back: the version stays, and the next open tries again.
		catch (Exception e) { throw e; }
	}
	
	

}
