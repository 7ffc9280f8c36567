/*
 * Release-notes dialog with a close button and a checkbox tied to the "show release dialog"
 * preference. A positive timeToClose makes show start a countdown on a Handler, shown in
 * tvTimeToClose, which dismisses the dialog once the count drops below zero. A timed show also
 * calls updateReleaseNotesText. With zero or a negative value, the countdown row is hidden and no
 * timer runs.
 */
package com.prisazo.ablacklist.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.ui.ABlackListApplication;

public class ReleaseDialog extends Dialog implements 
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Seconds left on the countdown; the runnable decreases it on each tick.
	 */
	private int timeToCloseRelease;
	
	private Runnable mUpdateTimeTask;
    private Handler mHandler;
	
    private Button btn_close;
    private TextView tvTimeToClose;
    private LinearLayout lnShowTime;
    
	private CheckBox chkShowNewEvents;
	
    public ReleaseDialog(Context context, int timeToClose) {
    	super(context);
    	
    	timeToCloseRelease = timeToClose;
    	
    	Init();
    }
    
    private void Init() {
        setCancelable(true);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.release_dialog);
        
        btn_close = (Button)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        
        tvTimeToClose = (TextView)findViewById(R.id.tvTimeToClose);
        lnShowTime = (LinearLayout)findViewById(R.id.lnShowTime);
        
        chkShowNewEvents = (CheckBox) this.findViewById(R.id.chkShowNewEvents);
        // The box is set from the stored preference before the listener is attached, so this first
        // setChecked writes nothing back.
        chkShowNewEvents.setChecked(ABlackListApplication.getInstance().GetPreference().isShowReleaseDialog());
		chkShowNewEvents.setOnCheckedChangeListener(this);
        
		// The countdown row is shown only when show will actually start a timer.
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
		        	// Tracing timeToClose 3: the first tick, one second after show, displays 3;
		        	// the next ticks show 2, 1 and 0. The fifth tick sees -1 and dismisses, about
		        	// five seconds after show.
		        	if(timeToCloseRelease < 0) {
		        		mHandler.removeCallbacks(mUpdateTimeTask);
		        		dismiss();
		        	}
		        	else {
			        	tvTimeToClose.setText(Integer.toString(timeToCloseRelease));
			        	timeToCloseRelease-=1;
			    		// Each tick schedules the next one.
			    		mHandler.postDelayed(this, 1000);
		        	}
		        }
		    };
		    
		    // A new Handler is made on each timed show, bound to the looper of the thread that
		    // calls show.
		    mHandler = new Handler();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 1000);
			
			// Runs only on timed shows.
			ABlackListApplication.getInstance().GetPreference().updateReleaseNotesText();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {  
        case R.id.btn_close:
            this.dismiss();
            break;
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		
			case R.id.chkShowNewEvents:
				// Each toggle is written to the preference at once.
				ABlackListApplication.getInstance().GetPreference().setShowReleaseDialog(isChecked);
			break;
		}	
	}
}
