/*
 * Application object that holds process-wide state: the database helper, a lazily built
 * Preference, a cached password, an authenticated flag and the package version. onCreate stores
 * this instance in the static app field, creates the helper, reads the version, turns the schedule
 * service on, starts the call service and installs the crash handler. ResetApp returns the app to
 * its starting state by clearing preferences, the stored password, all schedules, voicemail
 * diversion and the custom icon.
 */
package com.prisazo.ablacklist.ui;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;

import com.prisazo.ablacklist.business.CallSystemService;
import com.prisazo.ablacklist.business.Icons;
import com.prisazo.ablacklist.business.Interception;
import com.prisazo.ablacklist.business.Preference;
import com.prisazo.ablacklist.db.DbHelper;
import com.prisazo.ablacklist.db.KeyValueConfig;
import com.prisazo.ablacklist.db.ScheduleDB;
import com.prisazo.ablacklist.ui.service.ScheduleService;
import com.prisazo.ablacklist.util.UExceptionHandler;

public class ABlackListApplication extends Application {

	public enum InterceptionType {
		RedirectToVoicemail, HangUp
	}

	public static boolean CanChangeAirplaneMode = true;
	private static ABlackListApplication app = null;
	private String password = null;
	private boolean authenticated = false;
	private String appVersionName = "VERSION_NAME";
	private int appVersionInt = -1;
	private DbHelper dbHelper;
	private Preference pref;


	/**
	 * dbHelper is only assigned in onCreate, so this must not be called before it.
	 */
	public SQLiteDatabase getDb() {
		return this.dbHelper.getReadableDatabase();
	}

	/**
	 * Reads the count and writes it back one higher, e.g. a stored 4 becomes 5.
	 */
	public void IncrementNumberOfLauches() {
		long number = GetPreference().numberOfLauches();
		GetPreference().setNumberOfLauches(++number);
	}

	/**
	 * Later calls reuse the same Preference; ResetApp builds its own.
	 */
	public Preference GetPreference() {
		if (pref == null)
			pref = new Preference(this);
		return pref;
	}

	/**
	 * The previous handler is passed into the wrapper, and the instanceof check keeps a second
	 * call from wrapping the wrapper again.
	 */
	private void initExceptionHandler() {
		Thread.UncaughtExceptionHandler currentHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		if (!(currentHandler instanceof UExceptionHandler))
			Thread.setDefaultUncaughtExceptionHandler(new UExceptionHandler(
					currentHandler));
	}

	public static boolean isInDebugMode() {
		return Debug.isDebuggerConnected();
	}

	public static ABlackListApplication getInstance() {
		if (app == null)
			app = new ABlackListApplication();
		return app;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public int getAppVersionInt() {
		return appVersionInt;
	}

	/**
	 * If the lookup throws, the name and code keep their defaults, "VERSION_NAME" and -1.
	 */
	private void setAppVersion() {
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			appVersionName = pinfo.versionName;
			appVersionInt = pinfo.versionCode;
		} catch (Exception e) {

		}
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public String getPassword() {
		// Cached after the first read of PWD_KEY; a null from storage is read again on the next
		// call.
		if (password == null) {
			KeyValueConfig kvConf = new KeyValueConfig(this);
			password = kvConf.getValue(KeyValueConfig.PWD_KEY);
		}
		return password;
	}

	/**
	 * The cached field and the stored PWD_KEY entry change together.
	 */
	public void setPassword(String password) {
		this.password = password;
		KeyValueConfig kvConf = new KeyValueConfig(this);
		kvConf.setKeyValue(KeyValueConfig.PWD_KEY, this.password);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance returns this object during the startup calls below.
		app = this;
		this.dbHelper = new DbHelper(this);
		setAppVersion();
		ScheduleService.SetServiceState(true);
		CallSystemService.getService(this);
		initExceptionHandler();
	}

	public void CloseDb() {
		SQLiteDatabase db = getDb();
		if (db != null)
			if (db.isOpen()) {
				db.close();
			}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		CloseDb();
	}
	
	
	public void ResetApp(){
		Preference p = new Preference(this);
		p.Reset();
		// Stores null under PWD_KEY and clears the cached value.
		setPassword(null);
		ScheduleDB sch = new ScheduleDB(this);
		sch.deleteSchedules();
		Interception.getInstance().CleanDivertToVoiceMailInBackground();
		Icons.GetInstance().ResetAppIcon();
	}
}
