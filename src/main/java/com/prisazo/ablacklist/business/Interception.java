/*
 * Runs one of three contact-update jobs on a RunInBackground worker. Each public trigger sets
 * currentOp and then calls Execute, which leads to ExecuteBKG and afterwards CompletedBKG.
 * ExecuteBKG reads currentOp to pick the job and sets the voicemail-redirect flag of contacts
 * through ContactAPI. It uses the ContactListDB map from contact id to a boolean rule. The
 * inProgess flag makes a second run started while one is active return false without doing any
 * work. The must-sync preference is set at the start of a run and cleared only when a run
 * completes with a true result.
 */
package com.prisazo.ablacklist.business;

import android.content.Context;

import com.prisazo.ablacklist.contacts.Contact;
import com.prisazo.ablacklist.contacts.ContactAPI;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.IExecuteInBKG;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.RunInBackground.OperationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Interception implements IExecuteInBKG {
	
	private static Interception instance = null;
	private Context context = null;
	private RunInBackground bkgProcess;
	/**
	 * Shared by ExecuteBKG and CompletedBKG, so a trigger called before the previous job completes
	 * changes what both of them see.
	 */
	private OperationType currentOp = OperationType.NotDefined;
	/**
	 * Set when a job starts and cleared in CompletedBKG, which keeps jobs from running
	 * concurrently.
	 */
	private boolean inProgess = false;
	
	private Interception(){
		context = ABlackListApplication.getInstance();
		bkgProcess = new RunInBackground(this.context);
	}
	
	public static Interception getInstance(){
		if(instance == null){
			instance = new Interception();
		}
		return instance;
	}
	
	public void CleanDivertToVoiceMailInBackground(){
		currentOp = OperationType.Process2;
		bkgProcess.Execute(this);
	}
	
	public void setRedirectToVoiceMailRulesInBackground(){
		currentOp = OperationType.Process1;
		bkgProcess.Execute(this);
	}
	
	public void CleanDivertToVoiceMailOnlyBlacklistInBackground(){
		currentOp = OperationType.Process3;
		bkgProcess.Execute(this);
	}

	/**
	 * Iterate over all contacts in black list and clear their REDIRECT TO VOICE MAIL flag
	 */
	private void CleanDivertToVoiceMailOnlyBlacklist() {
		ContactAPI cApi = ContactAPI.getAPI(this.context);
		ContactListDB cldb = new ContactListDB(this.context);
		HashMap<Long, Boolean> hmRules = cldb.getContactListWithPrecedence();
		List<Long> keys = new ArrayList<Long>(hmRules.keySet());

		for (int i = 0; i < keys.size(); i++) {
			Long id = keys.get(i);
			// Only ids whose rule is true have their redirect cleared; all other contacts are left
			// unchanged.
			if (hmRules.get(id)) {
				cApi.setRedirectToVoiceMail(id, false);
			}
		}
	}
	private void setRedirectToVoiceMailRules() {
		ContactAPI cApi = ContactAPI.getAPI(this.context);
		ContactListDB cldb = new ContactListDB(this.context);
		HashMap<Long, Boolean> hmRules = cldb.getContactListWithPrecedence();
		List<Long> keys = new ArrayList<Long>(hmRules.keySet());
		ABlackListApplication app = ABlackListApplication.getInstance();

		for (int i = 0; i < keys.size(); i++) {
			Long id = keys.get(i);
			// A contact is redirected only when its rule is true, blocking is active and the
			// voicemail option is on; otherwise the flag is set to false, so turning either
			// preference off clears the redirect.
			cApi.setRedirectToVoiceMail(id, ((hmRules.get(id)) && (app.GetPreference().isABLActive()) && (app.GetPreference().redirectCallsToVoicemail())));
		}
	}

	/**
	 * Iterate over all contacts to apply interception rule REDIRECT TO VOICE MAIL
	 */
	private void CleanDivertToVoiceMail() {
		ContactAPI cApi = ContactAPI.getAPI(this.context);
		List<Contact> lstContact = cApi.getContactList();
		ContactListDB cldb = new ContactListDB(this.context);
		HashMap<Long, Boolean> hmRules = cldb.getContactListWithPrecedence();
		List<Long> keys = new ArrayList<Long>(hmRules.keySet());
		ABlackListApplication app = ABlackListApplication.getInstance();

		// Covers every contact: those with no rule are set to false, and those with a rule follow
		// the same three-way test as setRedirectToVoiceMailRules.
		for (Contact c : lstContact) {
			if (!keys.contains(c.getId())) {
				cApi.setRedirectToVoiceMail(c.getId(), false);
			} else {
				cApi.setRedirectToVoiceMail(c.getId(), ((hmRules.get(c.getId())) && (app.GetPreference().isABLActive()) && (app.GetPreference().redirectCallsToVoicemail())));
			}
		}
	}

	@Override
	public Object ExecuteBKG() {
		Boolean result = false;
		if(!inProgess){
			inProgess = true;
			// Set before the job runs and cleared only in CompletedBKG after success.
			ABlackListApplication.getInstance().GetPreference().setMustSync(true); //Restart logic to synchronize!
			switch (currentOp) {
			case Process1:
				this.setRedirectToVoiceMailRules();
				break;
			case Process2:
				this.CleanDivertToVoiceMail();
				break;
			case Process3:
				this.CleanDivertToVoiceMailOnlyBlacklist();
				break;
			default:
				break;
			}
			result = true;
		}else{
			// A run refused because another is in progress reports false, so CompletedBKG leaves
			// the flags for the active run to clear.
			result =false;
		}
		return result;
	}

	@Override
	public Object CompletedBKG(Object result) {
		// The cast assumes ExecuteBKG's Boolean reached this method unchanged.
		boolean res = (Boolean)result;
		
		switch (currentOp) {
		case Process1:
		case Process2:
		case Process3:
			if(res){
				ABlackListApplication.getInstance().GetPreference().setMustSync(false);
				inProgess = false;
			}
			break;
		default:
			break;
		}
		return null;
	}

}
