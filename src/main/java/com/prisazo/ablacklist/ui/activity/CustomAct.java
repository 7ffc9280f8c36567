/*
 * Activity screen that lists, creates and deletes custom blocking rules. The first onResume sets
 * currentOp to LoadList and hands it to bkgProcess; ExecuteBKG then reads unknown callers from the
 * call log, inbox messages from unknown senders and the stored rules, and CompletedBKG fills three
 * spinners, builds one row per rule and picks a default rule type. Rule type codes come from a
 * resource int array and are mapped to spinner positions in both directions by two
 * SparseIntArrays. A last-clicked event flagged in the intent can preselect its call or message
 * and shows an explanation dialog. New rules go to the database and to the front of both the
 * in-memory list and the row container, and deletion asks for confirmation first.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.Callog;
import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.business.SMSPopupUtils;
import com.prisazo.ablacklist.business.SmsMmsMessage;
import com.prisazo.ablacklist.collections.CallogObj;
import com.prisazo.ablacklist.collections.CustomRules;
import com.prisazo.ablacklist.collections.LastMsgCall;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CustomAct extends ParentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private TextView tvTextType;
	private EditText edtRuleText;
	private Button btnCreateRule;
	private LinearLayout lnCustom;
	private TextView tvInitialMsg;
	private TextView tvHeaderTitle;
	
	/**
	 * One map per stored rule, keyed by the names in from. Its order matches the child rows of
	 * lnCustom, because SetList builds row i from entry i and onClick inserts both at 0. It stays
	 * null until the first onResume, which is what limits Load to one run per activity instance.
	 */
	private List<HashMap<String, Object>> listHash;
	
	/**
	 * Spinner labels. Index i of arrTextMessage describes lstSMS[i] and index i of arrTextCall
	 * describes lstCall[i]; onClick reads both lists at the same spinner position, so the pairs
	 * must stay aligned.
	 */
	private List<CharSequence> arrTextMessage;
	private List<CharSequence> arrTextCall;

	private Spinner spCtList;
	private Spinner spSMSList;
	private Spinner spRules;
	
	//list of rule type names
	private List<String> arrRuleTypes = null;
	
	private boolean callogIsEnabled;
	private boolean smsLogIsEnabled;

	
	/**
	 * hmRulePosition maps a rule code to its spinner position and hmPositionRule does the reverse.
	 * For a map array of {0, 6, 5}, rule 6 sits at position 1 and position 2 yields rule 5.
	 */
	private SparseIntArray hmRulePosition;
	private SparseIntArray hmPositionRule;
	
	private List<CallogObj> lstCall;
	private List<SmsMmsMessage> lstSMS;
	
	private LastMsgCall lastClickedEvt;
	
	private String[] from = new String[] {"id", "rule_number", "rev_number", "description", "text"};
	
	/**
	 * Spinner position of the last-clicked event, or -1 when neither adapter builder set it. One
	 * field serves both lists; the event type check in SetRulesSpinnersMap decides which spinner
	 * uses it.
	 */
	private int posSelectedLastEvt = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom);
		this.tvTextType = (TextView)findViewById(R.id.tvTextType);
		this.edtRuleText = (EditText)findViewById(R.id.edtRuleText);
		this.btnCreateRule = (Button)findViewById(R.id.btnCreateRule);
		this.btnCreateRule.setOnClickListener(this);
		
		this.lnCustom = (LinearLayout)findViewById(R.id.lnCustom);
		this.tvInitialMsg = (TextView)findViewById(R.id.tvInitialMsg);
		
		String newLine = System.getProperty("line.separator");
		newLine += System.getProperty("line.separator");
		
		this.tvInitialMsg.setText( TextUtil.getMessageFromArray(R.array.array_InitialRulesInfo, newLine, this) );
		
		this.tvHeaderTitle = (TextView)findViewById(R.id.tvHeaderTitle);
		
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The "last_evt" extra only acts as a flag: a missing extra or -1 means no event, and any
        // other value makes the event come from the LastEvents singleton.
        if (extras != null) {
        	int lastEvtAsInt = extras.getInt("last_evt", -1);
        	if(lastEvtAsInt != -1)
        		this.lastClickedEvt = LastEvents.GetInstance().getLastClicked();
        }
        
		
	}
	
	/**
	 * Runs inside ExecuteBKG. It creates fresh label lists and fetches both logs; the enable flags
	 * it sets decide whether each spinner holds real entries or a single placeholder text.
	 */
	private void LoadRulesSpinnersMap(){
		
		this.arrTextMessage = new ArrayList<CharSequence>();
		this.arrTextCall = new ArrayList<CharSequence>();
		
		Callog c = new Callog(this);
		this.lstCall = c.getDistinctUnknownCallog();
		this.callogIsEnabled =  this.lstCall.size() > 0;
		
		
		this.lstSMS = SMSPopupUtils.getAllSmsInboxFromUknownPeople(this); 
		this.smsLogIsEnabled = this.lstSMS.size() > 0;

	
	}
	
	private void SetRulesSpinnersMap(){
		
		this.spCtList = (Spinner) findViewById(R.id.spCtList);
	    this.spCtList.setAdapter(GetCallListAdapter());
		spCtList.setOnItemSelectedListener(this);
		this.spCtList.setEnabled(this.callogIsEnabled);
		
		// This must run after GetCallListAdapter(), which is what sets posSelectedLastEvt.
		if(this.lastClickedEvt != null && this.lastClickedEvt.isShow() && this.lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Call && this.posSelectedLastEvt >= 0){
			this.spCtList.setSelection(posSelectedLastEvt);
		}
		
		this.spSMSList = (Spinner) findViewById(R.id.spSMSList);
		this.spSMSList.setAdapter(GetMessageListAdapter());
		spSMSList.setOnItemSelectedListener(this);
		this.spSMSList.setEnabled(this.smsLogIsEnabled);
		
		if(this.lastClickedEvt != null && this.lastClickedEvt.isShow() && this.lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Message && this.posSelectedLastEvt >= 0){
			this.spSMSList.setSelection(posSelectedLastEvt);
		}
		
		// Both resource arrays must have the same length: entry i of array_custom_rules is shown
		// at position i and stands for rule code arrRulesOrder[i]. A shorter map array throws in
		// the loop.
		int[] arrRulesOrder = getResources().getIntArray(R.array.array_custom_rules_map);
		
		String[] arrRules = getResources().getStringArray(R.array.array_custom_rules);
		
		for (int i = 0; i < arrRules.length; i++) {
			this.arrRuleTypes.add(arrRules[i]);
			
			this.hmRulePosition.put(arrRulesOrder[i], i);
			this.hmPositionRule.put(i, arrRulesOrder[i]);
		}
		
		CharSequence[] cs = this.arrRuleTypes.toArray(new CharSequence[this.arrRuleTypes.size()]);
		
		ArrayAdapter<CharSequence> rulesAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, cs);
		rulesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spRules = (Spinner) findViewById(R.id.spRules);
		
		this.spRules.setAdapter(rulesAdapter);
		this.spRules.setOnItemSelectedListener(this);
	}

	/**
	 * Chooses the default spinner position, not a rule code. With no shown last event: inbox
	 * messages present selects 1, otherwise call log entries present selects 0, otherwise 2. A
	 * shown Message event selects 1 and a Call event 0, and both clear the show flag so the event
	 * is handled once.
	 */
	private void SetOtherControls(){
		
		if ( (this.lastClickedEvt != null && this.lastClickedEvt.isShow()) 
				|| smsLogIsEnabled == false ) {
			
			if ( (this.lastClickedEvt != null && this.lastClickedEvt.isShow()) 
					|| callogIsEnabled == false){ 
				
				/* if show last events is enabled set to show the same rule-type */
				if(this.lastClickedEvt != null && this.lastClickedEvt.isShow() 
						&& this.lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Message ){
					spRules.setSelection(1);
					
					//already selected, we do not need to select another one
					this.lastClickedEvt.setShow(false);
				}
				else if(this.lastClickedEvt != null && this.lastClickedEvt.isShow() 
						&& this.lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Call ){
					spRules.setSelection(0);
					
					//already selected, we do not need to select another one
					this.lastClickedEvt.setShow(false);
				}
				else{
					spRules.setSelection(2);
				}
			}
			else{
				spRules.setSelection(0);
			}
			
		}
		else{
			spRules.setSelection(1);
		}
		
	}
	
	/**
	 * Each label is the sender, "-", then the one-line trimmed body, or the date and time when the
	 * body is null or empty.
	 */
	private ArrayAdapter<CharSequence> GetMessageListAdapter(){
				
		Calendar cal = Calendar.getInstance();
		
		java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this);
		
		java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);
		
		if(this.smsLogIsEnabled){
			
			String strDate;
			
			int count = 0;
			
			//message exists?
			int foundLastEvt = 0;
			
			for (SmsMmsMessage s : this.lstSMS) {
				
				cal.setTimeInMillis(s.getTimestamp());
				strDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
				
				String body = s.getMessageBody();
				
				if (body != null && !body.equals(""))
					strDate = body.trim().replace("\n", " ");
				
				strDate = s.getFromAddress() + "-" + strDate;
				
				this.arrTextMessage.add(strDate);
				
				if(this.lastClickedEvt != null && this.lastClickedEvt.isShow() && this.lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Message ){
					
					// Trace with last text "X-hi" and labels "A-yo", "X-hi": the first entry sets
					// state 2 and position 0, the second matches and sets position 1 and state 1,
					// so nothing is inserted. Matching uses startsWith on the whole label.
					if(foundLastEvt != 1 && strDate.startsWith(this.lastClickedEvt.getLastText())){
						this.posSelectedLastEvt = count;
						foundLastEvt = 1;
					}
					else if (foundLastEvt == 0){ /* means is the first element and it is the last msg evt by default */
						foundLastEvt = 2;
						this.posSelectedLastEvt = 0;
					}
				}
				
				count ++;
			}
			
			if(foundLastEvt == 2){ //means is the first element and it is the last msg evt but isn't in the list
				// Position 0 is the inserted text. lstSMS gets its sender, the text before the "-"
				// that LastEvents puts after it, so both lists keep the same positions.
				this.arrTextMessage.add(0, this.lastClickedEvt.getLastText());
				this.lstSMS.add(0, new SmsMmsMessage(this.lastClickedEvt.getLastText().split("-")[0], null, 0));
			}
			
		} else{
			// With no messages, the list holds only this placeholder; onClick refuses rule 6
			// before it could be read as a sender.
			CharSequence txt = getText(R.string.txtNoSMS);
			this.arrTextMessage.add(txt);
		}
		
		ArrayAdapter<CharSequence> ad = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, this.arrTextMessage);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		return ad;
	}
		

	
	/**
	 * Same scheme as GetMessageListAdapter, but labels are number, "-", date and time, and an
	 * entry matches only when its number equals the last text exactly.
	 */
	private ArrayAdapter<CharSequence> GetCallListAdapter(){
		
		Calendar cal = Calendar.getInstance();
		
		java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this);
		
		java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);
		
		if(this.callogIsEnabled){
			
			String strDate;
			
			
			int count = 0;
			int foundLastEvt = 0;  //callog exists?
			
			for (CallogObj obj : this.lstCall) {
				
				cal.setTimeInMillis(obj.getDate());
				strDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
				
				strDate = obj.getNumber() + "-" + strDate;
				
				this.arrTextCall.add(strDate);
				
				//verify the callog if is the last event
				if(this.lastClickedEvt != null && this.lastClickedEvt.isShow() && this.lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Call ){
					
					if(foundLastEvt != 1 && obj.getNumber().equals(this.lastClickedEvt.getLastText())){
						this.posSelectedLastEvt = count;
						foundLastEvt = 1;
					}
					else if (foundLastEvt == 0){ /* means is the first element and it is the last callog evt by default */
						foundLastEvt = 2;
						this.posSelectedLastEvt = 0;
					}
				}
				
				count ++;
			}
			
			if(foundLastEvt == 2){ //means is the first element and it is the last callog evt but isn't in the list
				// lstCall gets the last event's number too, so both lists keep the same positions.
				this.arrTextCall.add(0, this.lastClickedEvt.getLastText());
				this.lstCall.add(0, new CallogObj(0, 0, 0, false, this.lastClickedEvt.getLastText(), 0, null));
			}
			
		}
		else{
			CharSequence txt = getText(R.string.txtNoCallog);
			this.arrTextCall.add(txt);
		}
		
		ArrayAdapter<CharSequence> ad = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, this.arrTextCall);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
		
		return ad;
	}
	

	/**
	 * The rule type collections must exist before the callbacks run, since SetRulesSpinnersMap
	 * appends to them. currentOp is set before Execute because both callbacks switch on it.
	 */
	private void Load(){
		
		this.arrRuleTypes = new ArrayList<String>();
		this.hmRulePosition = new SparseIntArray();
		this.hmPositionRule = new SparseIntArray();
		
		currentOp = RunInBackground.OperationType.LoadList;
		this.bkgProcess.Execute(getString(R.string.pMsgLoadCustom), this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(this.listHash == null){
			this.listHash = new ArrayList<HashMap<String, Object>>();
			
			Load();
		}
			
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Runs inside ExecuteBKG and appends one map per stored rule; the rows are built later by
	 * SetList.
	 */
	private void LoadList(){
		
		ContactListDB cDB = new ContactListDB(this);
	
		List<CustomRules> cRules = cDB.selectCustomRules();
		
		for (CustomRules r : cRules) {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			hm.put(this.from[0], r.getId());
			hm.put(this.from[1], r.getRuleNumber());
			hm.put(this.from[2], r.getReversedNumber());
			hm.put(this.from[3], r.getDescription());
			hm.put(this.from[4], r.getText());
			
			this.listHash.add(hm);
		}
		
		
		
	}

	/**
	 * With no rule rows, the initial help text replaces the list header.
	 */
	private void setExplainText(){
		
		if(this.lnCustom.getChildCount() == 0){
			this.tvHeaderTitle.setVisibility(View.GONE);
			this.tvInitialMsg.setVisibility(View.VISIBLE);
		}
		else{
			tvHeaderTitle.setVisibility(View.VISIBLE);
			this.tvInitialMsg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rows are rebuilt from listHash by index. The last-event dialog shows here because
	 * SetOtherControls, which clears the show flag, runs after this in CompletedBKG.
	 */
	private void SetList(){
	
		this.lnCustom.removeAllViews();
		for (int i = 0; i < this.listHash.size(); i++)
			this.lnCustom.addView(getView(i));
		
		this.setExplainText();
		
		/* Last event flow */
		
		if(this.lastClickedEvt != null && this.lastClickedEvt.isShow()){
			
			String to = lastClickedEvt.getLastText();
			
			String msg = getText(R.string.textLastEvtCustomExplain) + " " + to;
			
			Dialogs.AlertDialog(msg, this);
		}
		
	}
	
	/**
	 * The rule code from the map is turned into a spinner position and then a name.
	 * SparseIntArray.get returns 0 for an absent key, so an unknown code shows the first rule type
	 * name.
	 */
	private View getView(int pos) {
		

		View v = getLayoutInflater().inflate(R.layout.custom_row, null);

		HashMap<String, Object> hm = this.listHash.get(pos);

		TextView tvRuleType = (TextView) v.findViewById(R.id.tvRuleType);
		int rNumber = (Integer)hm.get(this.from[1]);

		String name = this.arrRuleTypes.get(this.hmRulePosition.get(rNumber));
		
		tvRuleType.setText(name);
		tvRuleType.setTag(hm);

		TextView tvRuleText = (TextView) v.findViewById(R.id.tvRuleText);
		String txt;
		
		if(hm.get(this.from[4]) != null)
			txt = String.valueOf( hm.get(this.from[4]) );
		else 
			txt = "";
		
		// The row falls back to the description when the rule text is null or empty, which is the
		// case for every typed rule since onClick stores an empty text for those.
		if(txt.equals(""))
			txt = hm.get(this.from[3]).toString();
		
		tvRuleText.setText(txt);
		tvRuleText.setTag(hm);
		
		LinearLayout lnBtnDelete = (LinearLayout) v.findViewById(R.id.lnBtnDelete);
		lnBtnDelete.setOnClickListener(this);
		// Tag chain used by the delete dialog: the delete button holds its row view, and the row
		// view holds the rule map.
		lnBtnDelete.setTag(v);

		
		ImageView imgRuleType=(ImageView)v.findViewById(R.id.imgRuleType);
		
		if( CustomRules.usePhoneNumberIcon(rNumber) )
			imgRuleType.setImageResource(R.drawable.sym_call_incoming);
		else
			imgRuleType.setImageResource(R.drawable.sym_action_spam);
		
		v.setTag(hm);
		
		return v;

	}
	
	
	/**
	 * Only rule code and reversed number count; numbers are compared ignoring case, and text and
	 * description are ignored. Only the loaded list is searched, not the database.
	 */
	private boolean ExistsRule(CustomRules r){
		
		boolean result = false;
		
		for (HashMap<String, Object> hm : this.listHash) {
			
			int rNumber = (Integer)hm.get(this.from[1]);
			
			if (rNumber == r.getRuleNumber()){

				String revNumber = hm.get(this.from[2]).toString();
				
				if ( r.getReversedNumber().equalsIgnoreCase(revNumber) ){
					result = true;
					break;
				}
				
			}
		}
		
		return result;
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.btnCreateRule:	
				// Rule codes as this screen treats them: 0 is a typed phone number, 1 to 4 typed
				// spam text, 5 a number picked from the call log and 6 a sender picked from the
				// inbox.
				int rNumber = this.hmPositionRule.get( spRules.getSelectedItemPosition() );
				
				if( (rNumber >= 0 && rNumber <= 4) && "".equals(this.edtRuleText.getText().toString().trim()) ){
					
					if(rNumber == 0)
						Dialogs.AlertDialog(R.string.txtDialogTypeAPhoneNumber, this);
					else if(rNumber >= 1 && rNumber <= 4) //SPAM
						Dialogs.AlertDialog(R.string.txtDialogTypeASPAMText, this);
					
					break;
				}
				
				if (rNumber == 5 && this.callogIsEnabled == false){
					Dialogs.AlertDialog(R.string.txtDialogNoCallog, this);
					break;
				}
					

				if (rNumber == 6  && this.smsLogIsEnabled == false){
					Dialogs.AlertDialog(R.string.txtDialogNoSMSLog, this);
					break;
				}
				
				String rev_number;
								
				CharSequence text = "";
				
				// For 5 and 6 the rule value comes from the entry at the spinner's position, which
				// relies on the label and object lists sharing positions. Typed rules keep an
				// empty text.
				if(rNumber == 5){	
					rev_number = this.lstCall.get(this.spCtList.getSelectedItemPosition()).getNumber();
					text = this.arrTextCall.get(this.spCtList.getSelectedItemPosition());
				}
				else if (rNumber == 6){
					rev_number = this.lstSMS.get(this.spSMSList.getSelectedItemPosition()).getFromAddress();	
					text = this.arrTextMessage.get(this.spSMSList.getSelectedItemPosition());
				}else{
					rev_number = this.edtRuleText.getText().toString();
				}
				
				String desc =  rev_number;

				// Id 0 is used until the database returns the real id, which is stored in the map
				// instead.
				CustomRules r = new CustomRules(0, rev_number, rNumber, desc, text.toString());
				
				if (ExistsRule(r)){
					Dialogs.AlertDialog(R.string.txtCustRuleAlreadyExists, this);
					break;
				}
					

				
				long id = new ContactListDB(this).insertCustomRule(r);

				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put(this.from[0], id);
				hm.put(this.from[1], r.getRuleNumber());
				hm.put(this.from[2], r.getReversedNumber());
				hm.put(this.from[3], r.getDescription());
				hm.put(this.from[4], r.getText());

				// Prepending to both listHash and lnCustom keeps row i tied to map i.
				this.listHash.add(0, hm);
				this.lnCustom.addView(getView(0), 0);

				this.tvHeaderTitle.setVisibility(View.VISIBLE);
				this.tvInitialMsg.setVisibility(View.GONE);

				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.edtRuleText.getWindowToken(), 0);
				
				this.edtRuleText.setText("");
				
				break;
		
			case R.id.lnBtnDelete:
				
				ConfirmationDeleteRuleDialog(v);
				break;	
		}
		
		
	}

	
	private void ConfirmationDeleteRuleDialog(View viewToDelete){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String msgDialog = getText(R.string.txtDialogConfigDeleteRule).toString();
		
		builder.setMessage(msgDialog)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.textCallogDetailDeleteYes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
					
				
						//eliminar grilla
						View vContainer = (View)viewToDelete.getTag();
						
						// viewToDelete is the delete button, whose tag is the row view, whose tag
						// is the map. The id is unboxed as a Long.
						HashMap<String, Object> hm = (HashMap<String, Object>)vContainer.getTag();
						
						long idSelected = (Long) hm.get(from[0]);
						
						ContactListDB cDB = new ContactListDB(CustomAct.this);
						cDB.deleteCustomById(idSelected);
						
						lnCustom.removeView(vContainer);
					
						// Database, row view and map are removed together so the list and the rows
						// stay aligned.
						listHash.remove(hm);
						
						setExplainText();
	
			}
		})
		.setNegativeButton(getString(R.string.textCallogDetailDeleteNo), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		
	}

	@Override
	public Object ExecuteBKG() {
		
		super.ExecuteBKG();

		// Each case loads the data that the matching case in CompletedBKG turns into views.
		switch (currentOp) {
			case LoadList:
				LoadRulesSpinnersMap();
				LoadList();
				break;

		}
		
		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		
		super.CompletedBKG(result);

		// Order matters: SetRulesSpinnersMap creates spRules and the rule name lookups that
		// getView in SetList needs, and SetOtherControls needs spRules and clears the show flag
		// that SetList still reads.
		switch (currentOp) {
			case LoadList:
				SetRulesSpinnersMap();
				SetList();
				SetOtherControls();
				break;

		}
		
		return null;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		
		// Selections in the call and message spinners are only read when a rule is created; here
		// only spRules changes the input controls.
		if (adapterView.getId() == R.id.spRules) {

			int rNumber = this.hmPositionRule.get(position);
			
			// Switching type clears the typed value, so text meant for one type is never saved
			// under another. Codes outside 0 to 6 leave the controls as they were.
			this.edtRuleText.setText("");

			if (rNumber == 5) {
				this.tvTextType.setText(R.string.txtCustSelectPhoneNumber);
				this.spCtList.setVisibility(View.VISIBLE);
				this.edtRuleText.setVisibility(View.GONE);
				this.spSMSList.setVisibility(View.GONE);
			}
			else if (rNumber == 0) {
				this.tvTextType.setText(R.string.txtCustTypePhoneNumber);
				this.edtRuleText.setInputType(InputType.TYPE_CLASS_PHONE);
				this.spCtList.setVisibility(View.GONE);
				this.edtRuleText.setVisibility(View.VISIBLE);
				this.spSMSList.setVisibility(View.GONE);
			}
			else if (rNumber >= 1 && rNumber <= 4) {
				this.tvTextType.setText(R.string.txtCustTypeSPAMText);
				this.edtRuleText.setInputType(InputType.TYPE_CLASS_TEXT);
				this.spCtList.setVisibility(View.GONE);
				this.edtRuleText.setVisibility(View.VISIBLE);
				this.spSMSList.setVisibility(View.GONE);
			}
		
			if (rNumber == 6) {
				this.tvTextType.setText(R.string.txtCustSelectMessage);
		
				this.spCtList.setVisibility(View.GONE);
				this.edtRuleText.setVisibility(View.GONE);
				this.spSMSList.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	
}
