/*
 * Serializable record of one backed-up contact, with a blocked flag, an int list id, its phone
 * numbers as strings and a display name, each with a getter and a setter; Backup holds a list of
 * these.
 */
package com.prisazo.abl.collections;

import java.io.Serializable;
import java.util.List;

public class ContactBackup implements Serializable {

	/**
	 * Fixed serial id keeps saved forms readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 4590959684512473442L;
	private boolean isBlocked;
	private int listId;
	/**
	 * Stored as passed by the constructor and setter, not copied, so later changes to that list
	 * show here.
	 */
	private List<String> lstNumbers;
	private String displayName;

	public ContactBackup(boolean isBlocked, int listId, List<String> lstNumbers, String displayName) {
		this.isBlocked = isBlocked;
		this.listId = listId;
		this.lstNumbers = lstNumbers;
		this.displayName = displayName;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public List<String> getLstNumbers() {
		return lstNumbers;
	}

	public void setLstNumbers(List<String> lstNumbers) {
		this.lstNumbers = lstNumbers;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
