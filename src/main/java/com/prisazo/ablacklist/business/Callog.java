/*
 * Reads and deletes Android call log rows through the ContentResolver at Calls.CONTENT_URI. The
 * reading methods map each row to a CallogObj, newest first. The deleting methods first gather
 * matching _ID values from a query and then delete each one through delCallogById. Every method
 * stores its query in the shared cursor field and closes it in finally, so calls on one instance
 * must not overlap. Errors are only logged, and the caller then gets null, an empty or partial
 * list, or false.
 */
package com.prisazo.ablacklist.business;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.util.Log;

import com.prisazo.ablacklist.collections.CallogObj;
import com.prisazo.ablacklist.ui.ABlackListApplication;

import java.util.ArrayList;
import java.util.List;

public class Callog {
	
	private ContentResolver cr;
	private static final String TAG = Callog.class.getSimpleName();
	/**
	 * Shared by every query method and reassigned on each call.
	 */
	private Cursor cur;
	
	public Callog(Context context) {
		this.cr = context.getContentResolver(); // Get the content resolver
	}
	
	/**
	 * Returns the newest row with a non-empty number, skipping blank-number rows above it, or null
	 * if there is none or the query fails.
	 */
	public CallogObj getLastCall() {
		CallogObj callog = null;
		final String[] arrCols = new String[] { Calls._ID,
				Calls.DATE, Calls.DURATION, Calls.NEW,
				Calls.TYPE, Calls.NUMBER, Calls.CACHED_NAME };
		try {
			cur = cr.query(Calls.CONTENT_URI, arrCols, null, null, Calls.DATE + " DESC ");
			long id, date, duration;
			boolean isNew;
			int callType;
			String number, displayName;
			while (cur.moveToNext()) {
				id = cur.getLong(cur.getColumnIndex(Calls._ID));
				date = cur.getLong(cur.getColumnIndex(Calls.DATE));
				duration = cur.getLong(cur.getColumnIndex(Calls.DURATION));
				// The NEW column holds an integer, and only 1 counts as new.
				isNew = cur.getLong(cur.getColumnIndex(Calls.NEW)) == 1;
				callType = cur.getInt(cur.getColumnIndex(Calls.TYPE));
				number = cur.getString(cur.getColumnIndex(Calls.NUMBER));
				displayName = cur.getString(cur.getColumnIndex(Calls.CACHED_NAME));
				if (number != null && !"".equals(number)) {
					callog = new CallogObj(id, date, duration, isNew, number, callType, displayName);
					break;
				}

			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());

		} finally {
			if (cur != null)
				cur.close();
		}
		return callog;
	}
	
	/**
	 * Returns one entry per number among rows that have no cached contact name. Because rows
	 * arrive newest first, each number keeps its latest call: A at t3, B at t2 and A at t1 give [A
	 * t3, B t2].
	 */
	public List<CallogObj> getDistinctUnknownCallog() {
		final String[] arrCols = new String[] { Calls._ID,
				Calls.DATE, Calls.DURATION, Calls.NEW,
				Calls.TYPE, Calls.NUMBER, Calls.CACHED_NAME };
		List<CallogObj> lstCallog = new ArrayList<CallogObj>();
		try {
			cur = cr.query(Calls.CONTENT_URI, arrCols, Calls.CACHED_NAME + " is null", null, Calls.DATE + " DESC ");
			long id, date, duration;
			boolean isNew;
			int callType;
			String number, displayName;
			List<String> lstDistinct = new ArrayList<String>();
			while (cur.moveToNext()) {
				id = cur.getLong(cur.getColumnIndex(Calls._ID));
				date = cur.getLong(cur.getColumnIndex(Calls.DATE));
				duration = cur.getLong(cur.getColumnIndex(Calls.DURATION));
				isNew = cur.getLong(cur.getColumnIndex(Calls.NEW)) == 1;
				callType = cur.getInt(cur.getColumnIndex(Calls.TYPE));
				number = cur.getString(cur.getColumnIndex(Calls.NUMBER));
				displayName = cur.getString(cur.getColumnIndex(Calls.CACHED_NAME));
				// Blank numbers are dropped, and lstDistinct tracks the numbers already added so
				// their older rows are skipped.
				if (number != null && !"".equals(number) && (!lstDistinct.contains(number)) ) {	
					CallogObj callog = new CallogObj(id, date, duration, isNew, number, callType, displayName);
					lstCallog.add(callog);
					lstDistinct.add(number);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());

		} finally {
			if (cur != null)
				cur.close();
		}
		return lstCallog;
	}
	
	/**
	 * Unlike the other readers, this one keeps rows with null or empty numbers.
	 */
	public List<CallogObj> getCallog() {
		final String[] arrCols = new String[] { Calls._ID,
				Calls.DATE, Calls.DURATION, Calls.NEW,
				Calls.TYPE, Calls.NUMBER, Calls.CACHED_NAME };
		List<CallogObj> lstCallog = new ArrayList<CallogObj>();
		try {
			cur = cr.query(Calls.CONTENT_URI, arrCols, null, null, Calls.DATE + " DESC ");
			long id, date, duration;
			boolean isNew;
			int callType;
			String number, displayName;
			while (cur.moveToNext()) {
				id = cur.getLong(cur.getColumnIndex(Calls._ID));
				date = cur.getLong(cur.getColumnIndex(Calls.DATE));
				duration = cur.getLong(cur.getColumnIndex(Calls.DURATION));
				isNew = cur.getLong(cur.getColumnIndex(Calls.NEW)) == 1;
				callType = cur.getInt(cur.getColumnIndex(Calls.TYPE));
				number = cur.getString(cur.getColumnIndex(Calls.NUMBER));
				displayName = cur.getString(cur.getColumnIndex(Calls.CACHED_NAME));			
				CallogObj callog = new CallogObj(id, date, duration, isNew, number, callType, displayName);
				lstCallog.add(callog);

			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());

		} finally {
			if (cur != null)
				cur.close();
		}
		return lstCallog;
	}
	
	/**
	 * Deletes every outgoing row dated at or after afterDate (epoch milliseconds), not just the
	 * newest one.
	 */
	public void deleteLastOutgoingCall(Long afterDate){
		try {
			final String[] arrCols = new String[] { Calls._ID, Calls.DATE };
			String filterType = Calls.TYPE +" = " +Calls.OUTGOING_TYPE+"";
			String filterRecent = " and "+ Calls.DATE +" >= "+ afterDate;		
			this.cur = cr.query(Calls.CONTENT_URI, arrCols, filterType+filterRecent, null, Calls._ID + " DESC ");
			List<Long> lstId = new ArrayList<Long>();
			// All IDs are read before any delete, so the cursor is never walked while rows are
			// being removed.
			while (cur.moveToNext()) {
				long id = cur.getLong(cur.getColumnIndex(Calls._ID));
				lstId.add(id);
			}
			for(Long i: lstId){
				delCallogById(i);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}
	}
	
	/**
	 * Deletes the newest incoming-side entry (anything not outgoing) of the number (null for a
	 * private one, which the phone logs as "") that started when it rang, a moment before ringDate,
	 * and whose duration fits between its start and now; in fix-mute mode the newest such missed
	 * call. Returns true if a delete was attempted.
	 */
	public boolean deleteLastCallog(String number, long ringDate) {
		boolean res = false;
		// This flag is set by CallSystemService.mutePhone and cleared by returnRingMode.
		boolean isMutedMode = ABlackListApplication.getInstance().GetPreference().mustFixMuteState();
		try {
			final String[] arrCols = new String[] { Calls._ID, Calls.DATE, Calls.DURATION };
			String filterType = " and "+ Calls.TYPE +" <> "+Calls.OUTGOING_TYPE+"";
			Long sysTime = System.currentTimeMillis();
			// The duration must fit between the entry's start and now, in seconds. For example,
			// now = 1,000,060,000 and DATE = 1,000,000,000 give (60000)/1000 = 60, so durations
			// from 0 to 60 pass.
			String filterDuration = " and "+ Calls.DURATION +" >= 0 and "+ Calls.DURATION +" <= ("+sysTime.toString()+" - "+Calls.DATE+")/1000";
			
			/**
			 * Include fix functionality only when we set in muted mode
			 * during an incoming call
			 */
			String mutedFilter = "";
			if(isMutedMode){
				mutedFilter = " and "+ Calls.TYPE +" = "+Calls.MISSED_TYPE+"";
			}else{
				/**
				 * Just concatenating statements to avoid syntax exceptions
				 */
				mutedFilter = " and 1=1";
			}
			
			// The phone dates the entry from the start of the call, up to a few seconds before it rang here
			String filterCall = " and "+ Calls.NUMBER +" = ? and "+ Calls.DATE +" >= ?";
			// The number and the window start are bound as arguments. For example, ringDate =
			// 50,000 gives DATE >= 40,000, which accepts entries dated up to 10 s before the ring.
			String[] args = { number == null ? "" : number, String.valueOf(ringDate - 10000) };
			// Starting with "1=1" lets every appended clause begin with " and".
			String filter = "1=1"+ mutedFilter +filterDuration + filterType + filterCall;
			this.cur = cr.query(Calls.CONTENT_URI, arrCols, filter, args, Calls._ID + " DESC ");
			List<Long> lstId = new ArrayList<Long>();
			// Only the newest entry that matches is the call just ended.
			if (cur.moveToNext()) {
				long id = cur.getLong(cur.getColumnIndex(Calls._ID));
				lstId.add(id);
			}
			for(Long i: lstId){
				delCallogById(i);
				res = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cur != null){
				cur.close();
			}
		}
		return res;
	}
	
	/**
	 * Returns the number of rows deleted: 0 when no row has this _ID or the delete throws.
	 */
	public int delCallogById(long id) {
		int result = 0;
		try {
			result = cr.delete(Calls.CONTENT_URI, Calls._ID + "=" + id, null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
}
