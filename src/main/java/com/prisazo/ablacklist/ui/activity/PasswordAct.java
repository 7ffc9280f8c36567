/*
 * Lets the user create, change or check the app's password, with the mode taken from the launching
 * intent's "type" extra. LoadState turns that request into a mode and shows only the fields that
 * mode uses. Three text watchers keep the currentOk and retype flags and the check icons up to
 * date as the user types. onClick reads those flags to store the new password, or null when it is
 * empty, and sets the application's authenticated state. It then finishes with a result code.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.ui.ABlackListApplication;

public class PasswordAct extends Activity implements View.OnClickListener {

	/**
	 * NEW_PASSWORD and CHANGE_PASSWORD are the modes LoadState resolves to; SET_PASSWORD and
	 * VALIDATE_PASSWORD are accepted as "type" requests and are also returned as result codes.
	 */
	public static final int NEW_PASSWORD = 1;
	public static final int CHANGE_PASSWORD = 2;
	public static final int SET_PASSWORD = 101;
	public static final int VALIDATE_PASSWORD = 102;
	public static boolean MUST_VALIDATE = false;
	private ABlackListApplication app;

	private Button btnOkPWD;

	private EditText edCurrentPassword;
	private EditText edNewPassword;
	private EditText edRetypePassword;
	private TextView tvSetTheAccessPWD;

	private LinearLayout lnNewPassword;
	private LinearLayout lnRetypePassword;
	private LinearLayout lnCurrentPassword;

	private ImageView imgCurrentPwdOk;
	private ImageView imgNewPwdOk;
	private ImageView imgRetypePwdOk;

	/**
	 * Resolved mode; stays 0 when the intent has no extras, in which case no visibility is changed
	 * and onClick takes the change path.
	 */
	private int OPERATION = 0;

	/**
	 * True only while the current-password field equals the stored password; written by its
	 * watcher, read by onClick.
	 */
	private boolean currentOk = false;
	/**
	 * Starts true because both new-password fields start empty and therefore match, so pressing OK
	 * at once in create mode stores a null password.
	 */
	private boolean retype = true;

	/**
	 * Back neither finishes the activity nor sets a result; the whole task is sent to the
	 * background instead.
	 */
	@Override
	public void onBackPressed() {
		this.moveTaskToBack(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);

		app = ABlackListApplication.getInstance();

		lnNewPassword = (LinearLayout) findViewById(R.id.lnNewPassword);
		lnRetypePassword = (LinearLayout) findViewById(R.id.lnRetypePassword);
		lnCurrentPassword = (LinearLayout) findViewById(R.id.lnCurrentPassword);

		tvSetTheAccessPWD = (TextView) findViewById(R.id.tvSetTheAccessPWD);
		edCurrentPassword = (EditText) findViewById(R.id.edCurrentPassword);
		edNewPassword = (EditText) findViewById(R.id.edNewPassword);
		edRetypePassword = (EditText) findViewById(R.id.edRetypePassword);

		imgCurrentPwdOk = (ImageView) findViewById(R.id.imgCurrentPwdOk);
		imgNewPwdOk = (ImageView) findViewById(R.id.imgNewPwdOk);
		imgRetypePwdOk = (ImageView) findViewById(R.id.imgRetypePwdOk);

		btnOkPWD = (Button) findViewById(R.id.btnOkPWD);
		btnOkPWD.setOnClickListener(this);

		SetTextWatcher();
		// Must run after the views are looked up above, since it changes their visibility and
		// text.
		LoadState();
	}

	private void LoadState() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			OPERATION = extras.getInt("type");

			// A set request becomes a create when no password is stored yet, otherwise a change
			// that needs the current one.
			if (OPERATION == SET_PASSWORD) {
				if (app.getPassword() == null) {
					OPERATION = NEW_PASSWORD;
				} else {
					OPERATION = CHANGE_PASSWORD;
				}
			}

			switch (OPERATION) {
			case NEW_PASSWORD:
				lnCurrentPassword.setVisibility(View.GONE);
				lnNewPassword.setVisibility(View.VISIBLE);
				lnRetypePassword.setVisibility(View.VISIBLE);
				btnOkPWD.setVisibility(View.VISIBLE);
				tvSetTheAccessPWD.setText(R.string.textCreatePassword);
				break;
			case CHANGE_PASSWORD:
				lnCurrentPassword.setVisibility(View.VISIBLE);
				lnNewPassword.setVisibility(View.VISIBLE);
				lnRetypePassword.setVisibility(View.VISIBLE);
				btnOkPWD.setVisibility(View.VISIBLE);
				tvSetTheAccessPWD.setText(R.string.textChangePassword);
				break;
			// Validation hides the OK button, so the only way to finish is the current-password
			// watcher matching.
			case VALIDATE_PASSWORD:
				lnCurrentPassword.setVisibility(View.VISIBLE);
				lnNewPassword.setVisibility(View.GONE);
				lnRetypePassword.setVisibility(View.GONE);
				btnOkPWD.setVisibility(View.GONE);
				tvSetTheAccessPWD.setText(R.string.textValidatePassword);
				break;
			}
		}
	}

	private void SetTextWatcher() {
		edCurrentPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checked on every edit, so in validate mode the screen authenticates and closes
				// as soon as the typed text matches, with no button press.
				if (app.getPassword().equals(s.toString())) {
					imgCurrentPwdOk.setVisibility(View.VISIBLE);
					currentOk = true;

					Toast.makeText(getApplicationContext(),
							R.string.textValidatePasswordMessage,
							Toast.LENGTH_SHORT).show();

					if (OPERATION == VALIDATE_PASSWORD) {
						app.setAuthenticated(true);
						setResult(VALIDATE_PASSWORD);
						finish();
					}
				} else {
					currentOk = false;
					imgCurrentPwdOk.setVisibility(View.GONE);
				}
			}
		});
		edNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();

				// Only updates the flag; the check icons are toggled by the retype field's watcher
				// alone.
				if (str.equals(edRetypePassword.getText().toString())) {
					retype = true;
				} else {
					retype = false;
				}
			}
		});
		edRetypePassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();

				// Both match icons show together, only when the two new-password fields are equal,
				// including when both are empty.
				if (str.equals(edNewPassword.getText().toString())) {
					imgNewPwdOk.setVisibility(View.VISIBLE);
					imgRetypePwdOk.setVisibility(View.VISIBLE);
					retype = true;
				} else {
					imgNewPwdOk.setVisibility(View.GONE);
					imgRetypePwdOk.setVisibility(View.GONE);
					retype = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOkPWD:
			if (OPERATION == NEW_PASSWORD) {
				// Create mode needs only matching new fields; there is no current password to
				// check.
				if (retype) {
					// An empty new password clears the stored one, so password protection is off
					// and the session is marked unauthenticated.
					if( edNewPassword.getText().toString().equals("") ) {
						app.setPassword(null);
						Toast.makeText(getApplicationContext(),
								R.string.textPasswordDisabledMessage, Toast.LENGTH_SHORT)
								.show();
						app.setAuthenticated(false);
					} else {					
						app.setPassword(edNewPassword.getText().toString());
						Toast.makeText(getApplicationContext(),
								R.string.textCreatePasswordMessage, Toast.LENGTH_SHORT)
								.show();
						app.setAuthenticated(true);
					}
					// Create returns VALIDATE_PASSWORD, while the change path below returns
					// SET_PASSWORD.
					setResult(VALIDATE_PASSWORD);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.textNewChangedPasswordDiferentMessage,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The current password must match before the new pair is even compared, so a wrong
				// current password reports that error first.
				if (currentOk) {
					if (retype) {
						if( edNewPassword.getText().toString().equals("") ) {
							app.setPassword(null);
							Toast.makeText(getApplicationContext(),
									R.string.textPasswordDisabledMessage, Toast.LENGTH_SHORT)
									.show();
							app.setAuthenticated(false);
						} else {					
							app.setPassword(edNewPassword.getText().toString());
							Toast.makeText(getApplicationContext(),
									R.string.textChangePasswordMessage, Toast.LENGTH_SHORT)
									.show();
							app.setAuthenticated(true);
						}
						setResult(SET_PASSWORD);
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.textNewChangedPasswordDiferentMessage,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.textCurrentPasswordInvalidMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		;
	}
}
