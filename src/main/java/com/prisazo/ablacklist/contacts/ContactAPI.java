package com.prisazo.ablacklist.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.prisazo.abl.collections.ContactBackup;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates the phone's contacts through ContactsContract (content://com.android.contacts).
 */
public class ContactAPI {

	private static final String[] CONTACT_COLS = { Contacts._ID, Contacts.DISPLAY_NAME };
	// The contact list indexes its rows alphabetically, so they come sorted by name
	private static final String ORDER_BY_NAME = Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

	private ContentResolver cr;

	private ContactAPI(Context context) {
		this.cr = context.getContentResolver();
	}

	public static ContactAPI getAPI(Context context) {
		return new ContactAPI(context);
	}

	/**
	 * The contact phone that matches the number (the phone's own caller-id lookup), or null when
	 * no contact has it.
	 */
	public Phone getContactPhoneNumber(String number) {
		Phone phone = null;
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cur = cr.query(uri, new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME,
				PhoneLookup.NUMBER, PhoneLookup.TYPE }, null, null, null);
		try {
			if (cur.moveToFirst()) {
				Contact contact = new Contact(cur.getLong(0), cur.getString(1));
				phone = new Phone(contact, cur.getString(2), cur.getInt(3));
			}
		} finally {
			cur.close();
		}
		return phone;
	}

	public List<Contact> getContactList() {
		List<Contact> lstContact = new ArrayList<Contact>();
		Cursor cur = getAllContacts();
		try {
			while (cur.moveToNext()) {
				lstContact.add(new Contact(cur.getLong(0), cur.getString(1)));
			}
		} finally {
			cur.close();
		}
		return lstContact;
	}

	/**
	 * Cursor with _ID and DISPLAY_NAME of every contact, sorted by name; the caller closes it.
	 */
	public Cursor getAllContacts() {
		return cr.query(Contacts.CONTENT_URI, CONTACT_COLS, null, null, ORDER_BY_NAME);
	}

	/**
	 * Same as getAllContacts, only for the contacts whose ids are in the list.
	 */
	public Cursor getContactsByIdList(List<Long> lstId) {
		StringBuilder marks = new StringBuilder();
		String[] args = new String[lstId.size()];
		for (int i = 0; i < lstId.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(lstId.get(i));
		}
		return cr.query(Contacts.CONTENT_URI, CONTACT_COLS, Contacts._ID + " IN (" + marks + ")", args, ORDER_BY_NAME);
	}

	public Contact getContactById(long id) {
		return getContact(Contacts._ID + " = ?", String.valueOf(id));
	}

	/**
	 * The first contact with exactly this display name, or null.
	 */
	public Contact getContactByDisplayName(String displayName) {
		return getContact(Contacts.DISPLAY_NAME + " = ?", displayName);
	}

	private Contact getContact(String selection, String arg) {
		Contact contact = null;
		Cursor cur = cr.query(Contacts.CONTENT_URI, CONTACT_COLS, selection, new String[] { arg }, null);
		try {
			if (cur.moveToFirst())
				contact = new Contact(cur.getLong(0), cur.getString(1));
		} finally {
			cur.close();
		}
		return contact;
	}

	/**
	 * Ids of the contacts that own any of the backed-up numbers, each id once.
	 */
	public List<Long> getContactIdByNumberList(ContactBackup cBak) {
		List<Long> lstId = new ArrayList<Long>();
		for (String number : cBak.getLstNumbers()) {
			Phone ph = getContactPhoneNumber(number);
			if (ph != null && !lstId.contains(ph.getContactId()))
				lstId.add(ph.getContactId());
		}
		return lstId;
	}

	/**
	 * Phones of the contact whose number starts with numberFilter; "" gives all of them.
	 */
	public List<Phone> getPhoneNumbers(long contactId, String numberFilter) {
		List<Phone> lstPhone = new ArrayList<Phone>();
		final String[] arrCols = { CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME,
				CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE };
		Cursor cur = cr.query(CommonDataKinds.Phone.CONTENT_URI, arrCols,
				CommonDataKinds.Phone.CONTACT_ID + " = ? and " + CommonDataKinds.Phone.NUMBER + " like ?",
				new String[] { String.valueOf(contactId), numberFilter + "%" }, null);
		try {
			while (cur.moveToNext()) {
				Contact contact = new Contact(cur.getLong(0), cur.getString(1));
				lstPhone.add(new Phone(contact, cur.getString(2), cur.getInt(3)));
			}
		} finally {
			cur.close();
		}
		return lstPhone;
	}

	/**
	 * Sets the contact's own "send to voicemail" flag, which makes the phone divert its calls.
	 */
	public void setRedirectToVoiceMail(long contactId, boolean redirect) {
		ContentValues values = new ContentValues();
		values.put(Contacts.SEND_TO_VOICEMAIL, redirect ? 1 : 0);
		cr.update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), values, null, null);
	}
}
