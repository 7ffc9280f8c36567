package com.prisazo.ablacklist.collections;

import android.content.Context;

/**
 * A caller matched by the block rules. isBlocked tells whether the rule blocks or allows it;
 * contactId is 0 when the number belongs to no contact.
 */
public class BlockedPhone {

	private String number;
	private boolean isBlocked;
	private long contactId;
	private boolean withMessage;
	private Context context;
	private int contactType;

	public BlockedPhone(String number, boolean isBlocked, long contactId, boolean withMessage, Context context, int contactType) {
		this.number = number;
		this.isBlocked = isBlocked;
		this.contactId = contactId;
		this.withMessage = withMessage;
		this.context = context;
		this.contactType = contactType;
	}

	/** The incoming number, null for a private number. */
	public String getNumber() {
		return number;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public long getContactId() {
		return contactId;
	}

	public Context getContext() {
		return context;
	}

	/** A Phone TYPE_* value of the contact's number, 0 when no contact. */
	public int getContactType() {
		return contactType;
	}
}
