package com.prisazo.ablacklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import device.CallLogProvider;
import device.ContactsProvider;
import device.SmsProvider;

/**
 * Joins the app to Robolectric as the phone would: the device stand-ins of stubs/, background
 * work run at once, the launcher start and the screens each screen starts.
 */
public class TestHost {

	public static void device() {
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

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
