package com.prisazo.ablacklist.contacts;

/**
 * One phone number of a contact; type is the ContactsContract phone type (home, mobile, work...).
 */
public class Phone {

	private Contact contact;
	private String number;
	private int type;

	public Phone(Contact contact, String number, int type) {
		this.contact = contact;
		this.number = number;
		this.type = type;
	}

	public Long getContactId() {
		return contact.getId();
	}

	public Contact getContact() {
		return contact;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}
}
