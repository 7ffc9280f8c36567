/*
 * On a broadcast, refreshes the shared Schedule when schedule checking is turned on in
 * preferences. Otherwise it does nothing.
 */
package com.prisazo.ablacklist.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.business.Schedule;
import com.prisazo.ablacklist.ui.ABlackListApplication;

public class DateTimeChangeReceiver extends BroadcastReceiver {

   

    @Override
    public void onReceive(Context context, Intent intent) {
    	 Preference pref = ABlackListApplication.getInstance().GetPreference();
         
    	 // The if has no braces, so it covers only the Refresh call that follows it.
    	 if(pref.isEnableScheduleChk())
         
    	  Schedule.GetInstance().Refresh();
    	  
       
        
    }
}
