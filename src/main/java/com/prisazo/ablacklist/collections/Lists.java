/*
 * Plain record for one list: its id, name, enabled flag, display order, list type, and whether it
 * applies to calls and to messages.
 */
package com.prisazo.ablacklist.collections;

public class Lists{
		
	private int id;
	private String name;
	private boolean isEnabled;
	private int order;
	private int lstType;
	private boolean callEnabled;
	private boolean msgEnabled;
	
	public Lists(int id, String name,boolean isEnabled,int order, int lstType,boolean callEnabled,boolean msgEnabled) {
		super();
		this.id = id;
		this.name = name;
		this.isEnabled = isEnabled;
		this.order = order;
		this.lstType = lstType;
		this.callEnabled = callEnabled;
		this.msgEnabled = msgEnabled;
	}
	
	/**
	 * Makes an enabled list of the given type with id 0, no name and order 0, applying to both
	 * calls and messages.
	 */
	public Lists(int lstType){
		this(0,null,true,0,lstType,true,true);	
	}
	
	/**
	 * Uses the same defaults as the one-argument constructor, with list type 0.
	 */
	public Lists(){
		this(0);
	}

	public boolean isCallEnabled() {
		return callEnabled;
	}

	public void setCallEnabled(boolean callEnabled) {
		this.callEnabled = callEnabled;
	}

	public boolean isMsgEnabled() {
		return msgEnabled;
	}

	public void setMsgEnabled(boolean msgEnabled) {
		this.msgEnabled = msgEnabled;
	}

	public int getListType() {
		return lstType;
	}

	public void setListType(int lstType) {
		this.lstType = lstType;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}	
}
