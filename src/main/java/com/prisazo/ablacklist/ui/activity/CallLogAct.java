/*
 * Shows the logged SMS and call entries in the order picked in a spinner, and lets the user delete
 * one entry, delete all entries or mark all as read. Every refresh goes through Load, which sets
 * currentOp to LoadList and hands the work to bkgProcess: ExecuteBKG then builds the adapter and
 * CompletedBKG attaches it to the list. A static CurrentInstance, set in onResume and cleared in
 * onPause, lets outside callers use Reload only while the screen is in front; FORCE_RELOAD covers
 * requests made at other times. Each confirmation dialog reports back through RunPositiveAction,
 * keyed by its message resource id.
 */
package com.prisazo.ablacklist.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.adapters.CallogAdapter;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.db.SmsCallog;
import com.prisazo.ablacklist.db.SmsCallog.CallogOrderBy;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.IDialogConfirm;
import com.prisazo.ablacklist.util.NotificationBar;
import com.prisazo.ablacklist.util.RunInBackground.OperationType;

import java.util.List;

public class CallLogAct extends ParentActivity
	implements OnItemClickListener, OnItemSelectedListener, IDialogConfirm, OnClickListener {

	// Cte
	private static final int M_DELETE = Menu.FIRST + 1;

	// Controls
	private Spinner	spiCallogOrderBy;
	private ListView lvCallog;
	private Button	 btnOpenABL;	

	// Data
	private CallogAdapter	mAdapter;

	// Var
	private CallogOrderBy callLogOrderBy = CallogOrderBy.Unread;
	/**
	 * Row id captured when the context menu is used, read later when the delete confirmation is
	 * accepted.
	 */
	private Long selectedId = 0L;
	
	// Set to force a reload on the next resume
	public static boolean FORCE_RELOAD = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callog);

		btnOpenABL = (Button) findViewById(R.id.btnOpenABL);
		btnOpenABL.setOnClickListener(this);
		
		Intent intent = this.getIntent();

		Bundle oExtras = intent.getExtras();
		// The button shows only when the extra isFromNotify is true; a missing bundle or a false
		// flag both hide it.
		if (oExtras != null) {
			if (oExtras.getBoolean("isFromNotify")) {
				// Hide notification bar.
				NotificationBar notificationBar = new NotificationBar(this);
				notificationBar.Cancel();
				btnOpenABL.setVisibility(View.VISIBLE);
			}
			else {
				btnOpenABL.setVisibility(View.GONE);
			}
		}
		else 
		{
			btnOpenABL.setVisibility(View.GONE);
		}

		spiCallogOrderBy = (Spinner) findViewById(R.id.spiCallogOrderBy);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.array_callog_order,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiCallogOrderBy.setAdapter(adapter);
		// onCreate never calls Load itself; the spinner's initial selection fires onItemSelected,
		// which does the first load.
		spiCallogOrderBy.setOnItemSelectedListener(this);
		
		lvCallog = (ListView) findViewById(R.id.listCallog);
		lvCallog.setOnItemClickListener(this);
		registerForContextMenu(lvCallog);

	}
	
	
	// *************************************************
	// * Instance override
	// *************************************************
	
	// Instance of current activity.
	private static CallLogAct CurrentInstance = null;
	
	/**
	 * Does nothing while no instance is resumed, so a caller that needs a later refresh should set
	 * FORCE_RELOAD instead.
	 */
	public static void Reload() {		
		
		if(CurrentInstance != null)
			CurrentInstance.Load();
		
	}
	
	private void Load() {
		currentOp = OperationType.LoadList;
		bkgProcess.Execute(getString(R.string.pMsgLoadCallogList), this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so Reload cannot start a load on a paused activity.
		CurrentInstance = null;
	}

	
	// *************************************************
	// * Methods
	// *************************************************

	private void LoadAdapter() {
		// Replaces mAdapter with a fresh query result on every load; the list shows it only after
		// SetAdapterToList runs in CompletedBKG.
		SmsCallog oCallog = new SmsCallog(this);
		List<ISmsCall> lstCallog = oCallog.selectSMSCallLog(callLogOrderBy);
		mAdapter = new CallogAdapter(this, lstCallog);
	}
	

	// *************************************************
	// * Menu override
	// *************************************************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_callog_list, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.im_delLogs:
			// Both menu actions use the same confirmation helper; the message resource id is what
			// RunPositiveAction later switches on to pick the action.
			Dialogs.ConfirmationDeleteDialog(R.string.textCallogDetailDeleteAllDialog, this);
			break;
		case R.id.im_asRead:
			Dialogs.ConfirmationDeleteDialog(R.string.textCallogDetailMarkAllAsRead, this);
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		// Stored now because the confirmed delete arrives later through RunPositiveAction, which
		// has no access to the menu info.
		this.selectedId = this.mAdapter.getId(position);
		switch (item.getItemId()) {
		case M_DELETE:
			Dialogs.ConfirmationDeleteDialog(R.string.textCallogDetailDeleteDialog, this);
			break;
		default:
			ret = super.onContextItemSelected(item);
		}
		return ret;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getText(R.string.textCallogDetailCxtTitle));
		// M_DELETE is Menu.FIRST + 1, the id matched in onContextItemSelected.
		menu.add(0, M_DELETE, 0, R.string.textCallogDetailDelete);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// *************************************************
	// * Others private methods
	// *************************************************

	private void SetAdapterToList() {
		lvCallog.setFastScrollEnabled(true);
		lvCallog.setAdapter(this.mAdapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The spinner position is used as the enum ordinal, so position 0 picks values()[0]; the
		// entries in array_callog_order must follow CallogOrderBy's declaration order, and more
		// entries than values would index out of bounds.
		this.callLogOrderBy = SmsCallog.CallogOrderBy.values()[pos];
		Load();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Useless on a spinner
	}

	@Override
	public Object ExecuteBKG() {
		super.ExecuteBKG();
		// Only LoadList is handled; any other currentOp does no work here.
		switch (currentOp) {
		case LoadList:
			LoadAdapter();
			break;
		}
		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		super.CompletedBKG(result);
		switch (currentOp) {
		case LoadList:
			// The adapter is attached here rather than in LoadAdapter, so the list changes only
			// once the load has finished.
			SetAdapterToList();
			break;
		}
		return null;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reload the list when the result code asks for it
		switch (resultCode) {
			// Only OPERATION_DEL triggers a reload; any other result leaves the list as it is.
			case CallLogDetailAct.OPERATION_DEL:
				Load();
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CurrentInstance = this;
		// Reload requested while this activity was not in front.
		if (FORCE_RELOAD) {
			Load();
			// Cleared after the load is started, so one request causes exactly one extra reload.
			FORCE_RELOAD = false;
		}
	}

	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// A tap only toggles the row's checked state in the adapter; it does not open anything.
		mAdapter.SetChecked(v, position);
	}

	@Override
	public void RunPositiveAction(int messageRes, DialogInterface dialog) {

		// Each action writes through a new SmsCallog and then calls Load so the list matches the
		// stored data; for example, confirming the single-delete dialog removes the row whose id
		// was saved in selectedId.
		switch (messageRes) {
		case R.string.textCallogDetailDeleteAllDialog:
			SmsCallog oCallog = new SmsCallog(this);
			oCallog.deleteAllCallog();
			Load();
			break;
		case R.string.textCallogDetailMarkAllAsRead:
			oCallog = new SmsCallog(this);
			oCallog.markAllAsRead();
			Load();
			break;
		case R.string.textCallogDetailDeleteDialog:
			oCallog = new SmsCallog(this);
			oCallog.deleteCallog(this.selectedId);
			Load();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void RunNegativeAction(int messageRes, DialogInterface dialog) {
		dialog.cancel();
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			case R.id.btnOpenABL:
				Intent i=new Intent(CallLogAct.this, MainScreenAct.class);  
				startActivity(i);
				// Finishing means Back from the main screen does not return to this list.
				finish();
				break;
		}
		
	}

}
