/*
 * Keeps one status-bar notification that counts blocked calls, messages and SPAM since the last
 * Cancel. The counters and the Notification object are static, so counts add up across
 * NotificationBar instances. NotifyNewEvents vibrates if that is enabled. If notifications are
 * enabled, it also bumps the matching counter, rebuilds the summary text, reposts the notification
 * and asks CallLogAct to reload. Cancel removes the notification and zeroes all three counts.
 */
package com.prisazo.ablacklist.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.ui.activity.CallLogAct;
import com.prisazo.ablacklist.ui.activity.SplashAct;

import java.util.ArrayList;
import java.util.List;

public class NotificationBar {
	/**
	 * One fixed id, so each post replaces the previous notification instead of adding a new one.
	 */
	private static final int NEW_EVENT = 1;
	
	private NotificationManager mNotificationManager;
	/**
	 * Created on the first Notify only; later calls reuse it and change only its content.
	 */
	private static Notification notification = null;
	
	private static int nMess=0;
	private static int nCall=0;
	private static int nSPAM=0;
	                         
	private Preference prefs;
	private Context context;
	
	public NotificationBar(Context context) {
		this.context = context;
		prefs = new Preference(this.context);
		
		mNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}                               
	
	public void NotifyNewEvents(ISmsCall.LogType ltype) {
		String blMess=null;
		String blCall=null;
		String blSPAM=null;
		
		// Vibration does not depend on the notification setting, so it happens even when no
		// notification is posted.
		if(prefs.isEnabledVibration()) {
			Vibration.NotificationBar();
		}
		
		if(prefs.isEnableABLNotify()) {
			
			if(ltype.equals(ISmsCall.LogType.Call)) {
				nCall++;
			} else if(ltype.equals(ISmsCall.LogType.Message)) {
				nMess++;
			} else if(ltype.equals(ISmsCall.LogType.SPAM)) {
				nSPAM++;
			}
			
			List<String> lstMsg = new ArrayList<String>();
			
			// Only nonzero counts appear, in the order messages, calls, SPAM, joined by ", ". With
			// nMess 2, nCall 0 and nSPAM 1, the text is "2 " plus the new-messages string, then ",
			// 1 " plus the new-SPAMs string.
			blMess = nMess==0 ? null : nMess + " " + context.getString(R.string.textNewMessages);
			if(blMess != null) lstMsg.add(blMess);
			
			blCall = nCall==0 ? null : nCall + " " + context.getString(R.string.textNewCalls);
			if(blCall != null) lstMsg.add(blCall);
			
			blSPAM = nSPAM==0 ? null : nSPAM + " " + context.getString(R.string.textNewSPAMs);
			if(blSPAM != null) lstMsg.add(blSPAM);
			
			String msg = "";
			for(int i=0; i<lstMsg.size(); i++) {
				msg += lstMsg.get(i);
				if(i<lstMsg.size()-1) msg += ", ";
			}
			
			Notify(msg);

			// Any failure in the reload is swallowed, so it cannot break event handling after the
			// notification is posted.
			try {
				CallLogAct.Reload();
			} catch(Exception ignore) {}
			
		}
	}

	private void Notify(CharSequence message) {
  
		long when = System.currentTimeMillis();
  
		if(notification == null) {
			// The icon and ticker text are fixed when the object is first built;
			// setLatestEventInfo below updates the visible text each time.
			notification = new Notification(R.drawable.ic_new_event, message, when);
		}
		
		CharSequence contentTitle = context.getText(R.string.textNotifcationTitle);
  
		Intent notificationIntent = new Intent(context, SplashAct.class);
		// The extra marks the SplashAct launch as coming from this notification.
		notificationIntent.putExtra("isFromNotify", true); 
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, message, contentIntent);

		mNotificationManager.notify(NEW_EVENT, notification);
  
	}
	
	public void Cancel() {
		// Zeroing the counts means the next event starts a fresh summary.
		mNotificationManager.cancel(NEW_EVENT);
		nMess=0;
		nCall=0;
		nSPAM=0;
	}
}
