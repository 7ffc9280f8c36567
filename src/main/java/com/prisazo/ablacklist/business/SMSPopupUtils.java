package com.prisazo.ablacklist.business;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.prisazo.ablacklist.contacts.ContactAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's SMS inbox and sends SMS.
 */
public class SMSPopupUtils {

	// The inbox of the phone's SMS provider (Telephony.Sms.Inbox, public only from API 19)
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	private static final String[] SMS_COLS = { "address", "body", "date" };

	/**
	 * The newest message of the inbox, or null when it is empty.
	 */
	public static SmsMmsMessage getLastSMS(Context context) {
		SmsMmsMessage sms = null;
		Cursor cur = context.getContentResolver().query(SMS_INBOX_URI, SMS_COLS, null, null, "date DESC");
		try {
			if (cur.moveToFirst())
				sms = new SmsMmsMessage(cur.getString(0), cur.getString(1), cur.getLong(2));
		} finally {
			cur.close();
		}
		return sms;
	}

	/**
	 * Every inbox message, newest first, whose sender is not a contact.
	 */
	public static List<SmsMmsMessage> getAllSmsInboxFromUknownPeople(Context context) {
		List<SmsMmsMessage> lstSMS = new ArrayList<SmsMmsMessage>();
		ContactAPI cApi = ContactAPI.getAPI(context);
		Cursor cur = context.getContentResolver().query(SMS_INBOX_URI, SMS_COLS, null, null, "date DESC");
		try {
			while (cur.moveToNext()) {
				String address = cur.getString(0);
				if (cApi.getContactPhoneNumber(address) == null)
					lstSMS.add(new SmsMmsMessage(address, cur.getString(1), cur.getLong(2)));
			}
		} finally {
			cur.close();
		}
		return lstSMS;
	}

	/**
	 * Sends the text to the number; a text longer than one SMS goes as a multipart message.
	 */
	public static void sendSMS(String number, String text, Context context) {
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(text);
		if (parts.size() > 1)
			sms.sendMultipartTextMessage(number, null, parts, null, null);
		else
			sms.sendTextMessage(number, null, text, null, null);
	}
}
