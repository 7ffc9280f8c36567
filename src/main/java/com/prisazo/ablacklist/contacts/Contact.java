package com.prisazo.ablacklist.contacts;

/**
 * A contact of the phone: its ContactsContract id and display name.
 */
public class Contact {

	private Long id;
	private String displayName;

	public Contact(Long id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public Long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
