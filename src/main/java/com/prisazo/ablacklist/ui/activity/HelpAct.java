package com.prisazo.ablacklist.ui.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisazo.ablacklist.R;

/**
 * Help screen (settings -> Help): the help text in a scrolling view. As a ParentActivity it asks
 * for the password again and syncs when the app goes to the background from here.
 */
public class HelpAct extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvHelp = new TextView(this);
		tvHelp.setText(R.string.textHelp);
		tvHelp.setPadding(10, 10, 10, 10);
		ScrollView svHelp = new ScrollView(this);
		svHelp.addView(tvHelp);
		setContentView(svHelp);
	}
}
