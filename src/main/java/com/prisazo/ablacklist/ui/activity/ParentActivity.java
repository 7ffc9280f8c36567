/*
 * Base activity that puts each screen's layout inside a shared main layout and gives subclasses
 * the application object and a RunInBackground runner. It also tracks authentication across
 * leaving and returning to the app. onStop clears the authenticated flag and runs a Sync operation
 * when ActivityMonitor reports the app went to the background. onResume sends the user to
 * SplashAct while a password is set and not yet re-entered. Subclasses override ExecuteBKG and
 * CompletedBKG and call super first.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.Sync;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.ActivityMonitor;
import com.prisazo.ablacklist.util.IExecuteInBKG;
import com.prisazo.ablacklist.util.RunInBackground;

public class ParentActivity extends Activity implements IExecuteInBKG {
	private ABlackListApplication curApp;

	protected ABlackListApplication getApp() {
		return curApp;
	}

	/**
	 * Set before each Execute call; both callbacks switch on it, so changing it while an operation
	 * is pending changes which branch they take.
	 */
	protected RunInBackground.OperationType currentOp = RunInBackground.OperationType.NotDefined;
	protected RunInBackground bkgProcess = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
	}

	/**
	 * curApp and bkgProcess are assigned only here, so subclasses must call super.onCreate before
	 * using them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curApp = ABlackListApplication.getInstance();
		bkgProcess = new RunInBackground(this);
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Skipped while PasswordAct.MUST_VALIDATE is set. Moving between the app's own screens
        // keeps authentication, while going to the background drops it and hides the content until
        // onResume shows it again.
        if (!PasswordAct.MUST_VALIDATE)
        {
            boolean isBkg = ActivityMonitor.wentToBackground(this);
            ABlackListApplication.getInstance().setAuthenticated(!isBkg);

            if (isBkg)
            {
                currentOp = RunInBackground.OperationType.Sync;
                bkgProcess.Execute(this); 
                
                if (lnMainAreaAct!=null && lnMainAreaAct.getVisibility() == View.VISIBLE)
                	lnMainAreaAct.setVisibility(View.INVISIBLE);
            }
            
        }        
    }
	
	private LinearLayout lnMainAreaAct;

	@Override
	protected void onResume()
	{
		super.onResume();

		ABlackListApplication app = ABlackListApplication.getInstance();
		// A password is asked for only when one is stored and the app is not authenticated;
		// otherwise the area hidden in onStop is shown again.
		if (!app.isAuthenticated() && app.getPassword() != null)
		{
			PasswordAct.MUST_VALIDATE = true;
			Intent i = new Intent(this, SplashAct.class);
			startActivity(i);
		}else if (lnMainAreaAct!=null && lnMainAreaAct.getVisibility() == View.INVISIBLE)
		{
			lnMainAreaAct.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Has no cases of its own, so operations handled only here have no follow-up step.
	 */
	public Object CompletedBKG(Object result) {
		switch (currentOp) {
		}
		return null;
	}

	public Object ExecuteBKG() {
		switch (currentOp) {
		case Sync:
			Sync.SyncProperties();
			break;
		};
		return null;
	}


	public void setContentView(int layoutResID)
	{	
		// The requested layout is not set as the root; the main layout is set, and the requested
		// one is inflated into lnMainAreaAct to fill it, which is the area onStop and onResume
		// hide and show.
		super.setContentView(R.layout.main);
		 
		lnMainAreaAct = (LinearLayout) findViewById(R.id.lnMainAreaAct);
		
		View vMain = getLayoutInflater().inflate(layoutResID, null);
		lnMainAreaAct.addView(vMain);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.FILL_PARENT);		
		vMain.setLayoutParams(params);
	}
}
