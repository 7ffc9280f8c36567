/*
 * Persists the lists table, where each row holds a name, a type, a display order and flags for the
 * list itself, calls and messages, with booleans stored as 1 or 0. selectLists reads every row
 * sorted by list_order into Lists objects. insertList updates a row by id or inserts a new one,
 * and saveLists rewrites the order of a whole collection by saving each element at its position.
 * getLastInsertedId returns the highest id, which after inserting a new list is that list's id,
 * since autoincrement ids only grow.
 */
package com.prisazo.ablacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.ui.ABlackListApplication;

import java.util.ArrayList;
import java.util.List;

public class ListsDB 
{
	
	public static final String TAG =  ListsDB.class.getSimpleName(); 
    private Context context;

	public ListsDB(Context ctx)
	{
		this.context = ctx;
	}
	
	public static final String Q_CREATE =  "CREATE TABLE lists ( id INTEGER primary key autoincrement, list_enabled INTEGER, list_order INTEGER, enable_call INTEGER, enable_msg INTEGER, extra1 TEXT, extra2 TEXT, list_name TEXT, lst_type INTEGER)";
	public static final String Q_DROP = "drop table lists";

	/**
	 * These statements add the call and message flags and two extra text columns to a lists table
	 * created without them. DEFAULT 1 makes existing lists apply to both calls and messages.
	 */
	public static final String[] Q_ALTER_TABLE_1_LISTS = { 
		"ALTER TABLE lists ADD COLUMN enable_call INTEGER DEFAULT 1",
		"ALTER TABLE lists ADD COLUMN enable_msg INTEGER DEFAULT 1",
		"ALTER TABLE lists ADD COLUMN extra1 TEXT",
		"ALTER TABLE lists ADD COLUMN extra2 TEXT"
		};

	public static final String[] Q_CREATE_IDX_ARRAY_1 = { "CREATE INDEX c_list_enabled_idx ON lists(list_enabled, enable_call, enable_msg)"};

	
	public List<Lists> selectLists()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String query = " select id, list_name, list_enabled, lst_type, list_order, enable_call, enable_msg  from lists order by list_order ";
		boolean isEnabled, enableCall;
		int cId, order, lst_type;
		String name;
		List<Lists> lstConfig = new ArrayList<Lists>(); 
		try
		{
			Cursor c = db.rawQuery(query, null);
			while(c.moveToNext())
			{
				// A flag reads as true only when the stored value is exactly 1; any other value
				// reads as false.
				isEnabled = c.getInt(c.getColumnIndex("list_enabled")) == 1;
				name = c.getString(c.getColumnIndex("list_name"));
				cId = c.getInt(c.getColumnIndex("id"));
				order = c.getInt(c.getColumnIndex("list_order")); 
				lst_type = c.getInt(c.getColumnIndex("lst_type"));
			    enableCall = c.getInt(c.getColumnIndex("enable_call")) == 1;
				boolean enableMsg = c.getInt(c.getColumnIndex("enable_msg")) == 1;
				
				Lists lt = new Lists(cId, name, isEnabled, order, lst_type, enableCall, enableMsg);
				lstConfig.add(lt);
			}
			c.close();			
		}
		catch (Exception e) {
			
			// Rows read before an error stay in the list, so a failure partway through the cursor
			// returns a partial result rather than an empty one.
			Log.d(TAG, e.getMessage());
		}
		return lstConfig;
		
	}

	public boolean insertList1(Lists lt)
	{
		// Passing -1 leaves list_order out of the values. An update then keeps the stored order,
		// and an insert leaves the order NULL, which SQLite sorts before every numbered list.
		return insertList(lt,-1);
	}
	
	public boolean insertList(Lists lt, int order)
	{
		boolean ret = true;
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			ContentValues values = new ContentValues();
			values.put("list_name", lt.getName());
			values.put("list_enabled", lt.isEnabled() ? 1: 0);
			// -1 keeps the stored order untouched
			if(order != -1) values.put("list_order", order);

			values.put("lst_type", lt.getListType());
			values.put("enable_call", lt.isCallEnabled() ? 1 : 0);
			values.put("enable_msg", lt.isMsgEnabled() ? 1 : 0);
			
			// An id of 0 marks a list not yet stored, so it is inserted and gets an autoincrement
			// id. Any other id updates that row. An id that matches no row changes nothing but
			// still returns true, because no exception is raised.
			if(lt.getId() != 0)
			{
				db.update("lists", values, " id = " + lt.getId(), null);
			}
			else
			{
				db.insertOrThrow("lists", null, values);
			}
		}
		catch(Exception e)
		{
			ret = false;
		}
		return ret;
	}
	
	public int getLastInsertedId()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String querySql = " select max(id) id from lists ";
		
		int maxId = 0;
		try
		{
			Cursor c = db.rawQuery(querySql, null);
			if(c.moveToNext())
			{
				maxId = c.getInt(c.getColumnIndex("id"));
			}
			c.close();			
		}
		catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		// maxId stays 0 when the query fails.
		return maxId;
	}
	
	public boolean saveLists(List<Lists> lists)
	{
		boolean ret = false;
		try
		{
			// Each element is saved with its index as list_order, so the order of the collection
			// passed in becomes the stored order: [A, B, C] gets 0, 1, 2. insertList catches its
			// own errors and returns false, and this loop ignores that, so ret is true even if
			// some saves failed.
			for(int i = 0; i < lists.size(); i++)
			{
				Lists lt = lists.get(i);
				insertList(lt, i);
			}
			ret = true;
		}
		catch(Exception e)
		{
			
		}
		return ret;
	}

	
	public void deleteList(int id)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			db.delete("lists", " id = " + id, null);
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	/**
	 * Only list_enabled changes; the name, flags and order of the row stay as stored.
	 */
	public void setEnableConfiguration(int idList, boolean isEnabled)
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		try
		{
			ContentValues values = new ContentValues();
			values.put("list_enabled", isEnabled?1:0);
			db.update("lists", values, "id = " + idList, null);
		}
		catch (Exception e) {
		}
		
	}
	
	
}
