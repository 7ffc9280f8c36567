/*
 * Keeps a link table that groups ids under a shared parent: each row pairs one id_parent with one
 * id_child, and two indexes cover lookups from either side. Callers add pairs with insert, read a
 * child's whole group with getListIdByChildId and drop a group through any one member. Every
 * method uses the application's shared database and swallows errors, so a failure shows only as an
 * empty or unchanged result.
 */
package com.prisazo.ablacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prisazo.ablacklist.ui.ABlackListApplication;

import java.util.ArrayList;
import java.util.List;

public class CallogDetailDB {
	
	/**
	 * There is no key or unique constraint, so inserting the same pair twice stores two rows.
	 */
	public static final String Q_CREATE = "CREATE TABLE detail_children (  id_parent INTEGER, id_child INTEGER)";
	public static final String Q_DROP = "drop table detail_children";
	public static final String[] Q_CREATE_IDX_ARRAY = { "CREATE INDEX parentchild_idx ON detail_children(id_parent, id_child)" };
	public static final String[] Q_CREATE_IDX_ARRAY2 = { "CREATE INDEX childparent_idx ON detail_children(id_child, id_parent)" };
	
	public CallogDetailDB(Context context) {
		
	}
	
	public void insert(long idParent, long idChild) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		ContentValues values = new ContentValues();
		
		values.put("id_parent", idParent);
		values.put("id_child", idChild);
		
		try 
		{
			db.insertOrThrow("detail_children", null, values);
		}
		catch (SQLException ex)
		{
			
		}
	}
	
	public void deleteByChilId ( long idChild )
	{
		// Removes the child's whole group, not just the child: the parent is looked up first and
		// every row under it is deleted. A child with no row gives parent 0, so rows with
		// id_parent 0 are the ones deleted.
		long idParent = getParentId(idChild);
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try 
		{
			db.delete("detail_children", "id_parent = " + idParent, null);
		}
		catch (Exception ex)
		{
			
		}
		
	}

	public void deleteAll ()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try 
		{
			db.delete("detail_children", null, null);
		}
		catch (Exception ex)
		{
			
		}
		
	}
	
	public List<Long> 	getListIdByChildId ( long idChild )
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		// The subquery picks one parent for the child, so the list holds every sibling plus the
		// child itself. An unknown child makes the subquery NULL, which matches no row, so the
		// list comes back empty.
		String query = " select id_child from detail_children where id_parent = (select id_parent from detail_children where id_child = " +
				idChild + " limit 1) ";
		
		List<Long> lst = new ArrayList<Long>();

		try
		{
			Cursor c = db.rawQuery(query, null);
			while (c.moveToNext())
			{
				lst.add (c.getLong(c.getColumnIndex("id_child")));
			}
			c.close();
			
			return lst;
		}
		catch (Exception e)
		{
			
		}

		return lst;
	}
	
	
	private Long	getParentId ( long idChild )
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		String query = " select id_parent from detail_children where id_child = " +
				idChild + " limit 1";
		Long id = 0L;

		try
		{
			Cursor c = db.rawQuery(query, null);
			if(c.moveToNext()) id = c.getLong(c.getColumnIndex("id_parent"));
			c.close();
		}
		catch (Exception e)
		{
			
		}
		
		return id;
	}
	
}
