/*
 * Shows a screen while a blocked call rings muted, with a seconds counter and a button to try
 * hanging up. onCreate puts the instance in a static field for CallReceiver and sets window flags
 * so the screen shows over the lock screen and turns the display on. Each resume queues the
 * receiver's call-log poll and restarts the tick. onPause sets TryResume so the receiver's poll
 * can relaunch the screen.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.ui.receiver.CallReceiver;

public class SilentBkgAct extends Activity implements OnClickListener {

	/**
	 * CallReceiver reads this to relaunch, poll and finish the screen, and sets it to null after
	 * finishing it.
	 */
	public  static SilentBkgAct Instance;
	private TextView tvDuration;
	private Button btnTryHangup;
	private Handler mHandler = new Handler();
	private int timeDuration;
	private Window wind;
	/**
	 * The receiver's poll checks this flag and clears it before it restarts the screen.
	 */
	public boolean TryResume;
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
		  
			tvDuration.setText(Integer.toString(timeDuration));
			
			timeDuration++;
			// The first tick runs 1000 ms after InitCounter, so about 1 s in the view shows 0, and
			// about 2 s in it shows 1.
			mHandler.postDelayed(this, 1000);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.silent_bkg);
		Instance = this;
		tvDuration = (TextView) findViewById(R.id.tvDuration);
		btnTryHangup = (Button) findViewById(R.id.btnTryHangup);
		btnTryHangup.setOnClickListener(this);
		timeDuration = 0;
		wind = getWindow();
    	wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);  
    	wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  
    	wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
    	TryResume = false;
    	
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TryResume = true;
	}
	/**
	 * timeDuration is not reset here, so the count carries on across resumes. The one handler
	 * lets a resume remove the tick that an earlier one queued.
	 */
	private void InitCounter(){
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 1000);

		
	}
	@Override
	public void finish() {

		// Without this the runnable would keep reposting itself every second after the screen
		// closes.
		mHandler.removeCallbacks(mUpdateTimeTask);
		
		super.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This needs the receiver's static handler, which CallReceiver creates on its first
		// broadcast.
		CallReceiver.TryDeleteLastCall();
		
		InitCounter();
		
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnTryHangup:
			// With forceAirPlane false, tryHangup returns false whenever the plain hang-up fails,
			// and that brings up the toast.
			if(!CallReceiver.tryHangup(this, false))
			{
				Toast.makeText(this, R.string.txtMethodNotAllowedDlg, Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}

}
