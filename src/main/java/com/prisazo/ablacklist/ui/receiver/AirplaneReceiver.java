/*
 * Accepts a broadcast and ignores it, because onReceive has an empty body.
 */
package com.prisazo.ablacklist.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AirplaneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
