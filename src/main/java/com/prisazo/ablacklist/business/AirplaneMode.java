/*
 * Reads and writes the system airplane-mode flag. isEnabledAirplaneMode reports whether the flag
 * is 1. switchAirplaneMode writes the flag, broadcasts the change and records the new state in the
 * app's preferences.
 */
package com.prisazo.ablacklist.business;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.prisazo.ablacklist.ui.ABlackListApplication;

public class AirplaneMode {
	public static boolean isEnabledAirplaneMode(Context context) {
    	try {
    		// A missing setting throws SettingNotFoundException, which is swallowed, so it counts
    		// as off.
    		if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) == 1)
    	        return true;
    	} catch (Settings.SettingNotFoundException e) {

    	}
    	
    	return false;
    }
	
    public static void switchAirplaneMode(Context ctx, boolean state) {
    	try {
    		// The rate message is stopped on both the normal and the failing path.
    		ABlackListApplication.getInstance().GetPreference().SetStopToShowRateMessage();
    		
    		Settings.System.putInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, state ? 1 : 0);
    		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    		intent.putExtra("state", state);
    		ctx.sendBroadcast(intent);
    		// Reached only when the write and the broadcast did not throw; any exception skips
    		// this record.
    		new Preference(ctx).setWentToAirplaneMode(state);
    		
        } catch (Exception e) {
        	// After any failure, the forced airplane mode preference is switched off as well.
        	ABlackListApplication.getInstance().GetPreference().SetStopToShowRateMessage();
        	
        	// deshabilita el forceairplanemode porque pudo haber fallado
        	ABlackListApplication.getInstance().GetPreference().setEnabledForceAirPlaneMode(false);
        }
    }
}
