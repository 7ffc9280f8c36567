/*
 * Shows the app's settings screen and reacts to it. onCreate loads the preference layout, keeps
 * each preference in a field and registers this activity as its click or change listener. Clicks
 * open other screens or dialogs. Changing the blacklist-action list updates its title, the
 * interception rules and the airplane-mode checkbox, and shared-preference changes toggle the
 * reply-message fields. A confirmed reset runs ResetApp through the inherited background runner,
 * chosen by currentOp, and then rebuilds the screen. The static MUST_RELOAD flag asks for the same
 * rebuild on the next onResume.
 */
package com.prisazo.ablacklist.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.BackupProcess;
import com.prisazo.ablacklist.business.Icons;
import com.prisazo.ablacklist.business.Interception;
import com.prisazo.ablacklist.business.Schedule;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.IDialogConfirm;
import com.prisazo.ablacklist.util.InternetUtils;
import com.prisazo.ablacklist.util.ReleaseDialog;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.VersionDialog;

public class MainSettingsPrefAct  extends ParentPreferenceActivity 
	implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener
	,Preference.OnPreferenceChangeListener, IDialogConfirm
{

	/**
	 * These fields are filled in onCreate and dereferenced without null checks by every handler
	 * below, so onCreate must have run first.
	 */
	private Preference pPwd, pkeyResetConfig,pKeySchedule,pKeyBackup,pKeyAppIcon,pKeyCheckVersion,pKeyRelease,pKeyHelp;
	private CheckBoxPreference pKeySMSReply,pKeySMSReplySMS,pkeyForceAirplaneMode;
	private EditTextPreference pKeySMSReplyMessage,pKeySMSReplyMessageSMS;
	private ListPreference pKeyBLAction;
	/**
	 * Static, so it is shared across instances; onResume clears it and reruns onCreate(null)
	 * whenever it is true.
	 */
	public static boolean MUST_RELOAD=false;
	
	private SharedPreferences prefs;	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_settings);
		
		// Kept in a field so onResume and onPause register and unregister the listener on the same
		// object.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		pPwd=findPreference("pKeyPassword");
		pPwd.setOnPreferenceClickListener(this);
		pkeyResetConfig=findPreference("pkeyResetConfig");
		pkeyResetConfig.setOnPreferenceClickListener(this);
		pKeySMSReply=(CheckBoxPreference)findPreference("pKeySMSReply");
		pKeySMSReplyMessage=(EditTextPreference)findPreference("pKeySMSReplyMessage");
		pKeySMSReplySMS=(CheckBoxPreference)findPreference("pKeySMSReplySMS");
		pKeySMSReplyMessageSMS=(EditTextPreference)findPreference("pKeySMSReplyMessageSMS");
		pkeyForceAirplaneMode=(CheckBoxPreference)findPreference("pkeyForceAirplaneMode");
		pKeySchedule=findPreference("pKeySchedule");
		pKeySchedule.setOnPreferenceClickListener(this);
		pKeyAppIcon=findPreference("pKeyAppIcon");
		pKeyAppIcon.setOnPreferenceClickListener(this);
		pKeyBackup=findPreference("pKeyBackup");
		pKeyBackup.setOnPreferenceClickListener(this);
		
		pKeyHelp=findPreference("pKeyHelp");
		pKeyHelp.setOnPreferenceClickListener(this);
		
		pKeyCheckVersion=findPreference("pKeyCheckVersion");
		pKeyCheckVersion.setOnPreferenceClickListener(this);
		
		pKeyRelease=findPreference("pKeyRelease");
		pKeyRelease.setOnPreferenceClickListener(this);
		
		pKeyBLAction=(ListPreference)findPreference("pKeyBLAction");
		pKeyBLAction.setOnPreferenceChangeListener(this);
		
		// The list stores numeric strings. The parsed value picks the title suffix, and only
		// option 2 enables the airplane-mode checkbox.
		int option=Integer.parseInt(pKeyBLAction.getValue().toString());
		SetABLActionTitle(option);
		pkeyForceAirplaneMode.setEnabled(option==2);
		
	}
	/**
	 * Builds the title as the base label followed by the action text in parentheses, e.g. option 3
	 * gives label(silent text). Any value outside 1 to 3 leaves the parentheses empty.
	 */
	private void SetABLActionTitle(int option)
	{
		String txt=this.getText(R.string.textConfigBLAction).toString();
		String action = "";
		switch (option) {
		case 1:
			action=this.getText(R.string.textConfigBLActionVoicemail).toString();
			break;
		case 2:
			action=this.getText(R.string.textConfigBLActionHangUp).toString();
			break;
		case 3:
			action=this.getText(R.string.textConfigBLActionSilent).toString();
			break;
		default:
			break;
		}
		
		pKeyBLAction.setTitle(txt + "("+action +")" );
		
	}
	private void LoadScheduleState()
	{
		// Only the Working status shows the working title; any other status shows the inactive
		// one.
		Schedule.ScheduleStatus shStatus = Schedule.GetStatus();
		if (shStatus == Schedule.ScheduleStatus.Working) {
			pKeySchedule.setTitle(this.getText(R.string.textScheduleWorking));
		} else {
			pKeySchedule.setTitle(this.getText(R.string.textScheduleInactive));
		}
	}
	private void LoadSetPassword()
	{
		// A null password means none is set; any non-null value counts as set.
		if (getApp().getPassword()!=null)
			pPwd.setTitle(R.string.textSetPasswordSet);
		else
			pPwd.setTitle(R.string.textSetPasswordNotSet);
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in onCreate, so the title follows the current
        // Schedule status after returning from another screen.
        LoadScheduleState();
        if (MainSettingsPrefAct.MUST_RELOAD)
        {
        	MainSettingsPrefAct.MUST_RELOAD=false;
        	// Reruns setup with a null bundle, which rebinds the fields and listeners and
        	// recomputes the action title.
        	onCreate(null);
        }
        
        // Synced here as well as in onSharedPreferenceChanged, because the listener is
        // unregistered while paused and does not see changes made then.
        pKeySMSReplyMessage.setEnabled(pKeySMSReply.isChecked());
        pKeySMSReplyMessageSMS.setEnabled(pKeySMSReplySMS.isChecked());
        
        // Set up a listener whenever a key changes
        prefs.registerOnSharedPreferenceChangeListener(this);
        LoadSetPassword();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
	/**
	 * Dispatches on the preference key and returns true in every case, unknown keys included, so
	 * the click always counts as handled. The password entry starts PasswordAct for a result with
	 * request code 0 and type SET_PASSWORD. Reset only shows a confirmation; the work happens in
	 * RunPositiveAction.
	 */
	public boolean onPreferenceClick(Preference preference) {
		
		String key=preference.getKey();
		if (key.equals("pKeyPassword"))
		{
			Intent i = new Intent(this, PasswordAct.class);
    		i.putExtra("type",PasswordAct.SET_PASSWORD );
    		startActivityForResult(i,0);
		}
		else if (key.equals("pkeyResetConfig"))
		{
			Dialogs.ConfirmationDeleteDialog(R.string.textConfigResetConfirm, this);
		}
		else if (key.equals("pKeyProducts"))
		{
			if(!InternetUtils.isNetworkAvailable(this))
			{
				Dialogs.AlertDialog(R.string.txtNeedInternet, this);
			}
			else {
				Intent intProd = new Intent(Intent.ACTION_VIEW); 
				intProd.setData(Uri.parse("http://www.vendor.example")); 
				startActivity(intProd);
			}
		}		
		else if (key.equals("pKeySchedule"))
		{
			Intent iSch = new Intent(this, ScheduleAct.class);
			startActivity(iSch);
    		
		}
		else if (key.equals("pKeyBackup"))
		{
			Intent iBak = new Intent(this, BackupAct.class);
			startActivity(iBak);
		}
		else if (key.equals("pKeyHelp"))
		{
			Intent iHelp = new Intent(this, HelpAct.class);
			startActivity(iHelp);
		}
		else if (key.equals("pKeyAppIcon"))
		{
			Intent iNewIcon = new Intent(this, AppIconListAct.class);
			startActivity(iNewIcon);
		}
		else if (key.equals("pKeyRelease"))
		{
			ReleaseDialog rDialog = new ReleaseDialog(this, 0);
	        rDialog.show();
		}
		else if (key.equals("pKeyCheckVersion"))
		{
			VersionDialog vDialog = new VersionDialog(this, 0);
	        vDialog.show();
		}
		
		return true;
	}
	/**
	 * Runs when a confirmation dialog is accepted, and only the reset message starts any work.
	 * currentOp is set before Execute so that ExecuteBKG and CompletedBKG both take the reset
	 * branch.
	 */
	public void RunPositiveAction(int messageRes, DialogInterface dialog) {
		switch (messageRes) {
		case  R.string.textConfigResetConfirm:
			currentOp=RunInBackground.OperationType.Process1;
			bkgProcess.Execute(R.string.textProcessReseting, this);
			break;
		default:
			break;
		}
	}
	public void RunNegativeAction(int messageRes, DialogInterface dialog) {
		dialog.cancel();
	}
	/**
	 * Each reply checkbox enables or disables only its own message field; other keys are ignored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("pKeySMSReply")) {
			pKeySMSReplyMessage.setEnabled(pKeySMSReply.isChecked());
		}
		else if (key.equals("pKeySMSReplySMS")) {
			pKeySMSReplyMessageSMS.setEnabled(pKeySMSReplySMS.isChecked());
		}
    }

	/**
	 * Applies the new action before the list stores it. Returning true accepts the value, while
	 * any other key returns false and rejects it. Option 1 turns on voicemail redirection in the
	 * app preferences and sets the interception rules in the background. Options 2 and 3 clear the
	 * blacklist voicemail diverts instead. Option 2 also enables the airplane-mode checkbox and
	 * warns when getChangeResponseMethod is false.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result=false;
		if (preference.getKey().equals("pKeyBLAction")) {
			int op=Integer.parseInt(newValue.toString());
			switch (op) {
			case 1:
				getApp().GetPreference().setRedirectCallsToVoicemail();
				Interception.getInstance().setRedirectToVoiceMailRulesInBackground();
				pkeyForceAirplaneMode.setEnabled(false);
				Dialogs.AlertDialog(R.string.textVoiceMailAlert, this);
				break;
			case 2:
				Interception.getInstance().CleanDivertToVoiceMailOnlyBlacklistInBackground();
				pkeyForceAirplaneMode.setEnabled(true);
				if (!getApp().GetPreference().getChangeResponseMethod())
					Dialogs.AlertDialog(R.string.textAlertMethodNotWork, this);
				break;
			case 3:
				Interception.getInstance().CleanDivertToVoiceMailOnlyBlacklistInBackground();
				pkeyForceAirplaneMode.setEnabled(false);
				Dialogs.AlertDialog(R.string.textConfigBLActionSilentAlert, this);
				break;

			default:
				break;
			}
			SetABLActionTitle(op);
			result=true;
		}
        return result;
    }

	/**
	 * Resets the icon and app state, then closes the database before deleting it, then waits three
	 * seconds. Exceptions are caught and ignored, so every step after a failing one is skipped.
	 */
	private void ResetApp() {
		try {
			Icons.GetInstance().ResetAppIcon();
			
			getApp().ResetApp();
			getApp().CloseDb();
			BackupProcess.DeleteDatabase(this);
			Thread.sleep(3000);
		} catch (Exception e) {

		}
	}
	/**
	 * Calls the parent first, then runs the operation chosen by currentOp; it returns null in all
	 * cases.
	 */
	public Object ExecuteBKG()
	{
		super.ExecuteBKG();
		switch (currentOp) {
		case Process1:
			ResetApp();
			break;
		default:
			break;
		}
		return null;
	}
	/**
	 * After a reset, reruns onCreate(null) so the screen is rebuilt from the cleared settings.
	 */
	public Object CompletedBKG(Object result)
	{
		super.CompletedBKG(result);
		switch (currentOp) {
		case Process1:
			onCreate(null);
			break;
		default:
			break;
		}
		return null;
	}
}
