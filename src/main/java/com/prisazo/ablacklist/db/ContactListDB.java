/*
 * Stores which phone contacts belong to which lists, along with custom blocking rules, and answers
 * the blocking questions built on them. findNumber and getContactListWithPrecedence join these
 * rows with the lists table, where list_enabled, enable_call or enable_msg, list_order and
 * lst_type decide the outcome. Backup goes through getAllContatsToBackup, and restore through
 * deleteAllContactsBeforeRestore and restoreContacts, which map saved entries back to current
 * contact ids through ContactAPI. All queries use the application's shared database; most swallow
 * errors and return what they have.
 */
package com.prisazo.ablacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.prisazo.abl.collections.ContactBackup;
import com.prisazo.ablacklist.collections.BlockedPhone;
import com.prisazo.ablacklist.collections.CustomRules;
import com.prisazo.ablacklist.contacts.Contact;
import com.prisazo.ablacklist.contacts.ContactAPI;
import com.prisazo.ablacklist.contacts.Phone;
import com.prisazo.ablacklist.ui.ABlackListApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListDB {
	
	private Context context;
	/**
	 * Holds two kinds of row. A membership has a contact's id, a list's id, an empty number_idx
	 * and rule_tp -1. A custom rule has contact_id and list_id 0, its rule number in rule_tp, its
	 * description in txt and its text in column1, with number_idx holding the stripped reversed
	 * number for number rules.
	 */
	public static final String Q_CREATE = "CREATE TABLE contact_list( id INTEGER primary key autoincrement, contact_id INTEGER, list_id INTEGER, txt TEXT, column1 TEXT, column2 TEXT, column3 TEXT, rule_tp INTEGER, number_idx TEXT)";
	public static final String Q_DROP = "drop table contact_list";
	public static final String TAG = ContactListDB.class.getSimpleName();
	
	/**
	 * These statements upgrade tables made before the three extra columns existed, and each one
	 * runs separately.
	 */
	public static final String[] Q_ALTER_TABLE_1 = { "ALTER TABLE contact_list ADD COLUMN column1 TEXT" , 
		"ALTER TABLE contact_list ADD COLUMN column2 TEXT",
		"ALTER TABLE contact_list ADD COLUMN column3 TEXT" };
	
	public static final String[] Q_CREATE_IDX_ARRAY = { "CREATE INDEX c_number_idx ON contact_list(number_idx)" ,
			"CREATE INDEX c_contact_id ON contact_list(contact_id)", 
			"CREATE INDEX c_rule_tp ON contact_list(rule_tp)",
			"CREATE INDEX c_txt ON contact_list(txt)"};
	
	public static final String[] Q_CREATE_IDX_ARRAY2 = { "CREATE INDEX c_listid_idx ON contact_list(list_id, contact_id)"}; 
			
	public ContactListDB(Context context) {
		this.context = context;
	}

	public void deleteContacts(int listId) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try 
		{
			// The contact_id filter keeps custom rules, which are stored under list_id 0, even
			// when listId is 0.
			db.delete("contact_list", "list_id = " + listId + " and contact_id <> 0 ", null);
		}
		catch (Exception ex)
		{
			
		}
		
	}
	
	public void deleteCustomById(long id) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try 
		{
			db.delete("contact_list", "id = " + id, null);
		}
		catch (Exception ex)
		{
		
		}
	
	}
	
	/**
	 * Stores a membership without checking for an existing one, so calling it twice gives two
	 * rows; hasContactInList tells whether one is already there.
	 */
	public void insertContact(long idContact, int idList) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try 
		{
			ContentValues values = new ContentValues();
			
			values.put("contact_id", idContact);
			values.put("number_idx", "");
			values.put("list_id", idList);
			values.put("txt", "");
			values.put("rule_tp", -1);
			
			db.insertOrThrow("contact_list", null, values);
		}
		catch (Exception ex)
		{
			
		}
		
		
	}
	
	public int insertCustomRule(CustomRules rule) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try 
		{
			ContentValues values = new ContentValues();
	
			values.put("contact_id", 0);
			// Number rules are indexed in stripped, reversed form, the same orientation as the
			// caller-ID min match that findNumber searches with; other rules store an empty index.
			values.put("number_idx", rule.isPhoneNumberRule() ? PhoneNumberUtils.getStrippedReversed(rule.getReversedNumber()) : "");
			values.put("list_id", 0);
			values.put("txt",  rule.getDescription());
			values.put("rule_tp", rule.getRuleNumber());
			values.put("column1", rule.getText());
			
			db.insertOrThrow("contact_list", null, values);
		}
		catch (Exception ex)
		{
	
		}
		
		// The id returned is the table's highest id read after the insert, so if the insert failed
		// it is the highest existing id, or 0 if that query fails.
		return getLastInsertedId();
	}
	
	private int getLastInsertedId ()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String query = " select max(id) id from contact_list ";
		int maxId = 0;
		try
		{
			Cursor c = db.rawQuery(query, null);
			
			if(c.moveToNext()) maxId = c.getInt( c.getColumnIndex("id"));  
	
			c.close();
		
		}
		catch (Exception e) 
		{
			Log.d(TAG, e.getMessage());
		}
		
		return maxId;

	}
	
	public List<CustomRules>	selectCustomRules ()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		List<CustomRules> listCustomRules = new ArrayList<CustomRules>();
		
		try
		{
			String query = " select id, txt, number_idx, rule_tp, column1 from contact_list " +
					" where contact_id = 0 order by id desc ";
			
			Cursor c = db.rawQuery(query, null);
			
			while (c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex("id"));
				String desc = c.getString(c.getColumnIndex("txt"));
				int rule_tp = c.getInt(c.getColumnIndex("rule_tp"));
				String revNumber = c.getString(c.getColumnIndex("number_idx"));
				String column1 = c.getString(c.getColumnIndex("column1"));
				
				// Reversing the stored reversed digits again gives back the stripped number for
				// display. SPAM rules store no number_idx: their text (txt) is what CustomAct's
				// duplicate check compares.
				String phoneOrText = CustomRules.isPhoneNumberRule(rule_tp) ? PhoneNumberUtils.getStrippedReversed(revNumber) : desc;
				CustomRules rule = new CustomRules(id, phoneOrText, rule_tp, desc, column1);
				listCustomRules.add(rule);
				
			}
			
			c.close();
		}
		catch (Exception e)
		{
			
		}
	
		return listCustomRules;
	}
	
	/**
	 * Keeps only rule types 1 to 4, and unlike selectCustomRules passes number_idx as stored,
	 * without reversing it, as the rule's phone or text.
	 */
	public List<CustomRules>	selectCustomSPAMRules ()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		List<CustomRules> listCustomRules = new ArrayList<CustomRules>();
		
		try
		{
			String query = " select id, txt, number_idx, rule_tp, column1 from contact_list " +
					" where contact_id = 0 and rule_tp >= 1 and rule_tp <= 4 order by id desc ";
			
			Cursor c = db.rawQuery(query, null);
			
			while (c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex("id"));
				String desc = c.getString(c.getColumnIndex("txt"));
				String revNumber = c.getString(c.getColumnIndex("number_idx"));
				int rule_tp = c.getInt(c.getColumnIndex("rule_tp"));
				String column1 = c.getString(c.getColumnIndex("column1"));
			
				CustomRules rule = new CustomRules(id, revNumber, rule_tp, desc, column1);
				listCustomRules.add(rule);
				
			}
			
			c.close();
		}
		catch (Exception e)
		{
			
		}
	
		return listCustomRules;
	}
	
	
	
	public void	deleteContactById(int listId, long idContact) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try 
		{
			db.delete("contact_list", "list_id = " + listId + " and contact_id = " + idContact, null);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	public boolean 	hasContactInList(int idList, long idContact) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String[] arrCols = { "contact_id"};
		boolean ret = false;
		
		try
		{
		
			// Arguments are bound rather than concatenated, and one matching row is enough for
			// true.
			Cursor c = db.query("contact_list", arrCols, "list_id = ? and contact_id = ?", new String[] { String.valueOf(idList), String.valueOf(idContact)} , null, null, null);
			
			if(c.moveToNext()) ret = true;
			c.close();
		}
		catch (Exception e) {}
		
		return ret;
	}
	
	public List<Long> 	selectList (int idList) {
		
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		String[] arrCols = { "contact_id"};
		List<Long> listContact = new ArrayList<Long>();
		try {
			// Filtering out contact_id 0 leaves custom rules out of the result. An error partway
			// through returns the ids read so far.
			Cursor c = db.query("contact_list", arrCols, "list_id = ? and contact_id <> ?", new String[] { String.valueOf(idList), "0"} , null, null, null);
			
			while (c.moveToNext()) 
			{
				Long contactId = c.getLong( c.getColumnIndex("contact_id"));
				listContact.add(contactId);
			}
			
			c.close();
		} 
		catch (Exception e) 
		{
			
		}
		
		return listContact;
	}
	
	public void restoreContacts (List<ContactBackup> lstCBak)
	{
		if (lstCBak == null || lstCBak.size() == 0)
			return;
		
		ContactAPI cApi = ContactAPI.getAPI(context);
		
		for ( ContactBackup cBak : lstCBak)
		{
			// For each backup, ContactAPI gives candidate contact ids. With several candidates,
			// the one equal to the id of the contact found by display name wins, otherwise the
			// first. For example, candidates [12, 40] with a name match on 40 give 40, and no name
			// match gives 12. No candidates means the entry is skipped.
			List<Long> lstIds = cApi.getContactIdByNumberList(cBak);
			long idFound = -1;
			
			if (lstIds.size() > 1)
			{
				Contact cObj = cApi.getContactByDisplayName(cBak.getDisplayName());
				
				if (cObj != null)
				{
					for ( long id : lstIds)
					{
						if ( id == cObj.getId())
						{
							idFound = id;
							break;
						}
					}
					
					if (idFound == -1)
					{
						idFound = lstIds.get(0);
					}
				}
				else
				{
					idFound = lstIds.get(0);
				}
			}
			else if (lstIds.size() == 1)
			{
				idFound = lstIds.get(0);
			}
			
			if (idFound != -1)
			{
				insertContact(idFound, cBak.getListId());
			}
			
		}
		
		
	}
	
	public void deleteAllContactsBeforeRestore()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		try {
			// Clears every membership row and keeps custom rules, whose contact_id is 0.
			db.delete("contact_list", "contact_id > 0 ", null);
		}
		catch (Exception e) {
			
		}
	}
	
	public List<ContactBackup> getAllContatsToBackup ()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		// Builds one entry per distinct contact and list pair, so a contact in two lists yields
		// two entries. lst_type 1 is read as blocked.
		String query = " select distinct c.contact_id contact_id, l.lst_type lst_type, c.list_id list_id " +
				" from contact_list c inner join lists l on c.list_id = l.id " +
				" where c.contact_id > 0 ";
		
		List<ContactBackup> lstCBak = new ArrayList<ContactBackup>();
		
		ContactAPI cApi = ContactAPI.getAPI(context);
		
		// Unlike the other readers, this query sits in no try block, so an error here reaches the
		// caller.
		Cursor c = db.rawQuery(query, null);
		
		while (c.moveToNext())
		{
			long id = c.getLong(c.getColumnIndex("contact_id"));
			
			Contact contact = cApi.getContactById(id);
			
			if ( contact != null)
			{
				List<Phone> lstPhone = cApi.getPhoneNumbers(id, "");
				// Contacts that ContactAPI no longer finds, or that have no phone numbers, are
				// left out of the backup.
				if (lstPhone == null || lstPhone.size() == 0) continue;
			
				List<String> lstNumbers = new ArrayList<String>();
				
				for ( int i =0; i < lstPhone.size(); i++)
					lstNumbers.add(lstPhone.get(i).getNumber());
				
				boolean isBlocked = ( c.getInt( c.getColumnIndex("lst_type") ) == 1);
				int listId = c.getInt(c.getColumnIndex("list_id"));
				String dName = contact.getDisplayName();
				
				ContactBackup cBak = new ContactBackup(isBlocked, listId, lstNumbers, dName);
				
				lstCBak.add(cBak);
			}
		}
		
		c.close();
		
		
		return lstCBak;
	}
	
	public BlockedPhone findNumber( String number, int blockType )
	{

		String query;
		BlockedPhone blkPhone = null;
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		
		ContactAPI cApi = ContactAPI.getAPI(context);
		
		Phone ph = cApi.getContactPhoneNumber(number);
		
		// When ContactAPI returns a Phone for the number, only that contact's list memberships are
		// checked; custom number rules are consulted only when it returns null. blockType 1
		// selects call-enabled lists and any other value message-enabled ones.
		if (ph != null)
		{
			long idContact = ph.getContactId();
			String qBlockType = ""; 
			if (blockType == 1)
			{
				qBlockType = " and l.enable_call = 1 ";
			}
			else // SMS
			{
				qBlockType = " and l.enable_msg = 1 ";
			}
			
			// Among enabled lists holding the contact, the lowest list_order decides. lst_type 1
			// marks the number blocked, and any other type still yields an entry, marked not
			// blocked. With no matching list the method returns null.
			query = " select c.contact_id, l.lst_type  from contact_list c "
						+ " inner join lists l on c.list_id = l.id "
						+ " where l.list_enabled = 1 and c.contact_id = " + idContact + qBlockType
						+ " order by l.list_order limit 1 ";
			
			try
			{
				Cursor c = db.rawQuery(query, null);
				
	
				if(c.moveToNext()) 
				{
					boolean isBlocked = ( c.getInt( c.getColumnIndex("lst_type") ) == 1 ); 
					blkPhone =  new BlockedPhone(number, isBlocked, idContact, false, context, ph.getType());
				}
				
				c.close(); 
			}
			catch (Exception e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
		else
		{
			String idx;
			String comp;
			String arg;
			// toCallerIDMinMatch gives the number's trailing digits reversed, the same orientation
			// as the stored number_idx. With seven or more of them, a prefix LIKE lets a longer
			// stored number match: the key 7654321 becomes the pattern 7654321%, which matches a
			// stored 76543215551. Shorter keys and non-global text need an exact match.
			if ( PhoneNumberUtils.isGlobalPhoneNumber(number) )
			{
				idx = PhoneNumberUtils.toCallerIDMinMatch(number);
				if ( idx.length() >= 7  )
				{
					comp = " like ? "; 
					arg = idx + "%";
				}
				else
				{
					comp = " = ? "; 
					arg = idx;
				}
			}
			else
			{
				idx = number;
				comp = " = ? ";
				arg = idx;
			}

			// list_id 0 limits the search to custom rules, and only types 0, 5 and 6 count here.
			// Type 6 sets the with-message flag, and the entry's contact id is 0.
			query = " select rule_tp  from contact_list c "
					+ " where c.list_id = 0 and (rule_tp = 0 or rule_tp = 5 or rule_tp = 6) "
					+ " and c.number_idx " + comp;
			
			try
			{
				Cursor c = db.rawQuery(query, new String[] { arg });
				
				if(c.moveToNext()) 
				{
					boolean isBlocked = true; 
					
					long cId = 0;
							
					boolean withMessage = (c.getInt( c.getColumnIndex("rule_tp")) == 6);
					
					blkPhone =  new BlockedPhone(number, isBlocked, cId, withMessage, 
							context, 0);
				}
				
				c.close(); 
			}
			catch (Exception e)
			{
				Log.d(TAG, e.getMessage());
			}
		}
		
		return blkPhone;
	}
	
	
	public HashMap<Long, Boolean> getContactListWithPrecedence ()
	{
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		HashMap<Long, Boolean> hm = new HashMap<Long, Boolean>();
		
		// For each contact, the subquery finds the lowest list_order among its enabled,
		// call-enabled lists, and the outer join reads lst_type from the lists row with that
		// order. Example: a contact in an enabled call list with order 1 and lst_type 1, and in
		// another with order 2 and lst_type 0, maps to true.
		String query = " select t.contact_id contact_id, l.enable_call enable_call, " +
				" l.lst_type lst_type, l.list_enabled list_enabled from lists l inner join " +
				" (select c.contact_id contact_id, min(l.list_order) ord " +
				" from contact_list c inner join lists l on c.list_id = l.id " +
				" where l.enable_call = 1 and l.list_enabled = 1 and c.contact_id <> 0 " +
				" group by c.contact_id) t " +
				" on t.ord = l.list_order ";
		
		try
		{
			Cursor c = db.rawQuery(query, null);
			
			while (c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex("contact_id"));
				boolean isBlocked = (c.getInt( c.getColumnIndex("lst_type")) == 1);
				// Rows are stored in cursor order, so a later row for the same contact replaces an
				// earlier one.
				hm.put(id, isBlocked);
			}
			
			c.close();
			
			query = " select c.contact_id contact_id from contact_list c inner join lists l on c.list_id = l.id " +
					" where (l.enable_call <> 1 or l.list_enabled <> 1) and c.contact_id <> 0 ";
			
			c = db.rawQuery(query, null);
			
			while (c.moveToNext())
			{
				long id = c.getLong(c.getColumnIndex("contact_id"));
				// Contacts that appear only in disabled or non-call lists are added as false, and
				// this never overwrites an entry from the first query.
				if ( hm.containsKey(id) == false )
					hm.put(id, false);
			}
			
			c.close();
			
		}
		catch (Exception e)
		{
			
		}
	
	
		return hm;
	}
	
	

}
