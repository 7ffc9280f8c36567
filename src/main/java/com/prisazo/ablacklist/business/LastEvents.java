/*
 * Reads the device's most recent call log entry and most recent SMS, turns each into a short
 * LastMsgCall label (contact name or number, cut to a fixed length), keeps it in a field and
 * writes it to KeyValueConfig. The getters return the cached field or, when it is null, rebuild
 * the object from the stored string. The *Bkg methods set currentOp and then pass this singleton
 * to RunInBackground, whose ExecuteBKG callback runs the job that currentOp names. The same path
 * refreshes the stored store version.
 */
package com.prisazo.ablacklist.business;

import com.prisazo.ablacklist.collections.CallogObj;
import com.prisazo.ablacklist.collections.LastMsgCall;
import com.prisazo.ablacklist.contacts.Contact;
import com.prisazo.ablacklist.contacts.ContactAPI;
import com.prisazo.ablacklist.contacts.Phone;
import com.prisazo.ablacklist.db.KeyValueConfig;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.IExecuteInBKG;
import com.prisazo.ablacklist.util.InternetUtils;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.TextUtil;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Keeps the last call and last message as LastMsgCall objects, cached in fields and persisted in
 * KeyValueConfig under LAST_CALL_TXT (call) or LAST_MSG_TXT (message).
 */
public class LastEvents implements IExecuteInBKG{

	/**
	 * Created on the first GetInstance call and reused after that.
	 */
	private static LastEvents instance;
	/**
	 * While false, loadLastCallBkg and loadLastMsgBkg return at once without sleeping or
	 * scheduling anything.
	 */
	public static boolean LOADEVENTS_IN_MSG_CALL = false;
	
	/**
	 * Written by each *Bkg method just before Execute and read by ExecuteBKG to pick the job.
	 */
	private RunInBackground.OperationType currentOp = RunInBackground.OperationType.NotDefined;
	
	private RunInBackground bkgProcess = null;
		
	private LastMsgCall lCall = null;
	private LastMsgCall lMessage = null;
	private ABlackListApplication app = null;
	/**
	 * Kept only in memory; unlike lCall and lMessage it is never persisted.
	 */
	private LastMsgCall clickedEvt;
		
	
	private LastEvents()
	{
		app = ABlackListApplication.getInstance();
		bkgProcess = new RunInBackground(app);
	}
	
	public static LastEvents GetInstance()
	{
		if (instance == null) {
			instance = new LastEvents();
		}		
		
		return instance;
	}
	
	public void loadLastCallAndMsg()
	{
		loadLastCall();
		loadLastMsg();
	}
	
	private void loadLastVersion()
	{
		// The lookup runs only when a network is available, and a null version leaves the stored
		// preference unchanged.
		if (InternetUtils.isNetworkAvailable(app))
		{
			String v = AppInfo.getLastGoogleVersion();
			if (v != null)
				ABlackListApplication.getInstance().GetPreference().setGoogleAppVersion(v);
		}
	}
	
	public void loadLastVersionBkg()
	{
		currentOp = RunInBackground.OperationType.Process3;
		bkgProcess.Execute(this);
	}
	private void loadLastCall()
	{
		CallogObj clObj = new Callog(app).getLastCall();
		String aux;		
		ContactAPI cApi = ContactAPI.getAPI(this.app);
		
		if (null != clObj)
		{
			Phone ph = cApi.getContactPhoneNumber(clObj.getNumber());
			// The name is used only when the number matches a contact phone and the name is
			// non-empty; the endsWith test on the empty string is true only for an empty name.
			boolean isCallContact = ph != null && clObj.getDisplayName() != null && !"".endsWith(clObj.getDisplayName());
			aux = isCallContact ? clObj.getDisplayName() : clObj.getNumber();
			aux = TextUtil.getMaxChars(aux, 15);
			// An unknown caller is stored with contact id 0.
			lCall = new LastMsgCall(aux, isCallContact, isCallContact ? ph.getContactId() : 0L, LastMsgCall.LastEvtType.Call);
			// The persisted value is replaced on every load; with an empty call log nothing is
			// written and the old value stays.
			setLastEvtCallMsg(lCall);
		}
	}
	private void Sleep()
	{
		try {
			// The sleep runs on the caller's thread, so each *Bkg method blocks its caller for 4
			// seconds before the job is queued.
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void loadLastCallBkg()
	{
		if(!LOADEVENTS_IN_MSG_CALL) return;
		Sleep();	
		currentOp = RunInBackground.OperationType.Process1;
		bkgProcess.Execute(this);
	}
	
	private void loadLastMsg()
	{
		Calendar cal = Calendar.getInstance();
	    DateFormat df = android.text.format.DateFormat.getDateFormat(this.app);
	    DateFormat tf = android.text.format.DateFormat.getTimeFormat(this.app);
	
	    SmsMmsMessage sms = SMSPopupUtils.getLastSMS(this.app);
	    
	    ContactAPI cApi = ContactAPI.getAPI(this.app);
	       
	    if (null != sms)
	    {
	    	// The formatted date and time are used as the text only when the message body is null
	    	// or empty.
	    	cal.setTimeInMillis(sms.getTimestamp());
	        String strDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
	        String aux = strDate;
	        String body = sms.getMessageBody();
			if (null != body && !"".equals(body))
				aux = body.trim().replace("\n", " ");
				
			boolean isSMSContact;
			Phone ph = cApi.getContactPhoneNumber(sms.getFromAddress());
			Contact c = null;
			if (ph!= null)
				c = ph.getContact();
			
			isSMSContact = (c != null);			
			// For example, contact Ann with body "Hi\nthere" gives "Ann-Hi there", which is then
			// cut to 25 characters.
			aux = (isSMSContact ? c.getDisplayName() : sms.getFromAddress()) + "-" + aux;
			aux = TextUtil.getMaxChars(aux, 25);
				
			// Unlike a call, the id comes from the Contact itself rather than from the Phone.
			lMessage = new LastMsgCall(aux, isSMSContact, isSMSContact ? c.getId() : 0L, LastMsgCall.LastEvtType.Message);
			setLastEvtCallMsg(lMessage);			
	    }
	}
	
	public void loadLastMsgBkg()
	{
		if (LOADEVENTS_IN_MSG_CALL)
		{
			Sleep();
			currentOp = RunInBackground.OperationType.Process2;
			bkgProcess.Execute(this);
		}
	}
	
	private void setLastEvtCallMsg(LastMsgCall obj)
	{
		KeyValueConfig kvDb = new KeyValueConfig(this.app);
		// Stored as "known;contactId;text", e.g. a known contact 42 named Ann gives "1;42;Ann".
		// Any type other than Call goes to LAST_MSG_TXT.
		String info = (obj.isKnownContact() ? "1" : "0") + ";" + obj.getIdContact() + ";" + obj.getLastText();
		kvDb.setKeyValue((obj.getEvtType() == LastMsgCall.LastEvtType.Call ? KeyValueConfig.LAST_CALL_TXT : KeyValueConfig.LAST_MSG_TXT),
				info);
	}
	
	private LastMsgCall getLastEvent(LastMsgCall.LastEvtType evtType)
	{
		int evtKey;
		LastMsgCall call = null;
		try {
			evtKey = evtType == LastMsgCall.LastEvtType.Call ? KeyValueConfig.LAST_CALL_TXT : KeyValueConfig.LAST_MSG_TXT;			
			
			KeyValueConfig kvDb = new KeyValueConfig(this.app);
			String res = kvDb.getValue(evtKey);
			
			// Returning null leaves the caller's cache field null, so the next getter call reads
			// storage again.
			if (null == res)
				return null;
			
			// stored as "known;contactId;text"
			int start=0;
			int end = res.indexOf(";");			
			String strKnown = res.substring(start,end);
			start = end + 1;

			end = res.indexOf(";", start);			
			String id = res.substring(start, end);
			start = end + 1;
			
			end = res.length();
			String text = res.substring(start, end);
			// Only the first two semicolons are searched for, so the text may contain more. A
			// value without two semicolons makes indexOf return -1, substring throws, and the
			// catch returns null.
			call = new LastMsgCall(text, strKnown.equals("1"), Long.parseLong(id), evtType);
			
		} catch (Exception e) {
			//this is not a severe problem...
			call =null;
		}
		
		return call;
	}
	
	public LastMsgCall getLastCall()
	{
		// The field is filled lazily from storage on the first call after it is found to be null.
		return this.lCall == null ? (lCall = getLastEvent(LastMsgCall.LastEvtType.Call)) : lCall;
	}

	public LastMsgCall getLastSms()
	{
		return this.lMessage == null ? (lMessage = getLastEvent(LastMsgCall.LastEvtType.Message)) : lMessage;
	}
	
	public LastMsgCall getLastClicked()
	{
		return this.clickedEvt;		
	}
	
	public void setLastClicked(LastMsgCall evt)
	{
		this.clickedEvt = evt;
		
		// A null event is stored as is, and setShow is skipped.
		if (this.clickedEvt != null)
			this.clickedEvt.setShow(true);
	}

	@Override
	public Object ExecuteBKG() {
		switch (currentOp)
		{
			case Process1:
				loadLastCall();
				break;
			case Process2:
				loadLastMsg();
				break;
			case Process3:
				loadLastVersion();
				break;
			// NotDefined does nothing, which is the case when Execute runs before any *Bkg method
			// has set an operation.
			default:
				break;
		}
		
		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		// No work is done on completion; the loaded values are reached through the getters.
		return null;
	}



}
