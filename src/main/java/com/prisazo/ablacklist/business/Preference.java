/*
 * Offers typed getters and setters over the app's default SharedPreferences, each with its own key
 * and default value. The SharedPreferences object is held in a static field, built from the
 * context of whichever instance first reads it, and shared by all instances after that. Every
 * setter goes through putValue, which picks the editor method by the value's runtime type and
 * commits at once. Some keys, such as the pKey entries, are only read here.
 */
package com.prisazo.ablacklist.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.prisazo.ablacklist.R;

public class Preference {

	/**
	 * Static, so every Preference instance shares the object first built from the first caller's
	 * context.
	 */
	private static SharedPreferences InstancePref;
	private Context context;


	
	public Preference(Context context) {
		this.context = context;
	}

	private SharedPreferences GetPref(){
		if(InstancePref==null)
		{
			InstancePref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return InstancePref;
	}
	
	public <T> void putValue(String key, T val)
	{
		SharedPreferences.Editor editor = GetPref().edit();
		
		// A null value, or a type with no branch here such as Double, writes nothing, though
		// commit still runs; for example setGoogleAppVersion(null) keeps the old version.
		if (val instanceof Integer)
			editor.putInt(key, (Integer) val);
		else if (val instanceof String)
			editor.putString(key, (String) val);
		else if (val instanceof Boolean)
			editor.putBoolean(key, (Boolean) val);
		else if (val instanceof Float)
			editor.putFloat(key, (Float) val);
		else if (val instanceof Long)
			editor.putLong(key, (Long) val);
		
		
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	// *** Put the functions here to return the data ***
	
	public int listNumber() {
		// A fresh install reports 1.
		return GetPref().getInt("listNumber" , 1);
	}


	public void setlistNumber(int number){
		putValue("listNumber" , number);
	}
	
	public boolean getChangeResponseMethod(){
		return GetPref().getBoolean("changeResponseMethod", true);
	}
	
	public void setChangeResponseMethod(boolean change){
		putValue("changeResponseMethod" , change);
	}
	
	public boolean isEnableBlockAll() {

		return GetPref().getBoolean("pkeyBlockAll", false);

	}
	
	public String getGoogleAppVersion()
	{
		return GetPref().getString("googleAppVersion", null);
	}
	
	public void setGoogleAppVersion(String gVersion)
	{
		putValue("googleAppVersion", gVersion);
	}
	
	public int getCheckVersionTimes() {

		// Both the check count and the show count default to 2 until first set.
		return GetPref().getInt("checkVersionTimes", 2);
	}
	
	public void setCheckVersionTimes(int nTimes)
	{
		putValue("checkVersionTimes", nTimes);
	}
	
	public int getShowVersionTimes() {

		return GetPref().getInt("showVersionTimes", 2);
	}
	
	public void setShowVersionTimes(int nTimes)
	{
		putValue("showVersionTimes", nTimes);
	}
	
	public boolean isShowReleaseDialog() {

		return GetPref().getBoolean("showReleaseDialog", true);
	}
	
	public void setShowReleaseDialog(boolean showReleaseDialog)
	{
		putValue("showReleaseDialog", showReleaseDialog);
	}
	
	public boolean mustFixMuteState() {

		return GetPref().getBoolean("mustFixMuteState", false);
	}
	
	public void setMustFixMuteState(boolean mustFixMuteState)
	{
		putValue("mustFixMuteState", mustFixMuteState);
	}
	
	public void setRingerState(int ringerState)
	{
		putValue("ringerState", ringerState);
	}
	
	public int getRingerState()
	{
		// Defaults to the normal ringer mode when no state has been saved.
		return GetPref().getInt("ringerState", AudioManager.RINGER_MODE_NORMAL);
	}
	
	public boolean mustFixIconChange() {

		return GetPref().getBoolean("mustFixIconChange", false);
	}
	
	public void setMustFixIconChange(boolean mustFixIconChange)
	{
		putValue("mustFixIconChange", mustFixIconChange);
	}
	
	public boolean showReleaseNotes()
	{
		
		String txtLastRel = GetPref().getString("lastReleaseText", "");
		String txtCurrentRel = context.getText(R.string.textReleaseNotes).toString();
		
		// The stored text is compared to the current resource text ignoring case, so this stays
		// true until updateReleaseNotesText stores the matching text.
		return txtLastRel.compareToIgnoreCase(txtCurrentRel) != 0;
	}
	
	public void updateReleaseNotesText()
	{
		String txtCurrentRel = context.getText(R.string.textReleaseNotes).toString();
		putValue("lastReleaseText", txtCurrentRel);
	}
	
	public String getCurrentIconAct()
	{
		// The default is the activity alias name used when no icon change has been saved.
		return GetPref().getString("currentIconAct", "AliasABlacklist");
	}
	
	public void setCurrentIconAct(String curActName)
	{
		putValue("currentIconAct", curActName);
	}
	
	public boolean wentToAirplaneMode()
	{
		return GetPref().getBoolean("wentToAirplaneMode", false);
	}
	
	public void setWentToAirplaneMode(boolean val)
	{
		putValue("wentToAirplaneMode", val);
	}
	
	public boolean mustSync()
	{
		return GetPref().getBoolean("mustSync", false);
	}
	
	public void setMustSync(boolean isSync)
	{
		putValue("mustSync", isSync);
	}
	
	public boolean hasAppCrashed()
	{
		return GetPref().getBoolean("hasAppCrashed", false);
	}
	
	public void setAppCrashed()
	{
		putValue("hasAppCrashed", true);
	}
	
	public long numberOfLauches()
	{
		return GetPref().getLong("numberOfLauches", 0);
	}
	
	public void setNumberOfLauches(long number)
	{
		putValue("numberOfLauches", number);
	}
	
	public void SetStopToShowRateMessage()
	{
		// No setter here turns this back to true; only Reset does, because cleared keys fall back
		// to the default of true.
		putValue("showRateMsg", false);
	}
	
	public boolean showRateMessage() {

		return GetPref().getBoolean("showRateMsg", true);
	}
	
	public boolean isOfferToResoreBackup() {

		return GetPref().getBoolean("offerToResoreBackup", false);
	}
	
	public void setOfferToResoreBackup(boolean offerToResoreBackup)
	{
		putValue("offerToResoreBackup", offerToResoreBackup);
	}
	
	public boolean isEnableSMSReply() {

		return GetPref().getBoolean("pKeySMSReply", false);

	}
	
	public boolean isEnableSMSReplySMS() {

		return GetPref().getBoolean("pKeySMSReplySMS", false);

	}

	public String getSMSReplyText() {

		// The default comes from a string resource and is looked up again on each call that finds
		// no stored value.
		return GetPref().getString(
				"pKeySMSReplyMessage",
				context.getText((R.string.textConfigSMSReplyMessageDefault))
						.toString());

	}
	
	public String getSMSReplyTextSMS() {

		return GetPref().getString(
				"pKeySMSReplyMessageSMS",
				context.getText((R.string.textConfigSMSReplyMessageDefaultSMS))
						.toString());

	}
	
	public boolean redirectCallsToVoicemail() {

		// pKeyBLAction is stored as a string: "1" means redirect to voicemail and "3" means silent
		// mode. The default "2" makes both of these checks false.
		return GetPref().getString("pKeyBLAction","2").equals("1");

	}
	
	public void setRedirectCallsToVoicemail() {

		// This setter writes only "1"; no method in this class writes "2" or "3".
		putValue("pKeyBLAction", "1");		
	}
	
	public boolean putInSilentMode()
	{
		return GetPref().getString("pKeyBLAction","2").equals("3");
	}

	public boolean isEnableScheduleChk() {

		return GetPref().getBoolean("enabledSchedule", false);
	}
	
	public void setEnableScheduleChk(boolean isEnableSchedule)
	{
		putValue("enabledSchedule", isEnableSchedule);
	}

	public boolean isABLActive() {

		return GetPref().getBoolean("isActiveABlacklist", true);
	}
	
	public void setEnableAblacklist(boolean isActiveABlacklist)
	{
		putValue("isActiveABlacklist", isActiveABlacklist);
		// Setting the active state also raises the mustSync flag, which mustSync later reports to
		// its callers.
		setMustSync(true);
	}
	
	public boolean isBlockUnknownNumber() {

		return GetPref().getBoolean("pkeyUnknownNumber", true);
	}

	public boolean isBlockUnknownContact() {

		return GetPref().getBoolean("pkeyUnknownContact", false);
	}
	
	public boolean isEnableABLNotify() {

		return GetPref().getBoolean("pkeyEnableABLNotify", true);
	}
	
	public boolean isEnabledVibration() {

		return GetPref().getBoolean("pKeyVibration", true);
	}

	public boolean isEnabledForceAirPlaneMode() {

		return GetPref().getBoolean("pkeyForceAirplaneMode", false);
	}
	
	public void setEnabledForceAirPlaneMode(boolean enableForceAirPlaneMode)
	{
		putValue("pkeyForceAirplaneMode", enableForceAirPlaneMode);
	}
	
	public void Reset()
	{
		SharedPreferences.Editor editor = GetPref().edit();
		
		// Clearing removes every key in the default preferences, including ones no method here
		// touches, so every getter returns its default afterwards.
		editor.clear();
		
		editor.commit();
	}
}
