/*
 * Version dialog with the same close button, checkbox preference and countdown as the release
 * dialog. It also shows the current version name. When a store version is saved and
 * AppInfo.compareVersion returns 3 for it, it also shows the new-version rows and an update
 * button. That button opens the store page, or shows an alert when there is no network. Dismissing
 * from any path removes a pending countdown tick.
 */
package com.prisazo.ablacklist.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.AppInfo;
import com.prisazo.ablacklist.ui.ABlackListApplication;

public class VersionDialog extends Dialog implements 
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Kept for string lookups, the network check and launching the store page.
	 */
	private Context context;
	
	private int timeToCloseRelease;
	
	private Runnable mUpdateTimeTask;
    private Handler mHandler;
	
    private Button btn_close;
    private TextView tvTimeToClose;
    private LinearLayout lnShowTime;
    private ABlackListApplication app;
    
    private LinearLayout lnNewVersion;
    private TextView tvCurrentVersion;
    private TextView tvDownload;
    private TextView tvNewVersion;
    private Button btn_updt;
    
    public VersionDialog(Context context, int timeToClose) {
    	super(context);
        
    	this.context = context;
    	
    	timeToCloseRelease = timeToClose;
    	
    	Init();
    }
    
    private void Init() {
    	app = ABlackListApplication.getInstance();
    	
        setCancelable(true);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.version_dialog);
        
        btn_close = (Button)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        
        tvTimeToClose = (TextView)findViewById(R.id.tvTimeToClose);
        lnShowTime = (LinearLayout)findViewById(R.id.lnShowTime);
        
        // Cast to CompoundButton, so the layout may use a checkbox or any other compound button
        // under this id.
        CompoundButton chkShowNewEvents = (CompoundButton)findViewById(R.id.chkShowNewEvents);
        // Filled in before the listener is attached, so loading the stored value writes nothing
        // back.
        chkShowNewEvents.setChecked(app.GetPreference().isShowReleaseDialog());
        chkShowNewEvents.setOnCheckedChangeListener(this);
        
        tvCurrentVersion = (TextView)findViewById(R.id.tvCurrentVersion);
        // Joining with a String gives a plain String, such as the label text followed by ": " and
        // the version name.
        tvCurrentVersion.setText(context.getText(R.string.txtCurrentVersionDlg) + ": " + app.getAppVersionName());
        
        lnNewVersion = (LinearLayout)findViewById(R.id.lnNewVersion);
        tvDownload = (TextView)findViewById(R.id.tvDownload);
        tvNewVersion = (TextView)findViewById(R.id.tvNewVersion);
        btn_updt = (Button)findViewById(R.id.btn_updt);
        btn_updt.setOnClickListener(this);
        
        String gVer = app.GetPreference().getGoogleAppVersion();
        // A missing stored version, or any compareVersion result other than 3, hides all three
        // new-version views.
        if(gVer != null && AppInfo.compareVersion(gVer) == 3) {
        	lnNewVersion.setVisibility(View.VISIBLE);
        	tvDownload.setVisibility(View.VISIBLE);
        	tvNewVersion.setVisibility(View.VISIBLE);
        	tvNewVersion.setText(context.getText(R.string.txtThereNewVersion) + ": " + gVer);
        } else {
        	lnNewVersion.setVisibility(View.GONE);
        	tvDownload.setVisibility(View.GONE);
        	tvNewVersion.setVisibility(View.GONE);
        }
        
		// The countdown row is shown only when show will start a timer.
		if(timeToCloseRelease > 0) {
			lnShowTime.setVisibility(View.VISIBLE);
		} else {
			lnShowTime.setVisibility(View.GONE);
		}
    }
    
    @Override
	public void show() {
		super.show();
    	LayoutParams lp = new LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		
		this.getWindow().setAttributes(lp);
		
		if(timeToCloseRelease > 0) {
			// Counts down once per second and closes the dialog when the time is up.
			mUpdateTimeTask = new Runnable() {
		        public void run() {
		        	// Tracing timeToClose 3: ticks one second apart show 3, 2, 1 and 0. The next
		        	// tick sees -1 and dismisses, about five seconds after show.
		        	if(timeToCloseRelease < 0) {
		        		mHandler.removeCallbacks(mUpdateTimeTask);
		        		dismiss();
		        	}
		        	else {
			        	tvTimeToClose.setText(Integer.toString(timeToCloseRelease));
			        	timeToCloseRelease-=1;
			    		mHandler.postDelayed(this, 1000);
		        	}
		        }
		    };
		    
		    // A new Handler on each timed show, bound to the looper of the thread that calls show.
		    mHandler = new Handler();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 1000);
			
			// Runs only on timed shows.
			ABlackListApplication.getInstance().GetPreference().updateReleaseNotesText();
		}
	}

	@Override
	public void dismiss() {
		// A close before the countdown ends stops it too.
		if(mHandler != null)
			mHandler.removeCallbacks(mUpdateTimeTask);
		super.dismiss();
	}

	public void onClick(View v) {
		switch (v.getId()) {  
        case R.id.btn_close:
            this.dismiss();
            break;
        case R.id.btn_updt:
            // Without a network, an alert replaces the store launch and the dialog stays open.
            if(!InternetUtils.isNetworkAvailable(context)) {
            	Dialogs.AlertDialog(R.string.txtNeedInternet, context);            	
            } else {
            	// The market URI is built from this app's own package name, so it opens this app's
            	// store page.
            	context.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=" + context.getPackageName())));
            }
            break;
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		
			case R.id.chkShowNewEvents:
				// Each toggle is saved at once, the same preference the release dialog uses.
				ABlackListApplication.getInstance().GetPreference().setShowReleaseDialog(isChecked);
			break;
		}	
	}
}
