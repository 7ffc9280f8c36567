/*
 * Gives preference screens the same base as ParentActivity: the application object, a
 * RunInBackground runner with Sync handled in ExecuteBKG, and the authentication check on onStop
 * and onResume. Unlike ParentActivity, setContentView does not wrap the requested layout. In debug
 * mode it shows that layout directly; otherwise it shows the banner layout, and lnMainAreaAct is
 * found there.
 */
package com.prisazo.ablacklist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.Sync;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.ActivityMonitor;
import com.prisazo.ablacklist.util.IExecuteInBKG;
import com.prisazo.ablacklist.util.RunInBackground;

public class ParentPreferenceActivity extends PreferenceActivity implements IExecuteInBKG 
{
	private ABlackListApplication curApp;

    protected ABlackListApplication getApp() {
        return curApp;
    }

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
     * Subclasses must call this first, since curApp and bkgProcess are assigned only here.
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
        
        // Same rule as ParentActivity: no change while MUST_VALIDATE is set. Leaving the app
        // clears authentication, runs Sync and hides lnMainAreaAct when it exists.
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
        // This matches ParentActivity, except that SplashAct also receives the extra type VALIDATE_PASSWORD.
        if (!app.isAuthenticated() && app.getPassword() != null)
        {
            PasswordAct.MUST_VALIDATE = true;
            Intent i = new Intent(this, SplashAct.class);
            i.putExtra("type", PasswordAct.VALIDATE_PASSWORD);
            startActivity(i);
        }else if (lnMainAreaAct!=null && lnMainAreaAct.getVisibility() == View.INVISIBLE)
        {
            lnMainAreaAct.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Has no cases; subclasses add their own follow-up steps.
     */
    public Object CompletedBKG(Object result) {
        switch (currentOp) {
        }
        return null;
    }

    public Object ExecuteBKG() {
        // Sync is the only operation handled at this level.
        switch (currentOp) {
        case Sync:
            Sync.SyncProperties();
            break;
        };
        return null;
    }
    
    @Override  
    public void setContentView(int layoutResID)
    {   
        // In debug mode lnMainAreaAct stays null, so the hide and show steps in onStop and
        // onResume are skipped. Otherwise the banner layout is shown and layoutResID is not used.
        if (ABlackListApplication.isInDebugMode())
            super.setContentView(layoutResID);
        else
        {
            super.setContentView(R.layout.pref_with_banner);
            lnMainAreaAct = (LinearLayout) findViewById(R.id.lnMainAreaAct);
        }
    }
}
