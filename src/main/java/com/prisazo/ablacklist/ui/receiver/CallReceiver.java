package com.prisazo.ablacklist.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.prisazo.ablacklist.business.AirplaneMode;
import com.prisazo.ablacklist.business.CallSystemService;
import com.prisazo.ablacklist.business.Callog;
import com.prisazo.ablacklist.business.Interception;
import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.business.SMSPopupUtils;
import com.prisazo.ablacklist.collections.BlockedPhone;
import com.prisazo.ablacklist.collections.Call;
import com.prisazo.ablacklist.collections.ISmsCall;
import com.prisazo.ablacklist.contacts.ContactAPI;
import com.prisazo.ablacklist.contacts.Phone;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.SmsCallog;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.CallLogAct;
import com.prisazo.ablacklist.ui.activity.CallLogDetailAct;
import com.prisazo.ablacklist.ui.activity.SilentBkgAct;
import com.prisazo.ablacklist.util.NotificationBar;

/**
 * Handles phone state broadcasts. Ringing decides whether to block. Idle restores ring and
 * airplane mode and reopens screens. Offhook closes the silent screen.
 */
public class CallReceiver extends BroadcastReceiver {

	private static final String TAG = CallReceiver.class.getSimpleName();
	private Looper mServiceLooper;
	/**
	 * Static, so one background thread and handler serve the whole process. It keeps the context
	 * of the receiver that first created it.
	 */
	private static ServiceHandler mServiceHandler;
	private static boolean called = false;
	private BlockedPhone currentBlockedCall;
	private Context context;
	private Preference pref;

	private static boolean resgiterLastEvt = false;
	/** The number of the last blocked call and when it rang: TryDeleteLastCall removes its entry. */
	private static String blockedNumber;
	private static long blockedDate;

	/**
	 * Receiver for incoming calls and block the calls if are in the blacklist
	 * 
	 * @param context
	 *            Context given by the system
	 * @param intent
	 *            The incoming intent given by the system
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.pref = new Preference(this.context);
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String incomingNumber = intent
				.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

		// Must exist before handleCall, because TryDeleteLastCall posts to it.
		if (CallReceiver.mServiceHandler == null) {
			HandlerThread thread = new HandlerThread(CallReceiver.TAG,
					Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();

			this.mServiceLooper = thread.getLooper();
			CallReceiver.mServiceHandler = new ServiceHandler(
					this.mServiceLooper, this, this.context);
		}

		handleCall(state, incomingNumber);

	}

	private static void startSilentAct(Context ctx) {
		Intent i = new Intent();
		String pkgName = ctx.getPackageName();
		i.setClassName(pkgName, pkgName + ".ui.activity.SilentBkgAct");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	/**
	 * Expects onReceive to have created the handler already. SilentBkgAct, its other caller, is
	 * only started from this receiver.
	 */
	public static void TryDeleteLastCall() {

		mServiceHandler.sleep(SILENT_BKG, 4000);
	}

	private final static int SILENT_BKG = 52;

	private static class ServiceHandler extends Handler {
		private CallReceiver callRec;
		private int deleteCallogAttempts = 0;
		private Context context;
		private Preference pref;

		public ServiceHandler(Looper looper, CallReceiver callRec,
				Context context) {
			super(looper);
			this.callRec = callRec;
			this.context = context;
			this.pref = new Preference(this.context);
		}

		/**
		 * The status travels as the message object and is read back as an Integer.
		 */
		public void sleep(int status, long milisec) {

			Message msg = CallReceiver.mServiceHandler.obtainMessage();
			msg.obj = status;
			sendMessageDelayed(msg, milisec);

		}

		@Override
		public void handleMessage(Message msg) {
			// A message whose object is not an Integer keeps -1 and is ignored.
			int status = -1;
			if (msg != null)
				try {
					status = (Integer) msg.obj;
				} catch (Exception e) {

				}

			switch (status) {
			case SILENT_BKG: {
				// While the silent screen is up, it is relaunched if paused and polled again. The
				// counter goes from 15 down to 0, giving 15 follow-up polls 4 s apart, about a
				// minute.
				// Read once: the main thread may clear Instance between the check and the use.
				SilentBkgAct silent = SilentBkgAct.Instance;
				if (this.pref.mustFixMuteState()
						&& silent != null) {

					if (silent.TryResume) {
						silent.TryResume = false;
						CallReceiver.startSilentAct(this.context);
					}

					if (this.deleteCallogAttempts == 0) {
						this.deleteCallogAttempts = 15;
					} else {
						this.deleteCallogAttempts--;
					}

					if (this.deleteCallogAttempts >= 1) {
						CallReceiver.TryDeleteLastCall();
					}

				} else {

					// The silent flow is over, so the retry count starts fresh.
					if (this.pref.mustFixMuteState())
						this.deleteCallogAttempts = 0;

					Callog callog = new Callog(this.callRec.context);
					// On a failed delete the counter is set to 2, then 1, then 0. That allows
					// three attempts 4 s apart. Success resets it to 0.
					if (!callog.deleteLastCallog(blockedNumber, blockedDate)) {

						if (this.deleteCallogAttempts == 0) {
							this.deleteCallogAttempts = 2;
						} else {
							this.deleteCallogAttempts--;
						}

						if (this.deleteCallogAttempts < 1)
							break;

						sleep(status, 4000);
					} else
						this.deleteCallogAttempts = 0;
				}
			}
				break;
			}
		}
	}

	/**
	 * Handle a incoming call and block if is neccesary
	 * 
	 * @param _state
	 * @param incomingNumber
	 */

	public void handleCall(String _state, String incomingNumber) {

		if (TelephonyManager.EXTRA_STATE_RINGING.equals(_state)) {
			// The abort is cleared again before this branch ends, so other receivers still get the
			// broadcast.
			abortBroadcast();
			// 1) Block the call

			this.currentBlockedCall = BlockCall(incomingNumber);
			// Call-log cleanup is queued below only outside silent mode. In silent mode,
			// SilentBkgAct's onResume queues it.
			if (this.currentBlockedCall != null) {
				blockedNumber = incomingNumber;
				blockedDate = System.currentTimeMillis();

				// 2) Contacts are left alone when calls are redirected to
				// voicemail
				if (this.currentBlockedCall.getContactId() != 0
						&& this.pref.redirectCallsToVoicemail()) {

					if (this.currentBlockedCall.getContactId() != 0) {
						pref.redirectCallsToVoicemail();
					}
				}

				// 3) Hang up incoming call
				else {

					// 3-1) Try put in silent mode
					if (this.pref.putInSilentMode()) {

						// Ring mode is restored in the idle branch.
						CallSystemService.getService(this.context)
								.mutePhone();
						startSilentAct(this.context);

					}
					// 3-2) If can't put in silent mode try hang up
					else {
						// Hangs up, and may force airplane mode if that preference is on.
						tryHangup(this.context,
								pref.isEnabledForceAirPlaneMode());
					}

				}

				// 4) Log call to db
				logToDB();

				NotificationBar notify = new NotificationBar(this.context);
				notify.NotifyNewEvents(ISmsCall.LogType.Call);

				// 5) Send SMS if enabled
				if (this.pref.isEnableSMSReply()) {
					if (incomingNumber != null && !incomingNumber.equals("")) {

						SMSPopupUtils.sendSMS(incomingNumber,
								this.pref.getSMSReplyText(), this.context);
					}
				}

				// Delete last call in the call log
				if (!this.pref.putInSilentMode())
					TryDeleteLastCall();

			}

			else {
				// An allowed call is noted so the idle state reloads recent events.
				resgiterLastEvt = true;
			}

			clearAbortBroadcast();

		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(_state)) {

			// called is set on offhook while CallLogDetailAct awaits a return call. The log screen
			// is reopened after the call unless airplane mode was used.
			if (CallReceiver.called && !this.pref.wentToAirplaneMode()) {

				if (CallLogDetailAct.Instance != null)
					CallLogDetailAct.Instance.LogCall();

				Intent i = new Intent();
				// An id of 0 means no specific entry, so the list is shown.
				if (CallLogDetailAct.RETURN_CALLOG_ID == 0)
					i.setClass(this.context, CallLogAct.class);
				else
					i.setClass(this.context, CallLogDetailAct.class);

				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CallReceiver.called = false;
				this.context.startActivity(i);
			}

			if (this.pref.wentToAirplaneMode())
				this.returnNormalMode();

			if (this.pref.mustFixMuteState()) {
				try {
					// Blocks the receiver thread for 2 s before closing the silent screen. The
					// flag is checked again after the wait.
					Thread.sleep(2000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				if (this.pref.mustFixMuteState()
						&& SilentBkgAct.Instance != null) {
					SilentBkgAct.Instance.finish();
					SilentBkgAct.Instance = null;
				}
				CallSystemService.getService(this.context).returnRingMode();

			}
			if (CallReceiver.resgiterLastEvt) {
				LastEvents.GetInstance().loadLastCallBkg();
				CallReceiver.resgiterLastEvt = false;
			}

		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(_state)) {

			if (CallLogDetailAct.WAITING_RETURN) {
				CallReceiver.called = true;
				CallLogDetailAct.WAITING_RETURN = false;
			} else if (this.pref.mustFixMuteState()
					&& SilentBkgAct.Instance != null) {
				SilentBkgAct.Instance.finish();
				SilentBkgAct.Instance = null;
			}
		}
	}

	/**
	 * @param incomingNumber
	 *            Block the incoming number
	 * @return BlockedPhone blocked object that contains the shocked number or
	 *         null if is not blocked
	 */

	private BlockedPhone BlockCall(String incomingNumber) {
		// Returns null when the call is allowed. A null number counts as an unknown caller. A
		// listed entry that is not blocked lets the call through even with block-all on.
		BlockedPhone blPhone = null;

		if (this.pref.isABLActive()) {
			// When the incoming number is null (
			// ( private number - payphone - other exotic situation where number
			// is
			// not passed)
			if (incomingNumber == null) {

				if (this.pref.isBlockUnknownNumber()) {
					blPhone = new BlockedPhone(null, true, 0l, false,
							this.context, 0);
				}
			}

			else {
				ContactListDB bl = new ContactListDB(this.context);
				BlockedPhone blPh = bl.findNumber(incomingNumber,
						1);
				if (blPh == null) {
					if (this.pref.isEnableBlockAll())
						blPhone = new BlockedPhone(incomingNumber, false, 0l,
								false, this.context, 0);
					else if (this.pref.isBlockUnknownContact()) {
						ContactAPI cAPI = ContactAPI.getAPI(this.context);
						Phone contact = cAPI
								.getContactPhoneNumber(incomingNumber);

						if (contact == null) {
							// block the call
							blPhone = new BlockedPhone(incomingNumber, false,
									0l, false, this.context, 0);
						}
					}

				} else {
					if (blPh.isBlocked())
						blPhone = blPh;
				}

			}
		}
		return blPhone;
	}

	public static boolean tryHangup(Context context, boolean forceAirPlane) {

		// If the hang-up fails and forcing is on, the call is accepted and then dropped with
		// airplane mode. The switch to voicemail redirect happens at most once, because its flag
		// is cleared first.
		if (!CallSystemService.getService(context).hangupCall()) {
			// Try force hang up with air plane mode if it's enabled the force
			// flag
			if (forceAirPlane) {

				CallSystemService.getService(context).acceptCall();
				AirplaneMode.switchAirplaneMode(context, true);
				if (ABlackListApplication.getInstance().GetPreference()
						.getChangeResponseMethod()) {
					ABlackListApplication.getInstance().GetPreference()
							.setChangeResponseMethod(false);
					CallReceiver.ChangeReponseMethod();
				}

			} else
				return false;
		}

		return true;
	}

	private static void ChangeReponseMethod() {

		ABlackListApplication.getInstance().GetPreference()
				.setRedirectCallsToVoicemail();
		Interception.getInstance().setRedirectToVoiceMailRulesInBackground();

	}

	/**
	 * Switch airplane mode off if it is on
	 */
	private void returnNormalMode() {
		if (AirplaneMode.isEnabledAirplaneMode(this.context))
			AirplaneMode.switchAirplaneMode(this.context, false);

	}

	/**
	 * Needs a non-null currentBlockedCall, and is called only from the blocked branch.
	 */
	private void logToDB() {
		Call callObj = new Call(currentBlockedCall);
		SmsCallog callDb = new SmsCallog(this.context);
		callDb.insertSmsCallog(callObj);

	}

}
