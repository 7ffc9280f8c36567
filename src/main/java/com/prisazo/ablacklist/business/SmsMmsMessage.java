package com.prisazo.ablacklist.business;

/**
 * One message of the phone's SMS inbox: sender, text and the time it arrived (milliseconds).
 */
public class SmsMmsMessage {

	private String fromAddress;
	private String messageBody;
	private long timestamp;

	public SmsMmsMessage(String fromAddress, String messageBody, long timestamp) {
		this.fromAddress = fromAddress;
		this.messageBody = messageBody;
		this.timestamp = timestamp;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
