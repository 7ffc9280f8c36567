/*
 * Shows one call-log entry, chosen by callogId, and lets the user call the number back, send an
 * SMS reply or delete the entry. onResume sets currentOp to LoadList and starts the inherited
 * bkgProcess: ExecuteBKG loads the entry's records, and CompletedBKG puts them into the views.
 * onStop sets currentOp to Save and writes the entry back. Static fields keep state across
 * recreation and across an outgoing call: the SMS draft and whether its dialog was open, and the
 * entry to reopen. Sending an SMS registers two receivers, one for sent reports and one for
 * delivery reports; each can record the reply and reload the screen.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.Callog;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.collections.SmsObj;
import com.prisazo.ablacklist.db.SmsCallog;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.IDialogConfirm;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Click, confirm-dialog and dismiss callbacks are all implemented here, so the buttons, the delete
 * confirmation and the SMS dialog all report back to this instance.
 */
public class CallLogDetailAct extends ParentActivity implements View.OnClickListener, IDialogConfirm, DialogInterface.OnDismissListener {

    /** Operación para borrado. */
    public static final int OPERATION_DEL = 100;

    /** Indicador de detalle del CallLog. */
    public static final int CALL_LOG_DETAIL = 101;
    /**
     * Entry to reopen after a call; 0 means none. onClick sets it before dialing, and onCreate
     * uses it only when the intent has no extras, then resets it to 0.
     */
    public static Long RETURN_CALLOG_ID = 0l;
    /**
     * Set true when a call is started and reset to false on every onCreate.
     */
    public static boolean WAITING_RETURN = false;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static CallLogDetailAct Instance = null;

    private static final String EDIT_MODE_KEY = "edKey";
    /**
     * Static so the draft outlives the activity instance; it is restored only when onCreate gets a
     * saved state.
     */
    private static String EDIT_TEXT = "";
    private static boolean SMS_EDIT_MODE = false;

    /**
     * Stays 0 when there are neither extras nor a pending RETURN_CALLOG_ID.
     */
    private Long callogId = 0l;
    private ImageView imgCallogDetailType;
    private TextView tvCallogDetailDateTime, tvCallogDetailContactName, tvCallogDetailNumber, tvCallogDetailContactType,
			 tvCallogDetailBody;
    private Button imgCallogDetailCall, imgCallogDetailMessage, imgCallogDetailDelete;
    private EditText etSendSMSBody;
    private Button btnSendSMS;
    private Dialog dialogSMS;

    /**
     * Static; the sent and delivered receivers read it after sendSMS has returned.
     */
    private static String smsMessage;
    private String phoneNumber;

    private ISmsCall iSmsCall;
    private List<ISmsCall> lstSmsCall;
    /**
     * Cleared just before each send; each receiver acts only while its flag is still false.
     */
    private boolean msgSentOk = false, msgDeliveredOk = false;
    private ProgressDialog waitProgress;
    /**
     * Time the call was launched; LogCall passes it to deleteLastOutgoingCall.
     */
    private long lastCallDate;
    /**
     * Reply record inserted by the sent handler; the delivery handler uses its id to rewrite its
     * body on failure.
     */
    private ISmsCall repliedSms; 

    /** Cuando se recrea la actividad */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Instance = this;

    	setContentView(R.layout.callog_details);
    	// The SMS dialog is built once for each instance, and its dismiss listener clears
    	// SMS_EDIT_MODE.
    	dialogSMS = new Dialog(this);
    	dialogSMS.setContentView(R.layout.send_sms_dialog);
    	dialogSMS.setTitle(getText(R.string.textSendTitle));
    	dialogSMS.setCancelable(true);
    	dialogSMS.setOnDismissListener(this);

    	btnSendSMS = (Button) dialogSMS.findViewById(R.id.btnSendSMS);
    	btnSendSMS.setOnClickListener(this);
    	etSendSMSBody = (EditText) dialogSMS.findViewById(R.id.etSendSMSBody);

    	tvCallogDetailDateTime = (TextView) findViewById(R.id.tvCallogDetailDateTime);
    	imgCallogDetailType = (ImageView) findViewById(R.id.imgCallogDetailType);
    	tvCallogDetailContactName = (TextView) findViewById(R.id.tvCallogDetailContactName);
    	tvCallogDetailNumber = (TextView) findViewById(R.id.tvCallogDetailNumber);
    	tvCallogDetailContactType = (TextView) findViewById(R.id.tvCallogDetailContactType);
    	tvCallogDetailBody = (TextView) findViewById(R.id.tvCallogDetailBody);
    	imgCallogDetailMessage = (Button) findViewById(R.id.imgCallogDetailMessage);
    	imgCallogDetailCall = (Button) findViewById(R.id.imgCallogDetailCall);
    	imgCallogDetailDelete = (Button) findViewById(R.id.imgCallogDetailDelete);
    	imgCallogDetailDelete.setOnClickListener(this);

    	WAITING_RETURN = false;
    	Intent i = getIntent();
    	Bundle b = i.getExtras();
    	// Extras take precedence. For example, after tapping call on entry 42, RETURN_CALLOG_ID is
    	// 42; a later start without extras opens entry 42, resets the field to 0 and asks
    	// CallLogAct to reload.
    	if (null != b) { 
    		callogId = b.getLong("callogId");
    	} else {
    		if (RETURN_CALLOG_ID != 0) {
    			callogId = RETURN_CALLOG_ID;
    			RETURN_CALLOG_ID = 0l;
    			CallLogAct.FORCE_RELOAD = true;
    		}
    	}
    	// Only a recreated instance restores the draft and reopens the dialog if it was open.
    	if (null != savedInstanceState) {
    		etSendSMSBody.setText(EDIT_TEXT);

    		if (SMS_EDIT_MODE && !dialogSMS.isShowing()) {
    			dialogSMS.show();
    			SMS_EDIT_MODE = true;
    		}
    	}
    }

    /**
     * Salva los datos que se están editando.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
	
    	// The draft is copied to a static field because onCreate restores it from there, not from
    	// the bundle.
    	EDIT_TEXT = etSendSMSBody.getText().toString();
    	outState.putSerializable(EDIT_MODE_KEY, ("".equals(EDIT_TEXT) ? 0 : 1));
    }

    @Override
    protected void onResume() {
    	super.onResume();
	
    	// The list is reloaded on every resume, including the direct onResume calls made by the
    	// SMS receivers.
    	currentOp = RunInBackground.OperationType.LoadList;
    	bkgProcess.Execute(getString(R.string.pMsgLoadCallogList), this);
    }

    /**
     * Carga los detalles del Callog.
     */
    private void LoadDetails() {
    	SmsCallog smsCallog = new SmsCallog(this);
    	// SetDetails takes the header from element 0, so the order returned here decides which
    	// record is shown on top.
    	lstSmsCall = smsCallog.selectSMSCallLogDetails(callogId);
    }

    /**
     * Asigna a lso controles los vaores obtenidos en LoadDetails.
     */
    private void SetDetails() {
    	// With no records the screen closes, for example when the entry no longer exists.
    	if (null == lstSmsCall || 0 == lstSmsCall.size()) {
    		finish();
    		return;
    	}
	
    	Calendar cal = Calendar.getInstance();
    	java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this); 
    	java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);

	
    	iSmsCall = lstSmsCall.get(0);
    	cal.setTimeInMillis(iSmsCall.getTimestamp());
    	String strDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
    	tvCallogDetailDateTime.setText(strDate);

    	imgCallogDetailType.setImageResource((iSmsCall.getLogType().equals(ISmsCall.LogType.Call) ? R.drawable.sym_call_incoming : R.drawable.sym_action_email));
    	tvCallogDetailContactName.setText(iSmsCall.getContactName() == null ? getText(android.R.string.unknownName) : iSmsCall.getContactName());
    	// phoneNumber is assigned inside the expression; if it is null, the call and message
    	// buttons only show an alert.
    	tvCallogDetailNumber.setText((phoneNumber = iSmsCall.getFromAddress()) == null ? getText(android.R.string.unknownName) : iSmsCall.getFromAddress());
    	tvCallogDetailContactType.setText(TextUtil.getContactTypeText(this, iSmsCall.getContactType()));
	
    	int ini, end;
    	Editable ed = new SpannableStringBuilder(); 
    	String aux;

    	// Each record adds "date time\n" plus its body if non-empty, and a blank line except after
    	// the last. With two records where the first is new, the first block, including its
    	// trailing "\n\n", is set in bold italic.
    	for (int i = 0; i < lstSmsCall.size(); i++) {
    		cal.setTimeInMillis(lstSmsCall.get(i).getTimestamp());
    		strDate = df.format(cal.getTime()) + " " + tf.format(cal.getTime());
    		aux = strDate + "\n";
		
    		if (null != lstSmsCall.get(i).getMessageBody() && !"".equals(lstSmsCall.get(i).getMessageBody())) {
    			aux += lstSmsCall.get(i).getMessageBody();
    		}
    		if (i < lstSmsCall.size() - 1) {
    			aux += "\n\n";
    		}
    		ed.append(aux);
		
    		if (lstSmsCall.get(i).isNew()) {
        		// ini is the length before this block was appended, so the span covers exactly
        		// this record's text.
        		ini = ed.length() - aux.length();
        		end = ed.length();
    			ed.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), ini, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    	}
    	tvCallogDetailBody.setText(ed);

    	// Call and message listeners are attached only after a load, so those buttons do nothing
    	// until the first load completes.
    	imgCallogDetailCall.setOnClickListener(this);
    	imgCallogDetailMessage.setOnClickListener(this);
    }

    /**
     * Captura los clicks.
     */
    @Override
    public void onClick(View v) {	
    	switch (v.getId()) {
    	case R.id.imgCallogDetailMessage:
    		if (null == phoneNumber) {
    			Dialogs.AlertDialog(R.string.textCallogDetailUnknownNumber, CallLogDetailAct.this);
    		} else {
    			dialogSMS.show();
    			SMS_EDIT_MODE = true;
    		}
    		break;
    	case R.id.imgCallogDetailCall:
    		if (null == phoneNumber) {
    			Dialogs.AlertDialog(R.string.textCallogDetailUnknownNumber, CallLogDetailAct.this);
    		} else {
    			// The activity is finished before dialing; RETURN_CALLOG_ID lets the next start
    			// without extras reopen the same entry.
    			finish();
    			Intent callIntent = new Intent(Intent.ACTION_CALL);
    			RETURN_CALLOG_ID = callogId;
    			WAITING_RETURN = true;
    			lastCallDate = System.currentTimeMillis();
    			callIntent.setData(Uri.parse("tel:" + phoneNumber));
    			startActivity(callIntent);
    		}
    		break;
    	case R.id.imgCallogDetailDelete:
    		Dialogs.ConfirmationDeleteDialog(R.string.textCallogDetailDeleteDialog, CallLogDetailAct.this);
    		break;
    	case R.id.btnSendSMS:
    		// The text is read before the dialog is dismissed; if it is empty, the dialog closes
    		// and nothing is sent.
    		smsMessage = etSendSMSBody.getText().toString();

    		// Oculta el diálogo
    		if (dialogSMS.isShowing()) {
    			dialogSMS.dismiss();
    		}
    		if (!"".equals(smsMessage)) {
    			sendSMS(phoneNumber); 
    		}
    	break;
    	}
    }

    /**
     * Registra la llamada de respuesta y borra la última llamada saliente.
     */
    public void LogCall() {
    	// Does nothing until details have been loaded. Otherwise it inserts a record that copies
    	// the shown record's contact fields and id, with the "call replied" text, then removes the
    	// latest outgoing call by lastCallDate.
    	if (null != iSmsCall) {
    		String newBody = getText(R.string.textCallReplied).toString();
    		ISmsCall sms = new SmsObj(System.currentTimeMillis(), iSmsCall.getContactId(), iSmsCall.getContactName(), iSmsCall.getFromAddress(), iSmsCall.getContactType(), iSmsCall.getId(), 
    								   true, newBody, iSmsCall.getLogType());

    		SmsCallog smsDB = new SmsCallog(this);
    		smsDB.insertSmsCallog(sms);

    		Callog callog = new Callog(this);
    		callog.deleteLastOutgoingCall(lastCallDate);
    	}
    }

    /**
     * Ejecuta la acción afirmativa del cuadro de confirmación.
     */
    @Override
    public void RunPositiveAction(int messageRes, DialogInterface dialog) {
    	// Only the delete confirmation has a positive action; other message ids fall through.
    	switch (messageRes) {
    	case R.string.textCallogDetailDeleteDialog:
    		SmsCallog oCallog = new SmsCallog(this);
    		oCallog.deleteCallog(callogId);
		
    		// OPERATION_DEL is returned to the caller as the result code, so it can see that the
    		// entry was deleted.
    		setResult(OPERATION_DEL);
    		finish();
    	break;
    	default:
    	}
    }

    /**
     * Ejecuta la acción negativa del cuadro de confirmación.
     */
    @Override
    public void RunNegativeAction(int messageRes, DialogInterface dialog) {
    	dialog.cancel();
    }

    /**
     * Envía un SMS al número indicado.
     */
    public void sendSMS(String phoneNumber){
    	// The progress dialog is reused across sends and cannot be cancelled; it closes when the
    	// first sent report arrives.
    	if (null == waitProgress)
    		waitProgress = new ProgressDialog(this);
    	waitProgress.setMessage(getText(R.string.textSendingSMS));
    	waitProgress.setCancelable(false);
    	if (!waitProgress.isShowing()) {
    		waitProgress.show();
    	}

    	String SENT = "SMS_SENT";
    	String DELIVERED = "SMS_DELIVERED";

    	registerReceiver(new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context arg0, Intent arg1) {
    			// The first answer is all that this send waits for.
    			unregisterReceiver(this);
    			if (null != waitProgress) {
    				waitProgress.dismiss();
    			}

    			if (!msgSentOk) {
    				msgSentOk = true;
	
    				// Result codes not listed below show no toast, but they still set msgSentOk.
    				switch (getResultCode())
    				{
    					case Activity.RESULT_OK:
    						Toast.makeText(getBaseContext(), getText(R.string.textSMSSent), Toast.LENGTH_SHORT)
    						.show();

    						if (null != iSmsCall) {
    							String newBody = getText(R.string.textSMSReplied) + ": " + smsMessage;
    							repliedSms = new SmsObj(System.currentTimeMillis(), iSmsCall.getContactId(), iSmsCall.getContactName(), iSmsCall.getFromAddress(), iSmsCall.getContactType(), iSmsCall.getId(),
    										 true, newBody, iSmsCall.getLogType());

    							SmsCallog smsDB = new SmsCallog(CallLogDetailAct.this);
    							// The returned id is kept on repliedSms for the delivery handler.
    							repliedSms.setId(smsDB.insertSmsCallog(repliedSms));

    							// onResume is called directly to reload the list so the new reply
    							// record shows.
    							onResume();
    						}
    						break;
    					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
    						Toast.makeText(getBaseContext(), getText(R.string.textSMSGenericFail), Toast.LENGTH_SHORT)
    						.show();
    						break;
    					case SmsManager.RESULT_ERROR_NO_SERVICE:
    						Toast.makeText(getBaseContext(), getText(R.string.textSMSNoService), Toast.LENGTH_SHORT)
                       					.show();
    						break;
    					case SmsManager.RESULT_ERROR_NULL_PDU:
    						Toast.makeText(getBaseContext(), getText(R.string.textSMSNullPDU), Toast.LENGTH_SHORT)
                       					.show();
    						break;
    					case SmsManager.RESULT_ERROR_RADIO_OFF:
    						Toast.makeText(getBaseContext(), getText(R.string.textSMSRdioOff), Toast.LENGTH_SHORT)
                       					.show();
    						break;
    				}		 
    			}
    		}
    	}, new IntentFilter(SENT));

    	// ---when the SMS has been delivered--
    	registerReceiver(new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context arg0, Intent arg1) {
    			// Unregisters on the first delivery report. On success it clears the draft; on any
    			// other code it relabels the reply record as not delivered and reloads.
    			unregisterReceiver(this);
    			if (!msgDeliveredOk) {
    				msgDeliveredOk = true;
    				switch (getResultCode())
    				{
    				case Activity.RESULT_OK:
	    					Toast.makeText(getBaseContext(), getText(R.string.textSMSReplied), Toast.LENGTH_SHORT)
	    						 .show();
	    					etSendSMSBody.setText(""); 				
    		        	break;
    		        	default:
    		        		SmsCallog smsDB = new SmsCallog(CallLogDetailAct.this);
    		        		String newBody = getText(R.string.textSMSNotDelivered) + ": " + smsMessage;
    		        		smsDB.updateBody(repliedSms.getId(), newBody);
    		        		
    		        		onResume();
    		        	break;
    				}
    			}
    		}
    	}, new IntentFilter(DELIVERED));

    	SmsManager sms = SmsManager.getDefault();
    	// divideMessage splits long text into parts, and one sent and one delivery PendingIntent
    	// is added for each part. All of them use request code 0 and the same action.
    	ArrayList<String> parts = sms.divideMessage(smsMessage); 	
        ArrayList<PendingIntent> lstSentPI = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> lstDeliveredPI = new ArrayList<PendingIntent>();
        for (int i=0; i<parts.size(); i++) {
        	lstSentPI.add(PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0));
    	    lstDeliveredPI.add(PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0));
        }
	
        // The flags are reset after both receivers are registered and before the send starts.
        msgSentOk = false;
        msgDeliveredOk = false;
        sms.sendMultipartTextMessage(phoneNumber, null, parts, lstSentPI, lstDeliveredPI);
    }

    private void Save() {
    	SmsCallog oCallog = new SmsCallog(this);
    	// Runs from onStop each time the screen stops and writes false for this entry through
    	// updateCallog.
    	oCallog.updateCallog(callogId, false);
    }

    @Override
    protected void onStop() {
    	super.onStop();

    	// Save is queued on every stop, including right after the finish() in the call and delete
    	// paths.
    	currentOp = RunInBackground.OperationType.Save;
    	bkgProcess.Execute(this);
    }

    @Override
    public Object ExecuteBKG() {
    	super.ExecuteBKG();
    	// Both background callbacks branch on currentOp, which onResume and onStop set just before
    	// bkgProcess starts.
    	switch (currentOp) {
    		case LoadList:
    			LoadDetails();
    			break;
    		case Save:
    			Save();
    			break;
    	}
    	return null;
    } 

    @Override
    public Object CompletedBKG(Object result) {
    	super.CompletedBKG(result);

    	// Only LoadList has completion work; Save needs no UI update.
    	switch (currentOp) {
    		case LoadList:
    			SetDetails();
    			break;
    	}
    	return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Closing the dialog by any means clears edit mode, so a recreated instance will not
    	// reopen it.
    	SMS_EDIT_MODE = false;
    }
}
