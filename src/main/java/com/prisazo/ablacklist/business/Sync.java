/*
 * Reads four preference flags and runs the matching repair for each one set: clearing voicemail
 * diversion, passing false to the airplane mode switch, resetting the icon and restoring the ring
 * mode.
 */
package com.prisazo.ablacklist.business;

import com.prisazo.ablacklist.ui.ABlackListApplication;

public class Sync {

	public static void SyncProperties(){

		ABlackListApplication app=ABlackListApplication.getInstance();
		Preference p=app.GetPreference();
		
		if(p.mustSync())Interception.getInstance().CleanDivertToVoiceMailInBackground();
		if(p.wentToAirplaneMode())AirplaneMode.switchAirplaneMode(app, false);
		if(p.mustFixIconChange())Icons.GetInstance().ResetAppIcon();
		if(p.mustFixMuteState())CallSystemService.getService(app).returnRingMode();		
	}
}
