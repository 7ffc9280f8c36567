package com.prisazo.ablacklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.compat.Compatibility;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import device.CallLogProvider;
import device.ContactsProvider;
import device.SmsProvider;

/**
 * Joins the app to Robolectric as the phone would: the device stand-ins of stubs/, background
 * work run at once, a fresh process, the launcher start, and the screens and services that the
 * app starts.
 */
public class TestHost {

	private static final Map<String, Service> services = new HashMap<String, Service>();

	/** The singletons and counts that a new process starts without. */
	private static final String[][] STATICS = { { "business.Preference", "InstancePref" },
			{ "business.CallSystemService", "service" }, { "business.Interception", "instance" },
			{ "business.LastEvents", "instance" }, { "business.Icons", "_icons" },
			{ "business.Schedule", "instance" }, { "util.ABLLog", "_log" },
			{ "ui.receiver.CallReceiver", "mServiceHandler" }, { "ui.receiver.CallReceiver", "called" },
			{ "ui.receiver.CallReceiver", "resgiterLastEvt" }, { "util.NotificationBar", "notification" },
			{ "util.NotificationBar", "nMess" }, { "util.NotificationBar", "nCall" },
			{ "util.NotificationBar", "nSPAM" }, { "ui.activity.SilentBkgAct", "Instance" },
			{ "ui.activity.PasswordAct", "MUST_VALIDATE" }, { "ui.activity.MainSettingsPrefAct", "MUST_RELOAD" },
			{ "ui.service.ScheduleService", "RUNNING" } };

	/** A fresh process: run by the test application before the app's own onCreate. */
	public static void fresh() throws Exception {
		for (String[] f : STATICS) {
			Field field = Class.forName("com.prisazo.ablacklist." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			Class<?> t = field.getType();
			field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
		}
		services.clear();
	}

	public static void device() throws Exception {
		// Clearing the settings tells listeners key null only from target SDK 30 (the app targets
		// 22); Robolectric applies that change to every target.
		Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
				Collections.singleton(119147584L)));
		// The phone's SMS service: texts sent through SmsManager are recorded by its shadow.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				TestHost.class.getClassLoader(), new Class<?>[] { ISms.class },
				(o, m, a) -> m.getName().equals("asBinder") ? new Binder()
						: m.getReturnType() == boolean.class ? (Object) false
								: m.getReturnType() == int.class ? (Object) 0 : null));
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the app through its launcher entry, as Android's launcher does. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityInfo ai = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		main.setClassName(ai.packageName, ai.name);
		return start(ai.targetActivity != null ? ai.targetActivity : ai.name, main);
	}

	/** Follows the screens that each screen starts until one starts no other, and returns it. */
	public static Activity follow(Activity a) throws Exception {
		settle();
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) != null) {
			a = start(next.getComponent().getClassName(), next);
		}
		return a;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(String className, Intent i) throws Exception {
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(className), i).setup().get();
		settle();
		return a;
	}

	/** Runs what is queued on the main thread, and creates or destroys the services that the app started or stopped. */
	@SuppressWarnings("unchecked")
	public static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent i;
		while ((i = app.getNextStoppedService()) != null) {
			Service s = services.remove(i.getComponent().getClassName());
			if (s != null)
				s.onDestroy();
		}
		while ((i = app.getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name), i).create().get());
			services.get(name).onStartCommand(i, 0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A contact with one mobile number, in the phone's contacts; returns its id. */
	public static long contact(String name, String number) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(cr.insert(Contacts.CONTENT_URI, v));
		v = new ContentValues();
		v.put(Phone.CONTACT_ID, id);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Phone.CONTENT_URI, v);
		return id;
	}

	/** A new call in the phone's call log; cachedName is null for a caller that is no contact. */
	public static void call(String number, String cachedName, long date, int type) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.DATE, date);
		v.put(Calls.DURATION, 0);
		v.put(Calls.TYPE, type);
		v.put(Calls.NEW, 1);
		v.put(Calls.CACHED_NAME, cachedName);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	/** A message in the phone's SMS inbox. */
	public static void sms(String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}
}
