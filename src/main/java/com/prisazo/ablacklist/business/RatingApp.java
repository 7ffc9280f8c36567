package com.prisazo.ablacklist.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.InternetUtils;

/**
 * This Class encapsulate the way that the app asks for the user to rate it.
 * The application asks to rate it only if desired by the design of the app
 * and the android version is not higher than 4.3. The implementation is done using
 * <code>Activity.startActivity(Intent)</code> in order to use Google's Store.
 */
public class RatingApp implements android.content.DialogInterface.OnClickListener
		, android.content.DialogInterface.OnCancelListener {

	private Activity act;
	private ABlackListApplication app;

	/**
	 * The default <code>10</code> number of times that the app is launched
	 * before asking the user to rate it on the Google Store.
	 */
	private final long numberOfLauchesToShow=10; 
	
	/**
	 * Creates a new instance of this class.
	 * @param 		act
	 * 		The activity that will show the dialog to ask to rate the app.
	 */
	public RatingApp(Activity act){
		this.act=act;
		app=ABlackListApplication.getInstance();
	}
	
	/**
	 * Runs the behavior to ask the user if he wants to rate the app on the Google store.
	 * @return		<code>true</code> if the dialog was shown, <code>false</code> otherwise.
	 */
	public boolean Run(){
		
		boolean returnValue=false;
		// The dialog is built only after every check in RequestRateApp passes. The return value
		// tells the caller whether it appeared.
		if(RequestRateApp()){
			ShowRateDialog();			
			returnValue=true;
		}
		return returnValue;
	}

	/**
	 * Checks whether to ask the user to rate the app or not.
	 *  
	 * @return		- <code>true</code> if it's OK to show the dialog
	 * 				<br>
	 * 				- <code>false</code> if it's not OK to show the dialog
	 */
	private boolean RequestRateApp() {
		// A prompt is due whenever the launch count is an exact multiple of 10. For example, 10
		// and 20 qualify and 15 does not; a count of 0 also gives a remainder of 0.
		long numberOfLaunches=app.GetPreference().numberOfLauches();
		//If the remainder of the division between the number of loads and a number is zero, the rating
		//of the application is requested
		long remainder=numberOfLaunches%numberOfLauchesToShow;
		
		//Place as a criterion not displaying rating request if the api is bigger than 18 (4.3) just to make the rule explicit.
		boolean requestRate=(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT				 	
				&&	app.GetPreference().showRateMessage() && !app.GetPreference().hasAppCrashed()
				&& remainder==0 
				&& InternetUtils.isNetworkAvailable(app));//finally check if you have connection to the internet			
		return requestRate;
	}

	/**
	 * Show the Rate Dialog to the user.
	 */
	private void ShowRateDialog() {

		String appName=act.getText(R.string.textDlgRateTitle).toString();
		String textMessage=act.getText(R.string.textDlgRateMessage).toString();
		String textRate=act.getText(R.string.textDlgRateBtnRate).toString();
		String textRemindLater=act.getText(R.string.textDlgRateBtnRemindLater).toString();
		String textDismiss=act.getText(R.string.textDlgRateBtnDismiss).toString();
			
		new AlertDialog.Builder(act)
		.setTitle(appName)
		.setMessage(textMessage)
		.setPositiveButton(textRate
				, this)
		.setNegativeButton(textDismiss, this)
		.setNeutralButton(textRemindLater, this)
		.setOnCancelListener(this)
		.create().show();
	}

	@Override
	public void onClick(DialogInterface p,int which) {
		switch (which){
			case AlertDialog.BUTTON_POSITIVE:
				//start play store.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + act.getPackageName()));
				// Once the rate button is tapped, the prompt is switched off for good, with or without a store.
				try {
					act.startActivity(intent);//launch Google Play in Market
				} catch (ActivityNotFoundException e) {
				}
				app.GetPreference().SetStopToShowRateMessage();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				// Dismiss also switches the prompt off for good. Remind-later and cancel keep it
				// on, so it returns at the next multiple of 10 launches.
				app.GetPreference().SetStopToShowRateMessage();
				break;
			case AlertDialog.BUTTON_NEUTRAL:
			default:
				break;
		}
		
	}

	/**
	 * Cancelling, for example with the back key, changes no preference and acts like remind-later.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
