package com.prisazo.ablacklist.adapters;

import com.prisazo.ablacklist.contacts.Phone;

import java.util.ArrayList;

/**
 * Phones selected for one contact, together with that contact's total phone count.
 */
public class CheckedPair {
	private ArrayList<Phone> phoneList;
	private int total = 0;
	
	public CheckedPair(ArrayList<Phone> phoneList, int total) {
		this.phoneList = phoneList;
		this.total = total;
	}

	public ArrayList<Phone> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(ArrayList<Phone> phoneList) {
		this.phoneList = phoneList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * id est le nombre de telephone contenu dans phoneList est egal au total de telephone du contact
	 * @return
	 */
	public boolean isAllPhonesAdded() {
		// Compares counts only, so duplicate phones in phoneList also count toward the total.
		return phoneList.size() == this.total;
	}
	
	
}
