/*
 * Carries one SMS or log entry through the ISmsCall interface. One constructor takes every field
 * as given. The other builds an entry from the parts of a received SMS, joining multipart bodies
 * and looking the sender up in the contacts. Both finish through Init.
 */
package com.prisazo.ablacklist.collections;

import android.content.Context;
import android.telephony.SmsMessage;

import com.prisazo.ablacklist.contacts.ContactAPI;
import com.prisazo.ablacklist.contacts.Phone;

public class SmsObj implements ISmsCall {

	private int contactType;
	private Long contactId;//local database id
		
	private Long timeStamp;
	private String contactName;
	private String fromAddress;//El nro fono
	private Long id;//El id de la base de datos reda
	private boolean isNew;//bandera de si es nuevo	
	private String messageBody;
	private LogType logType;
		
	public SmsObj(Long timeStamp,Long contactId,String contactName, String fromAddress,int contactType, Long id,boolean isNew, String messageBody,LogType logType) {
		Init(timeStamp,contactId,contactName,fromAddress,contactType,id,isNew,messageBody,logType);
	}
	
	public SmsObj(SmsMessage[] msgs,LogType logType,Context ctx) {
		
		SmsMessage sms;
		StringBuilder bodyText;
		String value="";
		String nro=null;
		String currentNro=null;
		
		// Only the first part is checked and used for the sender. With no usable first part, the
		// body keeps its initial value and no contact lookup is made.
		if(msgs!=null && msgs[0]!=null){		
			sms = msgs[0];
			// A failure while reading the body is swallowed, and the sender is still read below.
			try{
				// A single part, or a message flagged to replace an earlier one, is read from the
				// first part's display body. Otherwise each part's body is appended in array
				// order, so the parts "Hel", "lo " and "there" give "Hello there".
				if (msgs.length == 1 || sms.isReplace())value = sms.getDisplayMessageBody();
				else{
					//A long message arrives split in several parts
					bodyText=new StringBuilder();
					for (int i = 0; i < msgs.length; i++){
						bodyText.append(msgs[i].getMessageBody());
					}				
					value = bodyText.toString();
				}
			}catch(Exception ex){
													
			}				
			currentNro=sms.getOriginatingAddress();
			nro = sms.getOriginatingAddress();
		}
		
		Phone contacto=null;
		if(currentNro!=null){
			// The lookup uses the raw originating address, and a null result falls through to the
			// defaults below.
			contacto = ContactAPI.getAPI(ctx).getContactPhoneNumber(currentNro);
		}
		
		// With no match, contactId is 0, contactName is null and contactType is 51. A match whose
		// contact object is null still gets a null name.
		Long contactId = contacto==null?0:contacto.getContactId();
		String contactName=contacto==null?null:(contacto.getContact()!=null?contacto.getContact().getDisplayName():null);
		int contactType=contacto==null?51:contacto.getType();
		// Entries built from a received SMS start with id 0, are flagged as new, and are stamped
		// with the device time at construction rather than any time carried in the message.
		Long id=0L;
		boolean isNew=true;//And mark it as a new message.	
		String fromAddress=nro;		
		Long timeStamp = System.currentTimeMillis();
		
		String messageBody=value;
		//This param is passed by the called method
		Init(timeStamp,contactId,contactName,fromAddress,contactType,id,isNew,messageBody,logType);
	}
	
	
	
	/**
	 * Shared by both constructors, so each field is assigned in one place.
	 */
	private void Init(Long timeStamp,Long contactId
			,String contactName
			, String fromAddress,int contactType, Long id
			,boolean isNew, String messageBody,LogType logType){
		
		this.timeStamp = timeStamp;
		this.contactId = contactId;
		this.contactName = contactName;
		this.fromAddress = fromAddress;
		this.contactType = contactType;
		this.id = id;
		this.isNew = isNew;	
		this.messageBody=messageBody;
		this.logType=logType;		
	}
	@Override
	public Long getTimestamp() {
		return timeStamp;
	}
	@Override
	public void setTimestamp(Long tmStamp) {
		this.timeStamp=tmStamp;		
	}
	@Override
	public Long getId() {
		return id;
	}
	@Override
	public void setId(Long id) {
		this.id=id;		
	}
	@Override
	public String getContactName() {
		return contactName;
	}
	@Override
	public void setContactName(String contactName) {
		this.contactName=contactName;
	}
	@Override
	public String getFromAddress() {
		return fromAddress;
	}
	@Override
	public void setFromAddress(String fromAddress) {
		this.fromAddress=fromAddress;
	}
	@Override
	public String getMessageBody() {
		return messageBody;
	}
	@Override
	public void setMessageBody(String messageBody) {
		this.messageBody=messageBody;
	}
	@Override
	public boolean isNew() {
		return isNew;
	}
	@Override
	public void setNew(boolean isNew) {
		this.isNew=isNew;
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
