/*
 * Holds one blocked call for the blocked log as an ISmsCall, exposed through plain getters and
 * setters. Both constructors fill the fields through Init. One takes values that were already
 * stored. The other builds the entry when a BlockedPhone is blocked, looking up the contact's name
 * through ContactAPI.
 */
package com.prisazo.ablacklist.collections;

import com.prisazo.ablacklist.contacts.Contact;
import com.prisazo.ablacklist.contacts.ContactAPI;

/**
 * A blocked call as the blocked log keeps it.
 */
public class Call implements ISmsCall {

	private int contactType;
	/**
	 * Boxed Long, unlike BlockedPhone's long; the BlockedPhone constructor autoboxes it, so 0
	 * means no contact.
	 */
	private Long contactId;
	private Long timeStamp;
	private String contactName;
	private String fromAddress;
	private Long id;
	private boolean isNew;
	private String messageBody;
	private LogType logType;

	public Call(Long timeStamp, Long contactId, String contactName, String fromAddress, int contactType, Long id, boolean isNew, String messageBody) {
		Init(timeStamp, contactId, contactName, fromAddress, contactType, id, isNew, messageBody);
	}

	/**
	 * The call blocked just now: new, not yet stored (id 0), no body. The name is the contact's
	 * when the number belongs to one.
	 */
	public Call(BlockedPhone blockedPhone) {
		// Stays null when the number has no contact (contactId 0) or when the id matches no
		// contact any more, since getContactById then returns null.
		String contactName = null;
		if (blockedPhone.getContactId() != 0) {
			Contact contact = ContactAPI.getAPI(blockedPhone.getContext()).getContactById(blockedPhone.getContactId());
			if (contact != null)
				contactName = contact.getDisplayName();
		}
		// The time is taken now, in milliseconds. id 0L marks an entry not yet stored, and the
		// number is null for a private caller.
		Init(System.currentTimeMillis(), blockedPhone.getContactId(), contactName, blockedPhone.getNumber(),
				blockedPhone.getContactType(), 0L, true, null);
	}

	private void Init(Long timeStamp, Long contactId, String contactName, String fromAddress, int contactType, Long id, boolean isNew, String messageBody) {
		this.timeStamp = timeStamp;
		this.contactId = contactId;
		this.contactName = contactName;
		this.fromAddress = fromAddress;
		this.contactType = contactType;
		this.id = id;
		this.isNew = isNew;
		this.messageBody = messageBody;
		// Set here rather than passed in, so both constructors make a Call entry; setLogType can
		// still change it afterwards.
		this.logType = LogType.Call;
	}

	@Override
	public Long getTimestamp() {
		return timeStamp;
	}
	@Override
	public void setTimestamp(Long tmStamp) {
		this.timeStamp = tmStamp;
	}
	@Override
	public Long getId() {
		return id;
	}
	@Override
	public void setId(Long id) {
		this.id = id;
	}
	@Override
	public String getContactName() {
		return contactName;
	}
	@Override
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	@Override
	public String getFromAddress() {
		return fromAddress;
	}
	@Override
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	@Override
	public String getMessageBody() {
		return messageBody;
	}
	@Override
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
	@Override
	public boolean isNew() {
		return isNew;
	}
	@Override
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	@Override
	public LogType getLogType() {
		return logType;
	}
	@Override
	public void setLogType(LogType logType) {
		this.logType = logType;
	}
	@Override
	public Long getContactId() {
		return contactId;
	}
	@Override
	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}
	@Override
	public int getContactType() {
		return contactType;
	}
	@Override
	public void setContactType(int contactType) {
		this.contactType = contactType;
	}
}
