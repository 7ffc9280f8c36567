package com.prisazo.ablacklist.collections;

/**
 * Interface defined to abstract element that 
 * deal with phone number and its metadata.
 * */
public interface ISmsCall {
	
	/** Gets the local ID for the element. */
	public abstract Long getId();
	
	/** Sets the local Id of the element.*/
	public abstract void setId(Long id);
	
	/** Gets the name of the contact*/
	public abstract String getContactName();

	/** Sets the name of the contact*/
	public abstract void setContactName(String contactName);
		
	/** Gets the phone number from where the events happen.*/
	public abstract String getFromAddress();

	/** Sets the phone number from where the events happen. */
	public abstract void setFromAddress(String fromAddress);

	/** Gets the timestamp from when the events happen.*/
	public abstract Long getTimestamp();
	
	/** Sets the timestamp from when the events happen. */
	public abstract void setTimestamp(Long tmStamp);

	/** Get the body for the call or message */
	public abstract String getMessageBody();

	/** Sets the body for the call or message */
	public abstract void setMessageBody(String messageBody);

	/** Gets whether this is a new call or message or not.*/
	public abstract boolean isNew();

	/** Sets the flag for new to the current call or message. */
	public abstract void setNew(boolean isNew);
	
	/** Gets the type of log of the elements (e.g. mesage of call). */
	public abstract LogType getLogType();
	
	/** Sets the type of log of the elements (e.g. mesage of call). */
	public abstract void setLogType(LogType logType);
	
	/** Gets the contact local DB id*/
	public abstract Long getContactId();

	/** Sets the contact local DB i*/
	public abstract void setContactId(Long contactId);

	/** Gets the contact type. These are the numbers that represent the constants
	 * defined for Phone types*/
	public abstract int getContactType();

	/** Sets the contact type. These are the numbers that represent the constants
	 * defined for Phone types*/
	public abstract void setContactType(int contactType);
	
	/**Enumerated used in the app UI tro show also messages and call in this class*/
	public enum LogType{
		/**To mark this element as a SMS message*/
		Message,
		/**To mark this element as a Call received*/
		Call,
		/**To mark this element as SPAM*/
		SPAM
	
	};

}
