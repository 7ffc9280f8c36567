/*
 * Runs the launch screen: it shows the version, counts launches and then either checks the license
 * or does the startup work. Both jobs go to RunInBackground, whose ExecuteBKG and CompletedBKG
 * callbacks branch on currentOp. The license callbacks set appLicensed and call redirect. redirect
 * sends the user to NotLicensedAct or PasswordAct, or else to CallLogAct or MainScreenAct.
 * onActivityResult handles the return from the password screen.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.business.Sync;
import com.prisazo.ablacklist.db.KeyValueConfig;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.CheckAppLicense;
import com.prisazo.ablacklist.util.IExecuteInBKG;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.RunInBackground.OperationType;

/**
 * The logo activity is shown now initialize the gui for the application
 * 
 */

public class SplashAct extends Activity implements LicenseCheckerCallback,
		IExecuteInBKG {

	private ABlackListApplication app;
	private boolean isFromNotify = false;
	private RunInBackground bkgProcess;
	/**
	 * Set just before each Execute call, so the background callbacks know which job they are
	 * serving.
	 */
	private RunInBackground.OperationType currentOp = OperationType.NotDefined;
	private TextView tvVersion;
	private boolean isEnabledBack = true;
	private boolean appLicensed = true;
	private CheckAppLicense ckLicensing;

	@Override
	public void onBackPressed() {
		bkgProcess.Abort();

		super.onBackPressed();
	}

	private void FixIterceptionRules() {

		currentOp = OperationType.Process1;
		bkgProcess.Execute(this);

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.splash);
		this.app = ABlackListApplication.getInstance();

		bkgProcess = new RunInBackground(this);
		this.app.IncrementNumberOfLauches();
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText("v" + app.getAppVersionName());

		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			// When true, the flow ends at CallLogAct and passes the same flag on.
			this.isFromNotify = b.getBoolean("isFromNotify");
		} else {
			this.isFromNotify = false;
		}
		// The license is checked only while the run count in key 5 is below 3. A stored "2" gives
		// a check, and "3" goes straight to the startup work.
		if (!ABlackListApplication.isInDebugMode() && this.needCheckLic())
		{
			Load();
		}
		else
			FixIterceptionRules();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// If password validation left the app unauthenticated, no screen is started and the splash
		// just finishes.
		if (this.app.isAuthenticated()) {

			if (!this.isFromNotify) {

				// MUST_VALIDATE means no main screen is started here, and the flag is cleared for
				// the next time.
				if (!PasswordAct.MUST_VALIDATE) {
					Intent i = new Intent(SplashAct.this, MainScreenAct.class);
					startActivity(i);				
				}
				else
				{
				    PasswordAct.MUST_VALIDATE = false;
				}
			} else {
				Intent i = new Intent(this, CallLogAct.class);
				i.putExtra("isFromNotify", true);
				startActivity(i);
			}

		}
		finish();

	}

	@Override
	public Object ExecuteBKG() {
		isEnabledBack = false;
		switch (this.currentOp) {
		// The license answer comes back through allow, dontAllow or applicationError. This branch
		// returns null, and CompletedBKG has no LoadList case.
		case LoadList:

			this.ckLicensing = new CheckAppLicense(this);
			this.ckLicensing.VerifyLicense(this);
			break;
		case Process1:

			// numberOfLauches equals 1 on the first launch, because onCreate has already
			// incremented it.
			if (!LastEvents.LOADEVENTS_IN_MSG_CALL
					|| this.app.GetPreference().numberOfLauches() == 1)
				LastEvents.GetInstance().loadLastCallAndMsg();
			Sync.SyncProperties();
			return true;
		}
		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		isEnabledBack = true;
		switch (this.currentOp) {

		case Process1:

			// The password screen opens when a password exists and either the app is not
			// authenticated or it was launched from a notification.
			if ((!this.app.isAuthenticated() && this.app.getPassword() != null)
					|| (this.app.getPassword() != null && this.isFromNotify)) {
				Intent i = new Intent(this, PasswordAct.class);
				i.putExtra("type", PasswordAct.VALIDATE_PASSWORD);
				startActivityForResult(i, 0);

			} else {
				if (this.isFromNotify) {
					Intent i = new Intent(this, CallLogAct.class);
					i.putExtra("isFromNotify", true);
					startActivity(i);
					finish();
				}

				else {
					Intent i = new Intent(this, MainScreenAct.class);
					startActivity(i);
					finish();
				}
			}

			break;

		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ckLicensing is set only on the LoadList path, so it stays null when the check was
		// skipped.
		if (this.ckLicensing != null)
			this.ckLicensing.Destroy();
	}

	private void redirect() {
		if (!this.appLicensed) {
			Intent i = new Intent(this, com.prisazo.ablacklist.ui.activity.NotLicensedAct.class);
			startActivity(i);
			this.finish();
		} else {
			if ((!this.app.isAuthenticated() && this.app.getPassword() != null)
					|| (this.app.getPassword() != null && this.isFromNotify)) {
				// Each branch of a licensed launch bumps the run count, so after three such
				// launches needCheckLic turns false.
				this.increaseNumberOfRun();
				Intent i = new Intent(this, PasswordAct.class);
				i.putExtra("type", PasswordAct.VALIDATE_PASSWORD);
				startActivityForResult(i, 0);

			} else {
				if (this.isFromNotify) {
					increaseNumberOfRun();
					Intent i = new Intent(this, CallLogAct.class);
					i.putExtra("isFromNotify", true);
					startActivity(i);
					finish();
				}

				else {
					increaseNumberOfRun();
					Intent i = new Intent(this, MainScreenAct.class);
					startActivity(i);
					finish();
				}
			}
		}
	}

	@Override
	public void allow() {
		this.appLicensed = true;
		redirect();

	}

	@Override
	public void dontAllow() {
		this.appLicensed = false;
		redirect();

	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		// A licensing error is handled the same way as a denial.
		this.appLicensed = false;
		redirect();

	}

	private void increaseNumberOfRun() {
		KeyValueConfig kvc = new KeyValueConfig(this);
		String nRunStr = kvc
				.getValue(5);
		Integer nRun = 0;
		// A missing or empty value counts as 0. Text that is not a number makes parseInt throw
		// NumberFormatException.
		if (nRunStr != null && !nRunStr.equals(""))
			nRun = Integer.parseInt(nRunStr);
		kvc.setKeyValue(
				5,
				Integer.valueOf(nRun + 1).toString());
	}

	private boolean needCheckLic() {
		KeyValueConfig kvc = new KeyValueConfig(this);
		String nRunStr = kvc
				.getValue(5);
		Integer nRun = 0;
		if (nRunStr != null && !nRunStr.equals(""))
			nRun = Integer.parseInt(nRunStr);
		return (nRun.intValue() < 3) ? true : false;

	}

	private void Load() {

		currentOp = OperationType.LoadList;
		bkgProcess.Execute(getString(R.string.textLoadingApp), this);
	}
}
