package com.prisazo.ablacklist.util;

/**
 * One row of the debug log table (LogDB); date is epoch milliseconds.
 */
public class LogObject {

	private long id;
	private String tag;
	private long date;
	private String description;

	public LogObject(long id, String tag, long date, String description) {
		this.id = id;
		this.tag = tag;
		this.date = date;
		this.description = description;
	}
}
