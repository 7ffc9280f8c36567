package com.prisazo.ablacklist.collections;

/**
 * Metadata of the last message or call received.
 * This class provides the metadata to show the current notification that holds
 * the data of the last received message or call.
 * */
public class LastMsgCall {

	/**
	 * Helps identify the type of event
	 */
	public enum LastEvtType{

		/**Marks the event as a call*/
		Call,
		/**Marks the event as a message*/
		Message
		};
		
	private String lastText;
	private boolean isKnownContact;
	private long idContact;
	private boolean show;
	private LastEvtType evtType;
			
	/**
	 * Every new instance starts with show true, and only setShow clears it. evtType has no setter,
	 * so it is fixed at construction.
	 */
	public LastMsgCall(String lastText, boolean isKnownContact, long idContact, LastEvtType evtType) {
		super();
		this.lastText = lastText;
		this.isKnownContact = isKnownContact;
		this.idContact = idContact;
		show=true;
		this.evtType=evtType;
	}
	
	public String getLastText() {
		return lastText;
	}
	
	public void setLastText(String lastText) {
		this.lastText = lastText;
	}
	
	public boolean isKnownContact() {
		return isKnownContact;
	}
	
	public void setKnownContact(boolean isKnownContact) {
		this.isKnownContact = isKnownContact;
	}
	
	public long getIdContact() {
		return idContact;
	}
	
	public void setIdContact(long idContact) {
		this.idContact = idContact;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public LastEvtType getEvtType() {
		return evtType;
	}
	
}
