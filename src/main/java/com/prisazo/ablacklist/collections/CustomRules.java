/*
 * Holds one user rule, either a phone number or a text pattern, with its kind stored as the
 * ordinal of the nested Rules enum. The static checks sort those ordinals into phone kinds and
 * message kinds. isSPAM loads the stored SPAM rules and tests an incoming message body against
 * each text pattern until one matches.
 */
package com.prisazo.ablacklist.collections;

import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;

import java.util.List;

public class CustomRules {
		
	private long id;
	private String reversedNumber;
	private String description;
	/**
	 * Holds a Rules.ordinal(). Both constructors overwrite the -1 start value. getRule indexes
	 * Rules.values() with it, so a value outside 0 to 6 throws there.
	 */
	private int ruleNumber=-1;
	private String text;
	
	public CustomRules(long id,String number,Rules rule){

		this.id=id;
		reversedNumber=number;
		ruleNumber=rule.ordinal();		
	}
	
	public CustomRules(long id,String phoneOrText,int rule,String description,String text){

		this.id=id;
		reversedNumber=phoneOrText;
		ruleNumber=rule;	
		this.description=description;
		this.text=text;
	}		
		
	/**
	 * Unlike isPhoneNumberRule, this leaves out BlockSMSLog, so SMS log rules get no phone number
	 * icon.
	 */
	static public boolean usePhoneNumberIcon(int ruleNumber){
		
		return (ruleNumber==Rules.BlockPhoneFrom.ordinal()
				|| ruleNumber==Rules.BlockPhoneCallog.ordinal());
	}
	
	public boolean isPhoneNumberRule() {
		
		return (ruleNumber==Rules.BlockPhoneFrom.ordinal()
				|| ruleNumber==Rules.BlockPhoneCallog.ordinal()
				|| ruleNumber==Rules.BlockSMSLog.ordinal());
	}
	
	static public boolean isPhoneNumberRule(int ruleNumber) {
		
		return (ruleNumber==Rules.BlockPhoneFrom.ordinal()
				|| ruleNumber==Rules.BlockPhoneCallog.ordinal()
				|| ruleNumber==Rules.BlockSMSLog.ordinal());
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getReversedNumber() {
		return reversedNumber;
	}
	public void setReversedNumber(String reversedNumber) {
		this.reversedNumber = reversedNumber;
	}
	
	public int getRuleNumber() {
		return ruleNumber;
	}
	
	public Rules getRule(){		
		return Rules.values()[ruleNumber];
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String txt) {
		text = txt;
	}
	
	/**
	 * Check the given message if is SPAM or not
	 * @param msgBody		-	the message body to check
	 * @return		- <code>true</code> if it is spam. Otherwise return <code>false</code>.
	 */
	public static boolean isSPAM(String msgBody) {

		boolean result=false;
		
		if(msgBody!=null){
			
			ContactListDB clD=new ContactListDB(ABlackListApplication.getInstance());
			List<CustomRules> lstRules=clD.selectCustomSPAMRules();
			
			String txtCmp,lowerBody=msgBody.toLowerCase().trim();
			for (CustomRules r : lstRules) {

				// Ordinals 1 to 4 are the four BlockMessages kinds, so phone rules in the list are
				// skipped. Both sides are lowercased and trimmed, and the pattern comes from the
				// description, not the text field.
				if(r.getRuleNumber()>=1 && r.getRuleNumber()<=4){

					txtCmp=r.getDescription().toLowerCase().trim();

					switch (r.getRuleNumber()) {
					case 1:
						if(lowerBody.equals(txtCmp))return true;
						break;
					case 2:
						if(lowerBody.contains(txtCmp))return true;
						break;
					case 3:
						// For example, the body " Win A Prize " becomes "win a prize" and matches
						// a starting rule (3) whose description is "WIN".
						if(lowerBody.startsWith(txtCmp))return true;
						break;
					case 4:
						if(lowerBody.endsWith(txtCmp))return true;
						break;
					default:
						break;
					}					
				}
			}//end for lstRules
			
		}//end msgBody is not null
		
		// Reached only when the body is null or no rule matched, because each match returns true
		// at once.
		return result;
	}
	
	public enum Rules{
		BlockPhoneFrom,
		BlockMessagesEqual,
		BlockMessagesThatContain,
		BlockMessagesStarting,
		BlockMessagesEnding,
		BlockPhoneCallog,
		BlockSMSLog
	}
}
