package com.prisazo.ablacklist.collections;

/**
 * One entry of the phone's call log (CallLog.Calls).
 */
public class CallogObj {

	private long id;
	private long date;
	private long duration;
	private boolean isNew;
	private String number;
	private int callType;
	private String displayName;

	public CallogObj(long id, long date, long duration, boolean isNew, String number, int callType, String displayName) {
		this.id = id;
		this.date = date;
		this.duration = duration;
		this.isNew = isNew;
		this.number = number;
		this.callType = callType;
		this.displayName = displayName;
	}

	public long getDate() {
		return date;
	}

	public String getNumber() {
		return number;
	}

	/** The name the call log cached for the number, null when it belongs to no contact. */
	public String getDisplayName() {
		return displayName;
	}
}
