/*
 * Keeps a fixed list of eleven launcher icons, ids 0 to 10, each tied by name to an activity
 * alias. The visible icon is switched by enabling the alias component pkgName.ui.activity.<alias>
 * through PackageManager and disabling the others without killing the app. Each alias that gets
 * enabled is recorded as the current one in preferences. The singleton reads
 * ABlackListApplication.getInstance() in its field initializers, so the application object must
 * exist before GetInstance is first called.
 */
package com.prisazo.ablacklist.business;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.collections.AppIcon;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.ABLLog;

import java.util.ArrayList;
import java.util.List;

public class Icons {

	private static Icons _icons = null;
	private List<AppIcon> lstIcons;
	/**
	 * Field initializers run before the constructor body, so pkgName is already set when the
	 * constructor logs it and loads the icons.
	 */
	private ABlackListApplication app = ABlackListApplication.getInstance();
	private String pkgName = app.getPackageName();

	public static Icons GetInstance() {
		if (_icons == null) {
			_icons = new Icons();
		}

		return _icons;
	}

	private Icons() {
		ABLLog.GetInstance().Debug("Package name set: " + pkgName);
		LoadIcons();
	}

	private void LoadIcons() {
		lstIcons = new ArrayList<AppIcon>();
		// Entry 0 is the app's own icon and name; ResetAppIcon falls back to it by list position.
		lstIcons.add(new AppIcon(0, R.drawable.icoapp, app.getText(R.string.app_name).toString(), "AliasABlacklist"));
		lstIcons.add(new AppIcon(1, R.drawable.icon_ball_8, "Snnoker", "AliasSnnoker"));
		lstIcons.add(new AppIcon(2, R.drawable.icon_ball_basketball, "Basketball", "AliasBasketball"));
		lstIcons.add(new AppIcon(3, R.drawable.icon_ball_pac, "Pacman", "AliasPacman"));
		lstIcons.add(new AppIcon(4, R.drawable.icon_ball_soccer, "Football", "AliasFootball"));
		lstIcons.add(new AppIcon(5, R.drawable.icon_beer, "Beer", "AliasBeer"));
		lstIcons.add(new AppIcon(6, R.drawable.icon_graphics, "Graphic", "AliasGraphic"));
		lstIcons.add(new AppIcon(7, R.drawable.icon_headphone, "Headphone", "AliasHeadphone"));
		lstIcons.add(new AppIcon(8, R.drawable.icon_system_pref, "Config", "AliasConfig"));
		lstIcons.add(new AppIcon(9, R.drawable.icon_system_pref3, "Preferences", "AliasPreferences"));
		lstIcons.add(new AppIcon(10, R.drawable.icon_system_search, "Search", "AliasSearch"));
	}

	public List<AppIcon> getIcoList() {
		return lstIcons;
	}

	public void switchAppIcon(String newActName) {
		// The must-fix-icon-change flag is set for the duration of the switch and cleared after
		// it.
		app.GetPreference().setMustFixIconChange(true);
		// All aliases are disabled before the new one is enabled, so for a moment no launcher
		// alias is enabled.
		TurnOffAll();
		turnOnIcon(newActName);
		app.GetPreference().setMustFixIconChange(false);
	}
	
	public void switchAppIcon(int idIcon) {
		app.GetPreference().setMustFixIconChange(true);
		ABLLog.GetInstance().Debug("Switching icon to id: " + idIcon);
		// The alias recorded by the last turnOnIcon call; only that one is disabled below, not the
		// whole list.
		String curAct = app.GetPreference().getCurrentIconAct();
		String newActName = getActName(idIcon);
		ABLLog.GetInstance().Debug("Current alias activity: " + curAct);
		ABLLog.GetInstance().Debug("New alias activity: " + newActName);

		// switch activities...
		// turn on first new icon and then turn off old (unless it is the same one)
		turnOnIcon(newActName);
		if (!newActName.equals(curAct))
			turnOffIcon(curAct);
		app.GetPreference().setMustFixIconChange(false);
	}

	/**
	 * Returns the alias of the icon with this id, or null if no entry matches.
	 */
	private String getActName(int iconId) {
		String aliasName = null;
		for (AppIcon ai : lstIcons) {
			if (ai.getId() == iconId) {
				aliasName = ai.getAliasName();
				break;
			}
		}
		return aliasName;
	}

	private void TurnOffAll() {
		List<AppIcon> iList = getIcoList();
		for (int i = 0; i < iList.size(); i++) {
			turnOffIcon(iList.get(i).getAliasName());
		}
	}

	public void ResetAppIcon() {
		List<AppIcon> iList = getIcoList();
		TurnOffAll();
		// Disables every alias and then enables the first entry's alias, which turnOnIcon also
		// records as current.
		turnOnIcon(iList.get(0).getAliasName());
	}

	private void turnOnIcon(String actName) {
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(pkgName, pkgName + ".ui.activity." + actName), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		// Recording the alias here is what lets switchAppIcon(int) find and disable the previous
		// icon next time.
		app.GetPreference().setCurrentIconAct(actName);
		ABLLog.GetInstance().Debug("Activity alias enabled and set: " + actName);
	}

	private void turnOffIcon(String actName) {
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(pkgName, pkgName + ".ui.activity." + actName), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		ABLLog.GetInstance().Debug("Activity alias disabled: " + actName);
	}
}
