/*
 * Shows the not-licensed dialog from Dialogs every time this activity resumes.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.Activity;

import com.prisazo.ablacklist.util.Dialogs;

public class NotLicensedAct extends Activity {
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Dialogs.DialogNotLicensed(this);
	}

}
