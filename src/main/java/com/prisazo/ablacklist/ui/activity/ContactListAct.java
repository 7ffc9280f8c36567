/*
 * Shows the contacts of one black or white list and lets the user add or remove each by tapping,
 * writing every change to the database and raising the must-sync preference. Each resume, and each
 * toggle of the show-contact checkbox, starts a background load. ExecuteBKG reads the list's
 * contact ids, and CompletedBKG then builds the adapter from them. The id list is shared by the
 * load, the adapter and the click and menu handlers. On pause, a raised sync flag starts
 * Interception's background voicemail-divert cleanup.
 */
package com.prisazo.ablacklist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.adapters.ContactListAdapter;
import com.prisazo.ablacklist.business.Interception;
import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.collections.LastMsgCall;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.util.RunInBackground;

import java.util.List;

public class ContactListAct extends ParentActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Stays true when no extras arrive; otherwise lstType 1 means blacklist and any other value
	 * whitelist.
	 */
	private boolean isBlackList = true;

	private CheckBox chkShowContact = null;
	
	private LastMsgCall lastClickedEvt;
	
	private String listName = "NONONONO"; 
	
	private int idList = 0;
	/**
	 * Null until the first background load completes; the adapter is built on this same list, so
	 * edits here appear after notifyDataSetChanged.
	 */
	private List<Long> listId = null;
	private ContactListAdapter mAdapter;
	
	private TextView tvConfigurationName;
	private ListView listContacts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.contact_list, null);
		setContentView(v);

		listContacts = (ListView)findViewById(R.id.listContacts);
		listContacts.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			isBlackList = (extras.getInt("lstType") == 1);			
			listName = extras.getString("list_name");
			idList = extras.getInt("idList");
			
			// Only whether last_evt is present matters here; its value is not used.
			if (extras.getInt("last_evt", -1) != -1)
				lastClickedEvt = LastEvents.GetInstance().getLastClicked();
			
			tvConfigurationName = (TextView)findViewById(R.id.tvConfigurationName);
			String labelName = isBlackList ? getText(R.string.textBlacklist).toString() : getText(R.string.textWhitelist).toString();
			labelName += ": " + listName;
			tvConfigurationName.setText(labelName);
			
			if (isBlackList)
			{
				v.setBackgroundResource(R.drawable.bkg_nok);
			}
			else
			{
				v.setBackgroundResource(R.drawable.bkg_ok);
			}
		}
		
		chkShowContact = (CheckBox)findViewById(R.id.chkShowContact);
		chkShowContact.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (getApp().GetPreference().mustSync())
			Interception.getInstance().CleanDivertToVoiceMailInBackground();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_contact_list, menu);
		return true;
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch (item.getItemId()) {
			case R.id.im_uncheckall:
				if (listId != null)
				{
					// Empties the shown ids and deletes every contact of this list from the
					// database.
					listId.clear();
					ContactListDB cldb = new ContactListDB(this);
					cldb.deleteContacts(idList);
					
					mAdapter.notifyDataSetChanged();
					getApp().GetPreference().setMustSync(true);
				}
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void Load() {
		// Must be set before Execute because both ExecuteBKG and CompletedBKG choose their work
		// from currentOp.
		currentOp = RunInBackground.OperationType.LoadList;
        bkgProcess.Execute(getString(R.string.pMsgLoadContactList), this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void LoadList() {
		ContactListDB cDB = new ContactListDB(this); 
		
		// The contact of the last clicked event is added to this list if it is not there yet
		if (lastClickedEvt != null && lastClickedEvt.isShow())
		{
			long cId = lastClickedEvt.getIdContact(); 
			
			if (!cDB.hasContactInList(idList, cId))
			{
				cDB.insertContact(cId, idList);
				getApp().GetPreference().setMustSync(true);
			}
		}
		listId = cDB.selectList(idList);
	}

	
	private void SetAdapterToList() {
		
		try {
			
			if (lastClickedEvt != null && lastClickedEvt.isShow())
			{
				// Checking first fires onCheckedChanged while isShow is still true, so that
				// handler skips a second Load; clearing the flag afterwards stops later loads from
				// re-adding or re-checking.
				chkShowContact.setChecked(true);
				lastClickedEvt.setShow(false);
			}
			
			// The checkbox state is passed so the adapter knows whether to show contacts.
			mAdapter = new ContactListAdapter(this, listId, chkShowContact.isChecked());
			listContacts.setAdapter(mAdapter);
			listContacts.setFastScrollEnabled(true);

		}
		catch (Exception e) { }
	}

	@Override
	protected void onResume() {
		super.onResume();
		Load();
	}

	public void onClick(View view){
		switch (view.getId()) {
		default: break;
		}		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chkShowContact:
			// Skips the reload caused by the programmatic check in SetAdapterToList.
			if (lastClickedEvt == null || !lastClickedEvt.isShow())
				Load();
			break;
		}		
	}

	@Override
	public Object ExecuteBKG() {
		super.ExecuteBKG();
		
		switch (currentOp) {
		case LoadList:
			LoadList();
			break;
		default:
			break;
		}

		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		super.CompletedBKG(result);
		
		switch (currentOp) {
		case LoadList:
			SetAdapterToList();
			break;
		default:
			break;
		}
		
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		
		ContactListDB clDB = new ContactListDB(this);
		// Toggles membership: a present id is removed from memory and database, an absent one is
		// added to both.
		if (listId.contains(id))
		{
			// Boxing to Long makes this remove(Object) rather than remove by index.
			listId.remove(Long.valueOf(id));
			clDB.deleteContactById(idList, id);
		}
		else
		{
			listId.add(id);
			clDB.insertContact(id, idList);
		}
		mAdapter.notifyDataSetChanged();
		
		// Any change marks the lists for sync, which onPause acts on.
		getApp().GetPreference().setMustSync(true);
	}
}
