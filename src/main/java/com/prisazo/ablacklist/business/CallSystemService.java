/*
 * Gives the app one shared handle for controlling phone calls: ending, answering and placing
 * calls, reading the call state, silencing the ringer and clearing the missed-call notification.
 * All of these go through the internal telephony binder, which the constructor looks up once by
 * reflection. Each reflected Method is looked up on its first use and kept in a field for later
 * calls. Every failure is swallowed, so callers get false or 0 rather than an exception, including
 * when the binder lookup failed and iTelephony is null. mutePhone saves the ringer mode in the app
 * preferences, and returnRingMode later restores it from there.
 */
package com.prisazo.ablacklist.business;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;

import com.prisazo.ablacklist.ui.ABlackListApplication;

import java.lang.reflect.Method;

/**
 * This class has reflection functions to call functions from telephony package, some of them are
 * only available before Gingerbread
 */
public class CallSystemService {
	
	/**
	 * The proxy returned by ITelephony.Stub.asInterface; it stays null if any step of
	 * setTeleService failed.
	 */
	private Object iTelephony;
	/**
	 * Reflection cache, one field per telephony method, each filled on first use.
	 */
	private Method endCall, cancelNotification, mCall, mCallState, mAcceptCall, mSilenceRing;
	private Context context = null;
	private Vibrator vbService = null;
	private static CallSystemService service = null;
	private boolean isGingerbread = false;
	
	private CallSystemService(Context context) {
		this.context = context;
		setTeleService();
		setVibratorService();
		// From Gingerbread on, cancelMissedCallsNotification, silenceRinger and acceptCall skip
		// the reflective call and return false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			 this.isGingerbread = true;
		}
	}
	
	/**
	 * Singleton
	 * Initialize all needed variable to perform the interception
	 * @param context
	 * @return
	 */
	public static CallSystemService getService(Context context){
		// The first caller's context is kept for the life of the process; contexts passed on later
		// calls are ignored.
		if (service == null) {
			service = new CallSystemService(context);
		}	
		return service;
	}
	
	/**
	 * Put phone on silence mode, set flag mutePhone to true to detect situations when
	 * we must including fix mute functionality
	 */
	public void mutePhone() {
		AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The current mode is saved before silencing so returnRingMode can put it back; the
		// must-fix-mute flag also makes Callog.deleteLastCallog match only missed-call entries.
		ABlackListApplication.getInstance().GetPreference().setRingerState(amanager.getRingerMode());
		ABlackListApplication.getInstance().GetPreference().setMustFixMuteState(true);
		amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
	
	public void returnRingMode() {
		AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Reads the mode that mutePhone saved, so this is meant to run after mutePhone.
		int rMode = ABlackListApplication.getInstance().GetPreference().getRingerState();
		amanager.setRingerMode(rMode);
		ABlackListApplication.getInstance().GetPreference().setMustFixMuteState(false);
	}
	
	public boolean hangupCall() {
		// Vibration and ringing are stopped and the notification cleared before the call is ended;
		// only endCall's outcome is returned, and the other results are ignored.
		vbService.cancel();
		silenceRinger();
		cancelMissedCallsNotification();
		return endCall();
	}

	public boolean endCall() {
		boolean result = false;
		try {
			if (endCall == null) {
				endCall = iTelephony.getClass().getMethod("endCall");
			}
			// Any exception, including one from a null binder or a missing method, leaves result
			// false.
			result = (Boolean) endCall.invoke(iTelephony);
		} catch (Exception e) {
		}
		return result;
	}

	public boolean cancelMissedCallsNotification() {
		boolean result = false;
		try {
			if (!isGingerbread) {
				if (cancelNotification == null) {
					cancelNotification = iTelephony.getClass().getMethod("cancelMissedCallsNotification");
				}
				cancelNotification.invoke(iTelephony);
				// True only means the invocation did not throw; the telephony method returns
				// nothing here.
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public boolean silenceRinger() {
		boolean result = false;
		try {
			if (!isGingerbread) {
				if (mSilenceRing == null) {
					mSilenceRing = iTelephony.getClass().getMethod("silenceRinger");
				}
				mSilenceRing.invoke(iTelephony);
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public boolean acceptCall() {
		boolean result = false;
		try {
			if (!isGingerbread) {
				if (mAcceptCall == null)
					mAcceptCall = iTelephony.getClass().getMethod("answerRingingCall");
				mAcceptCall.invoke(iTelephony);
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public int getCallState() {
		// 0 is also TelephonyManager.CALL_STATE_IDLE, so a failed lookup reads the same as an idle
		// phone.
		int callState = 0;
		try {
			if (mCallState == null)
				mCallState = iTelephony.getClass().getMethod("getCallState");
			callState = (Integer) mCallState.invoke(iTelephony);

		} catch (Exception e) {
		}
		return callState;
	}

	public boolean makeCall(String number) {
		// Starts true and turns false only if the reflective call throws.
		boolean result = true;
		try {
			if (mCall == null)
				mCall = iTelephony.getClass().getMethod("call", String.class);
			mCall.invoke(iTelephony, number);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	
	private void setVibratorService() {
		vbService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	private void setTeleService() {
		// Skips the lookup when the proxy already exists.
		if (this.iTelephony == null) {
			try {
				Class<?> c = Class.forName("android.os.ServiceManager");
				Method m = c.getMethod("getService", String.class);
				// ServiceManager.getService("phone") returns the raw binder of the system phone
				// service.
				Object o = m.invoke(null, "phone");

				Class<?> c2 = Class.forName("com.android.internal.telephony.ITelephony");
				// The proxy class is the nested Stub class, found by its simple name among
				// ITelephony's declared classes.
				Class<?> demandClasses[] = c2.getDeclaredClasses();
				Class<?> IStubClass = null;
				for (Class<?> demandClass : demandClasses) {
					if (demandClass.getSimpleName().equals("Stub")) {
						IStubClass = demandClass;
						break;
					}
				}
				if (IStubClass != null) {
					Class<?> IBinderClass = Class.forName("android.os.IBinder");
					Method asInterface = IStubClass.getDeclaredMethod("asInterface", IBinderClass);
					// asInterface wraps the raw binder in an ITelephony proxy that the other
					// methods invoke on.
					this.iTelephony = asInterface.invoke(null, o);
				}
			} catch (Exception e) {
			}
		}
	}
	
}
