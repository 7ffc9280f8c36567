package com.prisazo.ablacklist.ui.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Help screen (settings -> Help): the help text in a scrolling view. As a ParentActivity it asks
 * for the password again and syncs when the app goes to the background from here.
 */
public class HelpAct extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvHelp = new TextView(this);
		// The compiled R has no help text (its textHelp is the settings entry's title), so the
		// string is found by name.
		tvHelp.setText(getResources().getIdentifier("textHelpBody", "string", getPackageName()));
		tvHelp.setPadding(10, 10, 10, 10);
		ScrollView svHelp = new ScrollView(this);
		svHelp.addView(tvHelp);
		setContentView(svHelp);
	}
}
