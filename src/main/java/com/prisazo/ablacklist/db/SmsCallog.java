/*
 * Stores calls and messages in the sms_callog table and groups them into conversations through the
 * detail_children links handled by CallogDetailDB. insertSmsCallog writes a row and reads its id
 * back as the child. It then finds the lowest id with the same log type and a matching sender to
 * use as the parent, and records the pair. The list query shows one row per parent, the one with
 * the highest child id, while the detail query returns every row that shares a parent. Database
 * work goes through the shared database from ABlackListApplication, and most methods ignore
 * database errors.
 */
package com.prisazo.ablacklist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.prisazo.ablacklist.collections.Call;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.collections.SmsObj;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmsCallog {

	public static final String TABLE = "sms_callog";

	public static final String C_ID = "id";
	public static final String C_DATE = "date";
	public static final String C_CONTACT_ID = "contact_id";
	public static final String C_CONTACT_NAME = "contact_name";
	public static final String C_FROM = "from_address";
	public static final String C_LOG_TYPE = "type_log";
	public static final String C_IS_NEW = "is_new";
	public static final String C_CONTACT_TYPE = "contact_type";
	public static final String C_BODY = "body";

	public static final String TAG = SmsCallog.class.getSimpleName();

	/**
	 * The id is AUTOINCREMENT, so ids only grow; getLastInsertedId and the max(id_child) join in
	 * selectSMSCallLog rely on the newest row having the largest id.
	 */
	public static final String Q_CREATE = "CREATE TABLE " + TABLE + " ( " + C_ID + " INTEGER primary key autoincrement"
			+ ", " + C_DATE + " INTEGER, " + C_CONTACT_ID + " INTEGER, " + C_CONTACT_NAME + " TEXT, " + C_FROM
			+ " TEXT, " + C_LOG_TYPE + " INTEGER, " + C_IS_NEW + " INTEGER, " + C_CONTACT_TYPE + " INTEGER, " + C_BODY
			+ " TEXT)";

	/**
	 * These index the column combinations that selectSMSCallLog sorts by: log type, unread flag,
	 * or date, each followed by name.
	 */
	public static final String[] Q_CREATE_IDX_ARRAY = new String[] {
			"CREATE INDEX clmess_idx ON " + TABLE + "(" + C_LOG_TYPE + ", " + C_DATE + ", " + C_CONTACT_NAME + ")",
			"CREATE INDEX clcall_idx ON " + TABLE + "(" + C_LOG_TYPE + ", " + C_DATE + ", " + C_CONTACT_NAME + ")",
			"CREATE INDEX clunr_idx ON " + TABLE + "(" + C_IS_NEW + ", " + C_DATE + ", " + C_CONTACT_NAME + ")",
			"CREATE INDEX clrecen_idx ON " + TABLE + "(" + C_DATE + ", " + C_CONTACT_NAME + ")" };

	public static final String Q_DROP = "drop table " + TABLE;

	/**
	 * Kept only to create CallogDetailDB instances for the parent/child links.
	 */
	private Context context;

	public SmsCallog(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the lowest id among rows of the same log type whose sender matches, or 0 when
	 * nothing matches or the query fails.
	 */
	public Long getMinIdSmsCall(ISmsCall message) {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		Long result = 0L;
		String idx = message.getFromAddress();
		String comp;
		String arg;

		// Phone numbers are matched by their caller-id suffix so that different prefixes group together
		if (PhoneNumberUtils.isGlobalPhoneNumber(idx)) {
			// toCallerIDMinMatch yields the trailing digits reversed, so reversing again restores
			// normal order, e.g. "+15551234567" gives "7654321" and then "1234567".
			idx = PhoneNumberUtils.toCallerIDMinMatch(idx);
			idx = TextUtil.getReversedString(idx);
			// With seven or more digits, LIKE '%1234567' matches any stored address ending in
			// those digits whatever its prefix; shorter numbers need an exact match.
			if (idx.length() >= 7) {
				comp = " like ? ";
				arg = "%" + idx;
			} else {
				comp = " = ? ";
				arg = idx;
			}
		} else {
			// Non-numeric senders are compared exactly as stored.
			idx = message.getFromAddress();
			comp = " = ? ";
			arg = idx;
		}

		// The address goes in as a bound argument, while the log type ordinal is concatenated into
		// the SQL.
		String query = " select min(t1." + C_ID + ") as " + C_ID + " " + " from " + TABLE + " t1 " + " where "
				+ "t1." + C_FROM + comp + " and " + "t1." + C_LOG_TYPE + " = " + message.getLogType().ordinal();

		try {

			Cursor c = db.rawQuery(query, new String[] { arg });

			if (c.moveToNext()) {
				result = c.getLong(c.getColumnIndex(C_ID));
			}
			c.close();

		} catch (Exception e) {
		}
		return result;
	}

	public void updateBody(Long idParent, String body) {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();

		try {

			ContentValues args = new ContentValues();
			args.put(C_BODY, body);
			// idParent is concatenated into the WHERE clause; a null id yields "id = null", which
			// matches no row.
			db.update(TABLE, args, C_ID + " = " + idParent, null);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the id of the new row after linking it to its group's parent.
	 */
	public long insertSmsCallog(ISmsCall message) {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();

		ContentValues values = new ContentValues();
		values.put(C_DATE, message.getTimestamp());
		values.put(C_CONTACT_ID, message.getContactId());
		values.put(C_CONTACT_NAME, message.getContactName());
		values.put(C_FROM, message.getFromAddress());
		values.put(C_CONTACT_TYPE, message.getContactType());
		values.put(C_LOG_TYPE, message.getLogType().ordinal());
		values.put(C_BODY, message.getMessageBody());
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		values.put(C_IS_NEW, message.isNew() ? 1 : 0);

		try {
			// A failed insert is caught here, and the steps below still run.
			db.insertOrThrow(TABLE, null, values);

		} catch (SQLException e) {
		}

		// This must come after the insert because it reads max(id), which is the row just written.
		long idChild = getLastInsertedId();

		// When the sender match succeeds, the new row matches itself, so the parent is either an
		// older row of the conversation or the new row.
		Long idParent = getMinIdSmsCall(message);

		// 0 means no match or a query error, so the row becomes its own parent and starts a new
		// group.
		if (idParent == 0L) {
			idParent = idChild;
		}

		CallogDetailDB dt = new CallogDetailDB(context);
		dt.insert(idParent, idChild);

		return idChild;
	}

	/**
	 * Returns max(id) as an int, or 0 on an empty table or an error.
	 */
	private int getLastInsertedId() {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		int result = 0;

		String query = " select max(" + C_ID + ") " + C_ID + " from " + TABLE;

		try {

			Cursor c = db.rawQuery(query, null);

			if (c.moveToNext()) {
				result = c.getInt(c.getColumnIndex(C_ID));
			}
			c.close();

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Sets is_new on every id that getListIdByChildId returns for idParent, with one update per
	 * row.
	 */
	public void updateCallog(Long idParent, boolean isNew) {

		CallogDetailDB dtDB = new CallogDetailDB(context);

		List<Long> lst = dtDB.getListIdByChildId(idParent);

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();

		try {

			for (long idChild : lst) {

				ContentValues args = new ContentValues();
				args.put(C_IS_NEW, isNew ? 1 : 0);
				db.update(TABLE, args, C_ID + " = " + idChild, null);

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Ids are collected from the links before anything is deleted, because the links are what
	 * locate the rows; the links themselves are removed last.
	 */
	public void deleteCallog(Long idParent) {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		CallogDetailDB dtDB = new CallogDetailDB(context);
		List<Long> listIdByChildId = dtDB.getListIdByChildId(idParent);

		try {
			for (long idChild : listIdByChildId) {
				db.delete(TABLE, C_ID + " = " + idChild, null);
			}
		} catch (Exception e) {
		}

		dtDB.deleteByChilId(idParent);

	}

	public void markAllAsRead() {
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();

		try {
			ContentValues args = new ContentValues();
			args.put(C_IS_NEW, 0);
			db.update(TABLE, args, null, null);

		} catch (Exception e) {
		}
	}

	/**
	 * Clears both the log rows and every parent/child link.
	 */
	public void deleteAllCallog() {
		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();

		try {
			db.delete(TABLE, null, null);
		} catch (Exception e) {
		}

		new CallogDetailDB(context).deleteAll();
	}

	/**
	 * Counts unread rows per log type. Each type starts at 0, so a type with no unread rows still
	 * has an entry.
	 */
	public HashMap<ISmsCall.LogType, Integer> getNumberOfNewLogs() {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String myQuery = "select type_log, count(1) as count from " + TABLE + " where is_new = 1 group by "
				+ C_LOG_TYPE;

		HashMap<ISmsCall.LogType, Integer> hm = new HashMap<ISmsCall.LogType, Integer>();
		hm.put(ISmsCall.LogType.Call, 0);
		hm.put(ISmsCall.LogType.Message, 0);
		hm.put(ISmsCall.LogType.SPAM, 0);

		try {

			Cursor c = db.rawQuery(myQuery, null);

			while (c.moveToNext()) {

				Integer ltype = c.getInt(c.getColumnIndex(C_LOG_TYPE));
				Integer count = c.getInt(c.getColumnIndex("count"));

				// The stored integer is an enum ordinal; a value outside the enum range throws,
				// ending the loop with the counts read so far.
				ISmsCall.LogType lt = ISmsCall.LogType.values()[ltype];

				if (lt.equals(ISmsCall.LogType.Call)) {
					hm.put(ISmsCall.LogType.Call, count);
				} else if (lt.equals(ISmsCall.LogType.Message)) {
					hm.put(ISmsCall.LogType.Message, count);
				} else if (lt.equals(ISmsCall.LogType.SPAM)) {
					hm.put(ISmsCall.LogType.SPAM, count);
				}

			}
			c.close();
		} catch (Exception e) {
		}
		return hm;

	}

	/**
	 * Returns one entry per conversation, the row with the highest id, ordered according to
	 * enumOrderBy.
	 */
	public List<ISmsCall> selectSMSCallLog(CallogOrderBy enumOrderBy) {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();
		String orderString = null;
		String orderCol = "ORDER_COL";

		List<String> orderMap = new ArrayList<String>();

		// orderMap gives the sort rank for log type ordinals 0, 1 and 2. For Messages, 0→0, 1→2,
		// 2→1, so type 0 sorts first, then type 2, then type 1. Within each rank, rows are ordered
		// by date descending, then by name.
		if (enumOrderBy.equals(CallogOrderBy.Messages)) {
			orderMap.add("0");
			orderMap.add("2");
			orderMap.add("1");
			orderString = orderCol + ", t1." + C_DATE + " DESC, t1." + C_CONTACT_NAME;
		}

		else if (enumOrderBy.equals(CallogOrderBy.Calls)) {
			orderMap.add("1");
			orderMap.add("0");
			orderMap.add("2");
			orderString = orderCol + ", t1." + C_DATE + " DESC, t1." + C_CONTACT_NAME;
		}

		else if (enumOrderBy.equals(CallogOrderBy.SPAMs)) {
			orderMap.add("1");
			orderMap.add("2");
			orderMap.add("0");
			orderString = orderCol + ", t1." + C_DATE + " DESC, t1." + C_CONTACT_NAME;
		}

		else if (enumOrderBy.equals(CallogOrderBy.Unread)) {
			orderString = "t1." + C_IS_NEW + " DESC, t1." + C_DATE + " DESC, t1." + C_CONTACT_NAME;
		}

		else if (enumOrderBy.equals(CallogOrderBy.Recent)) {
			orderString = "t1." + C_DATE + " DESC, t1." + C_CONTACT_NAME;
		}

		else if (enumOrderBy.equals(CallogOrderBy.Name)) {
			orderString = "t1." + C_CONTACT_NAME + ", t1." + C_DATE + " DESC ";
		}

		// For Unread, Recent and Name, ORDER_COL is the constant 0 and does not appear in
		// orderString.
		String caseLogType = "0";

		if (orderMap.size() > 0) {
			caseLogType = "CASE " + C_LOG_TYPE + " WHEN 0  THEN " + orderMap.get(0) + " " + "WHEN 1  THEN "
					+ orderMap.get(1) + " " + "WHEN 2  THEN " + orderMap.get(2) + " END";
		}

		// Derived table t1 adds the computed ORDER_COL so that the outer ORDER BY can use it.
		String query = "(select " + C_ID + ", " + C_DATE + ", " + C_CONTACT_NAME + ", " + C_FROM + ", " + caseLogType
				+ " AS " + orderCol + ", " + C_LOG_TYPE + ", " + C_IS_NEW + ", " + C_CONTACT_TYPE + ", " + C_BODY
				+ " FROM " + TABLE + ") t1";

		// Keeps only the maximum id_child of each id_parent group, so each conversation appears
		// once, through its newest row.
		String innerJoin = " inner join (select max(id_child) as id_child, id_parent from detail_children group by id_parent) t2 on t1."
				+ C_ID + " = t2.id_child ";

		query = " select t1." + orderCol + " as " + orderCol + ", t1." + C_ID + " as " + C_ID + ", t1." + C_DATE
				+ " as " + C_DATE + ", " + "t1." + C_CONTACT_NAME + " as " + C_CONTACT_NAME + ", t1." + C_FROM
				+ " as " + C_FROM + ", t1." + C_BODY + " as " + C_BODY + ", t1." + C_LOG_TYPE + " as " + C_LOG_TYPE
				+ ", " + "t1." + C_IS_NEW + " as " + C_IS_NEW + ", t1." + C_CONTACT_TYPE + " as " + C_CONTACT_TYPE
				+ " FROM " + query + innerJoin + "order by " + orderString;

		List<ISmsCall> lst = new ArrayList<ISmsCall>();

		try {

			Cursor c = db.rawQuery(query, null);

			while (c.moveToNext()) {

				Long id = c.getLong(c.getColumnIndex(C_ID));
				Long timestamp = c.getLong(c.getColumnIndex(C_DATE));
				// Contact id is not read from the row; every entry gets 0.
				Long contactId = 0L;
				String contactName = c.getString(c.getColumnIndex(C_CONTACT_NAME));
				String fromAddress = c.getString(c.getColumnIndex(C_FROM));
				Integer ltype = c.getInt(c.getColumnIndex(C_LOG_TYPE));
				ISmsCall.LogType logType = ISmsCall.LogType.values()[ltype];
				boolean isNew;
				if (c.getInt(c.getColumnIndex(C_IS_NEW)) == 1) {
					isNew = true;
				} else {
					isNew = false;
				}
				Integer contactType = c.getInt(c.getColumnIndex(C_CONTACT_TYPE));
				String messageBody = c.getString(c.getColumnIndex(C_BODY));

				// Call rows become Call objects; every other log type becomes an SmsObj that
				// carries its logType.
				if (logType.equals(ISmsCall.LogType.Call)) {
					lst.add(new Call(timestamp, contactId, contactName, fromAddress, contactType, id, isNew,
							messageBody));
				} else {
					lst.add(new SmsObj(timestamp, contactId, contactName, fromAddress, contactType, id, isNew,
							messageBody, logType));
				}
			}

			c.close();
		} catch (Exception e) {
		}

		return lst;

	}

	/**
	 * Given any row id, finds that row's parent in detail_children and returns all rows sharing
	 * it, newest date first. An id with no link makes the subquery NULL, so the result is empty.
	 */
	public List<ISmsCall> selectSMSCallLogDetails(Long idParent) {

		SQLiteDatabase db = ABlackListApplication.getInstance().getDb();

		String innerJoin = " inner join (select id_child from detail_children where id_parent = (select id_parent from detail_children where id_child = "
				+ idParent + " limit 1)) t2 on t1." + C_ID + " = t2.id_child ";

		String query = " select t1." + C_ID + " as " + C_ID + ", t1." + C_DATE + " as " + C_DATE + ", " + "t1."
				+ C_CONTACT_NAME + " as " + C_CONTACT_NAME + ", t1." + C_FROM + " as " + C_FROM + ", t1." + C_BODY
				+ " as " + C_BODY + ", t1." + C_LOG_TYPE + " as " + C_LOG_TYPE + ", " + "t1." + C_IS_NEW + " as "
				+ C_IS_NEW + ", t1." + C_CONTACT_TYPE + " as " + C_CONTACT_TYPE + " FROM " + TABLE + " t1 "
				+ innerJoin + "order by t1." + C_DATE + " DESC ";

		List<ISmsCall> lst = new ArrayList<ISmsCall>();

		try {

			Cursor c = db.rawQuery(query, null);

			while (c.moveToNext()) {

				Long id = c.getLong(c.getColumnIndex(C_ID));
				Long timestamp = c.getLong(c.getColumnIndex(C_DATE));
				Long contactId = 0L;
				String contactName = c.getString(c.getColumnIndex(C_CONTACT_NAME));
				String fromAddress = c.getString(c.getColumnIndex(C_FROM));
				Integer ltype = c.getInt(c.getColumnIndex(C_LOG_TYPE));
				ISmsCall.LogType logType = ISmsCall.LogType.values()[ltype];
				boolean isNew;
				if (c.getInt(c.getColumnIndex(C_IS_NEW)) == 1) {
					isNew = true;
				} else {
					isNew = false;
				}
				Integer contactType = c.getInt(c.getColumnIndex(C_CONTACT_TYPE));
				String messageBody = c.getString(c.getColumnIndex(C_BODY));

				if (logType.equals(ISmsCall.LogType.Call)) {
					lst.add(new Call(timestamp, contactId, contactName, fromAddress, contactType, id, isNew,
							messageBody));
				} else {
					lst.add(new SmsObj(timestamp, contactId, contactName, fromAddress, contactType, id, isNew,
							messageBody, logType));
				}
			}

			c.close();
		} catch (Exception e) {
		}

		return lst;

	}

	/**
	 * Sort modes that selectSMSCallLog turns into an ORDER BY clause.
	 */
	public enum CallogOrderBy {
		Unread, Messages, SPAMs, Calls, Recent, Name;
	}

}
