/*
 * Main screen that shows the latest call and message events, counts of new log entries, whether
 * blocking is on, and the schedule status, and lets the user switch blocking on or off with a
 * slider. onCreate binds views and listeners once, and onResume refreshes every status view from
 * preferences and LastEvents. onResume then offers at most one startup prompt: restoring a backup,
 * creating a first list, release notes, a version notice or a rating request. Tapping a last-event
 * row opens a context menu whose item id records which event was picked, and the chosen item
 * launches the list or custom screen. Confirmation answers return through RunPositiveAction and
 * RunNegativeAction, and a restore runs through the inherited background callbacks, which branch
 * on currentOp.
 */
package com.prisazo.ablacklist.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.AppInfo;
import com.prisazo.ablacklist.business.BackupProcess;
import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.business.RatingApp;
import com.prisazo.ablacklist.business.Schedule;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.db.SmsCallog;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.IDialogConfirm;
import com.prisazo.ablacklist.util.InternetUtils;
import com.prisazo.ablacklist.util.NotificationBar;
import com.prisazo.ablacklist.util.ReleaseDialog;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.VersionDialog;

import java.util.HashMap;

/**
 * The activity is its own slider listener, click listener and dialog-confirmation callback, so
 * every one of those events lands back in the methods below.
 */
public class MainScreenAct extends ParentActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, IDialogConfirm {
	
	private VersionDialog vDialog;
	private ReleaseDialog rDialog;
	
	private TextView tvLastCall;
	private TextView tvLastMessage;
	private ImageButton btnLists;
	private ImageButton btnCustom;
	private ImageButton btnCallog;
	private ImageButton btnConfig;
	private SeekBar turnOnOff_slider;
	private TextView tvLastMessageText;
	private TextView tvLastCallText;
	private LinearLayout lnLastCall;
	private LinearLayout lnLastMessage;
	private LinearLayout lnABLStatus;
	private TextView 	tvCallog;
	private TextView 	tvABLStatus;
	private TextView	tvScheduleStatus;
	
	/**
	 * The slider has two resting positions, minVal (off) and maxVal (on); onStopTrackingTouch
	 * snaps to one of them using maxVal/2 = 5 as the dividing point.
	 */
	private int minVal = 0;
	private int maxVal = 10;
	/**
	 * Starts at -1 until onResume sets it to 0 or 10 from the stored active flag.
	 */
	private int currentVal = -1;
	
	/**
	 * Written by ExecuteBKG after a restore and read by CompletedBKG to show where the backup came
	 * from.
	 */
	private String bkOutputFile = null;
	
	/**
	 * Set to 1 for the call row or 2 for the message row, and used as the menu item id so
	 * onContextItemSelected can tell which event was chosen.
	 */
	private int lastEvtClicked = 0;
	
	/**
	 * Static, so it keeps its value across recreations of the activity within the same process;
	 * the first-launch list offer is made at most once per process.
	 */
	private static boolean offerToCreateList = true;
	
	private TextView tvNotSupportSms;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        
        tvLastCall = (TextView)findViewById(R.id.tvLastCall);
        tvLastMessage= (TextView)findViewById(R.id.tvLastMessage);
        tvLastCallText = (TextView)findViewById(R.id.tvLastCallText);
        tvLastMessageText= (TextView)findViewById(R.id.tvLastMessageText);
        lnLastCall = (LinearLayout)findViewById(R.id.lnLastCall);
        lnLastCall.setOnClickListener(this);
        lnLastMessage = (LinearLayout)findViewById(R.id.lnLastMessage);
        lnLastMessage.setOnClickListener(this);
        lnABLStatus = (LinearLayout)findViewById(R.id.lnABLStatus);
        tvCallog = (TextView)findViewById(R.id.tvCallog);
        tvABLStatus = (TextView)findViewById(R.id.tvABLStatus);
        tvScheduleStatus = (TextView)findViewById(R.id.tvScheduleStatus);

        btnLists = (ImageButton)findViewById(R.id.btnLists);
        btnLists.setOnClickListener(this);
        btnCustom =  (ImageButton)findViewById(R.id.btnCustom);
        btnCustom.setOnClickListener(this);
        btnCallog = (ImageButton)findViewById(R.id.btnCallog);
        btnCallog.setOnClickListener(this);
        btnConfig = (ImageButton)findViewById(R.id.btnConfig);
        btnConfig.setOnClickListener(this);
        
        turnOnOff_slider = (SeekBar)findViewById(R.id.turnOnOff_slider);
        turnOnOff_slider.setOnSeekBarChangeListener(this);
        
        // Both rows get a context menu; onClick also opens it on a plain tap, so long press is not
        // required.
        registerForContextMenu(lnLastCall);
        registerForContextMenu(lnLastMessage);
        
		new NotificationBar(this).Cancel();

		tvNotSupportSms = (TextView)findViewById(R.id.tvNotSupportSms);
		ShowKitkatAlertMessage();
	}
	
	private void ShowKitkatAlertMessage(){
		// KitKat and above get a visible notice about SMS handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tvNotSupportSms.setVisibility(View.VISIBLE);
		} 
	}
	
	/**
	 * The update notice needs a stored store version, a compareVersion result of 3 and an
	 * available network. A countdown in preferences spaces it out: at 0 or below it shows and
	 * resets to 2, otherwise it decrements. Starting from 0, the sequence is show (set 2), skip
	 * (set 1), skip (set 0), show, so it appears on every third qualifying call. Returns true only
	 * when displayed, so onResume stops trying later prompts.
	 */
	private boolean showVersionDialog(){
		boolean shown=false;
		String gVer = this.getApp().GetPreference().getGoogleAppVersion();
		if(gVer!=null){
			if(AppInfo.compareVersion(gVer)== 3 && 
			   InternetUtils.isNetworkAvailable(this))
			{
				//Check and save times to show version 
				int svTimes = this.getApp().GetPreference().getShowVersionTimes();
				if(svTimes<=0){
					vDialog = new VersionDialog(this,20);
					vDialog.show();
					this.getApp().GetPreference().setShowVersionTimes(2);
					shown=true;
				}else{
					this.getApp().GetPreference().setShowVersionTimes(svTimes-1);
				}
			}
		}
		return shown;
	}
	
	/**
	 * showReleaseNotes() is only called when isShowReleaseDialog() is true; returns true only when
	 * the dialog was shown.
	 */
	private boolean showReleaseNotesDialog(){
		boolean shown=false;
		if(this.getApp().GetPreference().isShowReleaseDialog()){
			if(this.getApp().GetPreference().showReleaseNotes()){
	 			rDialog = new ReleaseDialog(this,20);
				rDialog.show();
				shown=true;
			}
		}
		return shown;
	}
		
	/***************** CONTEXT MENU ****************/

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		// Items are added only when the matching event exists, so with no event the menu holds
		// just this header. A known contact gets two items with order 0 (blacklist) and order 1
		// (whitelist); an unknown one gets a single custom item. All items for one row share the
		// id lastEvtClicked.
		menu.setHeaderTitle(getText(R.string.textCxtAddContact));
		
		switch (v.getId()) {
        	case R.id.lnLastCall:{
        		
        		if(LastEvents.GetInstance().getLastCall()!=null) 
        		{
        			lastEvtClicked = 1;
	        		if(LastEvents.GetInstance().getLastCall().isKnownContact())
	        		{
	        			menu.add(0, lastEvtClicked, 0, R.string.textCxtBlackList);
	        			menu.add(0, lastEvtClicked, 1, R.string.textCxtWhiteList);
	        		}else{
	        			menu.add(0, lastEvtClicked, 0, R.string.textCxtCustom);
	        		}
        		}       		
        		break;
        	}
        	case R.id.lnLastMessage:{
        	
        		if(LastEvents.GetInstance().getLastSms()!=null) 
        		{
        			lastEvtClicked = 2;
	        		if(LastEvents.GetInstance().getLastSms().isKnownContact())
	        		{
	        			menu.add(0, lastEvtClicked, 0, R.string.textCxtBlackList);
	        			menu.add(0, lastEvtClicked, 1, R.string.textCxtWhiteList);
	        		}else{
	        			menu.add(0, lastEvtClicked, 0, R.string.textCxtCustom);
	        		}
        		}      		
        		break;
        	}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res=true;
		// Both items of a known contact share one id, so the order tells them apart; order 0 maps
		// to list_type 1 and order 1 to list_type 2.
		int order = item.getOrder();
        switch (item.getItemId()) {
	        case 1:{
	        	// The event is read again here; if it has become null the case breaks and falls
	        	// through to the base handler.
	        	if(LastEvents.GetInstance().getLastCall() != null){
	        		Intent myIntent=null;
	        		if(LastEvents.GetInstance().getLastCall().isKnownContact()){
	        			myIntent  = new Intent(this, NewListsAct.class);
		        		myIntent.putExtra("last_evt", 1);
		        		myIntent.putExtra("list_type", order==0? 1 : 2);
	        		}else{
		        		myIntent  = new Intent(this, CustomAct.class);
		        		myIntent.putExtra("last_evt", 1);
	        		}
	        		// The chosen event is stored in LastEvents before the next screen starts.
	        		LastEvents.GetInstance().setLastClicked(LastEvents.GetInstance().getLastCall());
	        		startActivity(myIntent);
	        		return res;
	        	}        	
	        	break;
	        }
	        case 2:{
	        	if(LastEvents.GetInstance().getLastSms() != null){
	        		Intent myIntent=null;
	        		if(LastEvents.GetInstance().getLastSms().isKnownContact()){
	        			myIntent  = new Intent(this, NewListsAct.class);
		        		myIntent.putExtra("last_evt", 2);
		        		myIntent.putExtra("list_type", order==0? 1 : 2);
	        		}else{
		        		myIntent  = new Intent(this, CustomAct.class);
		        		myIntent.putExtra("last_evt", 2);
	        		}
	        		LastEvents.GetInstance().setLastClicked(LastEvents.GetInstance().getLastSms());
	        		startActivity(myIntent);
	        		return res;
	        	}        	
	        	break;
	        }
	        default:{
	             break;
	        }
        }
        // Reached for unknown ids or when the selected event is missing.
        res = super.onContextItemSelected(item);
        return res;
	}
	
	/**************** ON RESUME ***************/
	public void LoadLastEvents(){
		if(LastEvents.GetInstance().getLastSms() != null) {
			tvLastMessageText.setText(R.string.textMainLastMsg);
			// The whole event text is wrapped in a URLSpan whose URL is that same text, so the row
			// renders as a link.
			Editable ed = new SpannableStringBuilder();
			String text = LastEvents.GetInstance().getLastSms().getLastText();
			ed.append(text);
			URLSpan span = new URLSpan(text);
			ed.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvLastMessage.setText(ed);
		}
		if(LastEvents.GetInstance().getLastCall() != null) {
			tvLastCallText.setText(R.string.textMainLastCall);
			Editable ed = new SpannableStringBuilder();
			String text = LastEvents.GetInstance().getLastCall().getLastText();
			ed.append(text);
			URLSpan span = new URLSpan(text);
			ed.setSpan(span, 0, ed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvLastCall.setText(ed);
		}
		// The rows are hidden only when both events are null, and shown again once either is not.
		if((LastEvents.GetInstance().getLastSms() == null) && (LastEvents.GetInstance().getLastCall() == null)){
			lnLastCall.setVisibility(View.GONE);
			lnLastMessage.setVisibility(View.GONE);
		} else {
			lnLastCall.setVisibility(View.VISIBLE);
			lnLastMessage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LoadLastEvents();
        LoadCallogState();
        LoadActiveState();
        LoadScheduleState();
        lnABLStatus.setVisibility(View.VISIBLE);
        // For example, an active flag gives progress 10 and an inactive one gives 0; currentVal is
        // also the starting side that onStopTrackingTouch compares against.
        currentVal = this.getApp().GetPreference().isABLActive()? this.maxVal : this.minVal;
        turnOnOff_slider.setProgress(this.currentVal);
        
        // Stays true unless the restore offer is shown, which keeps the restore prompt from
        // stacking with the other startup prompts.
        boolean showDialogs=true;
        if(this.getApp().GetPreference().isOfferToResoreBackup()){
        	// The offer flag is cleared before the file check, so the restore question is asked at
        	// most once even when no backup file exists.
        	this.getApp().GetPreference().setOfferToResoreBackup(false);
        	BackupProcess bkp = new BackupProcess(this);
        	if(bkp.CheckSDCardBackupFile()){
        		Dialogs.ConfirmationDeleteDialog(R.string.txtWantRestoreBackup, this);
        		showDialogs=false;
        	}       		
        }
        
        if(showDialogs){
	        //Create List
	        if (offerToCreateList && this.getApp().GetPreference().numberOfLauches()==1) 
	        {
	        	offerToCreateList = false;
	        	Dialogs.ConfirmationDeleteDialog(R.string.textOfferCreateBlacklist, this);
	        }else 
	        if(!showReleaseNotesDialog() && !showVersionDialog() && !new RatingApp(this).Run()){
	        	LastEvents.GetInstance().loadLastVersionBkg();
	        }
	    }
	}
	
	/************** ON_CLICK ******************/
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        	// A tap on either row opens the same context menu that a long press would.
        	case R.id.lnLastCall:
        	case R.id.lnLastMessage:{
        		this.openContextMenu(v);
        		break;
        	}
        	case R.id.btnLists:{
        		Intent myIntent  = new Intent(this, NewListsAct.class);
        		this.startActivity(myIntent);
        		break;
        	}
			case R.id.btnCustom:{
				Intent myIntent  = new Intent(this, CustomAct.class);
        		this.startActivity(myIntent);
        		break;
			}
			case R.id.btnCallog:{
				Intent myIntent  = new Intent(this, CallLogAct.class);
        		this.startActivity(myIntent);
				break;
			}
			case R.id.btnConfig:{
				Intent myIntent  = new Intent(this, MainSettingsPrefAct.class);
        		this.startActivity(myIntent);
				break;
			}
		}
	}
	
	/**************** CALLOG ***************/
	private void LoadCallogState(){
		SmsCallog callog = new SmsCallog(this);
		// Concatenating the counts prints "null" for any log type that has no key in the returned
		// map.
		HashMap<ISmsCall.LogType, Integer> newLogs = callog.getNumberOfNewLogs();
		String text = newLogs.get(ISmsCall.LogType.Call) +" "+getString(R.string.textNewCalls)+", "+
				      newLogs.get(ISmsCall.LogType.Message)+" "+getString(R.string.textNewMessages)+", "
				      +newLogs.get(ISmsCall.LogType.SPAM)+" "+getString(R.string.textNewSPAMs);
		tvCallog.setText(text);
	}

	/**************** TURN ON OFF ABL SLIDE ********/
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	
	/**
	 * Neither dragging nor the start of a touch changes anything; onProgressChanged and this
	 * method are empty, and the on/off decision is made only when the touch ends.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**************** SCHEDULE ********/
	private void LoadScheduleState(){
        // While the schedule is working, the first two entries from the stored timestamps are
        // shown as start-end in dark green; any other status shows the inactive text in red.
        Schedule.ScheduleStatus shStatus = Schedule.GetStatus();
        if(shStatus==Schedule.ScheduleStatus.Working){
        	Object [] objSchTimes = Schedule.getTimeStampsFromDB(this);
        	String iniTime = (String)objSchTimes[0];
        	String endTime = (String)objSchTimes[1];
        	tvScheduleStatus.setText(getText(R.string.textScheduleAbb)+iniTime+"-"+endTime);
        	tvScheduleStatus.setTextColor(Color.rgb(0, 100, 0));
        }else{
        	tvScheduleStatus.setText(getText(R.string.textScheduleInactive));
        	tvScheduleStatus.setTextColor(Color.RED);
        }	
	}
	
	/**************** TURN ON OFF ABL *********/
	public void LoadActiveState(){
		// Reads the stored flag rather than the slider, so the label reflects what was saved.
		if(this.getApp().GetPreference().isABLActive()){
			tvABLStatus.setText(R.string.textActiveABL);
			tvABLStatus.setTextColor(Color.rgb(0, 100, 0));
		}else{
			tvABLStatus.setText(R.string.textInativeABL);
			tvABLStatus.setTextColor(Color.RED);
		}
	}
	
	/**
	 * When off, releasing above 5 (6 to 10) turns blocking on, and 5 or less snaps back to 0. When
	 * on, releasing below 5 (0 to 4) turns it off, and 5 or more snaps back to 10. For example,
	 * starting off and releasing at 6 switches on, while starting on and releasing at 5 stays on.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar sBar) {
		if(currentVal==minVal){
			if(sBar.getProgress()>(maxVal/2)){
				currentVal = maxVal;
				sBar.setProgress(currentVal);
				Toast.makeText(this, R.string.txtMainTurnOnMessage, Toast.LENGTH_LONG).show();
				this.getApp().GetPreference().setEnableAblacklist(true);
			}else{
				sBar.setProgress(minVal);
			}
		}else{
			if(sBar.getProgress()<(maxVal/2)){
				currentVal = minVal;
				sBar.setProgress(currentVal);
				Toast.makeText(this, R.string.txtMainTurnOffMessage, Toast.LENGTH_LONG).show();
				this.getApp().GetPreference().setEnableAblacklist(false);
				// The sync flag is raised only on the switch-off path.
				this.getApp().GetPreference().setMustSync(true);
			}else{
				sBar.setProgress(maxVal);
			}
		}
		// Refreshes the label on every release, including snaps back to the same state.
		this.LoadActiveState();
	}
	
	
	/***************** CALLBACKS *****************/

	@Override
	public Object ExecuteBKG() 
	{
		super.ExecuteBKG();
		
		// Only Process1 (restore) does work here; the output path is kept for CompletedBKG.
		switch (this.currentOp) {
			case Process1:{
				//Restore Operation 
				BackupProcess bkp = new BackupProcess(this);
				bkp.RunRestore();
				bkOutputFile = bkp.getSDCardOutputFile();
				break;
			}
		}
		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		super.CompletedBKG(result);
		
		switch (this.currentOp) {
			case Process1:{
				// The success message appends the backup file path on a new line.
				String message = this.getText(R.string.textMsgRestoreSuccess) + "\n" + bkOutputFile;
				Dialogs.AlertDialog(message, this);
				// The restore branch in onResume skipped the startup prompt chain, so release
				// notes are offered here instead.
				showReleaseNotesDialog();
				break;
			}
		}
		return null;	
	}

	private void RunRestoreInBackground(){
		// currentOp must be set before Execute, because both ExecuteBKG and CompletedBKG choose
		// their branch from it.
		this.currentOp = RunInBackground.OperationType.Process1;
		this.bkgProcess.Execute(R.string.txtWaitRestoring, this);
	}
			
	@Override
	public void RunPositiveAction(int messageRes, DialogInterface dialog) 
	{
		// The message resource id identifies which confirmation was answered; a restore answer
		// starts the background restore, and a create-list answer opens the list screen with the
		// new_list extra.
		switch (messageRes) {
		case R.string.txtWantRestoreBackup:
			this.RunRestoreInBackground();
			break;
		case R.string.textOfferCreateBlacklist:
			Intent myIntent  = new Intent(this, NewListsAct.class);
			myIntent.putExtra("new_list", 1);
			this.startActivity(myIntent);
			break;
		}
		
	}

	@Override
	public void RunNegativeAction(int messageRes, DialogInterface dialog) {
		// Declining the restore still lets release notes appear; declining the create-list offer
		// does nothing.
		switch (messageRes) {
		case R.string.txtWantRestoreBackup:
			showReleaseNotesDialog();
			break;		
		}
	}
}
