package com.prisazo.ablacklist.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prisazo.ablacklist.R;

public class Dialogs {

	/**
	 * Message with an OK button that only closes it.
	 */
	public static void AlertDialog(int msgRes, Context context) {
		AlertDialog(context.getText(msgRes).toString(), context);
	}

	public static void AlertDialog(String message, Context context) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton(R.string.textOkButton, null)
		.create().show();
	}

	/**
	 * Yes/no question showing msgRes. It cannot be cancelled, so one of the two answers always
	 * reaches the activity, with msgRes to tell which question it was.
	 */
	public static <T extends Activity & IDialogConfirm> void ConfirmationDeleteDialog(final int msgRes, final T activity) {
		new AlertDialog.Builder(activity)
		.setMessage(msgRes)
		.setCancelable(false)
		.setPositiveButton(R.string.textCallogDetailDeleteYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.RunPositiveAction(msgRes, dialog);
			}
		})
		.setNegativeButton(R.string.textCallogDetailDeleteNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.RunNegativeAction(msgRes, dialog);
			}
		})
		.create().show();
	}

	/**
	 * Shown when the licence check refused the app: buy opens this package's store page, quit
	 * finishes the activity. There is no way past it.
	 */
	public static void DialogNotLicensed(final Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle(R.string.unlicensed_dialog_title)
		.setMessage(R.string.unlicensed_dialog_body)
		.setCancelable(false)
		.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName()));
				activity.startActivity(marketIntent);
			}
		})
		.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		})
		.create().show();
	}
}
