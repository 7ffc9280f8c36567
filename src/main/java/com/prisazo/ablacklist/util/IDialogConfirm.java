package com.prisazo.ablacklist.util;

import android.content.DialogInterface;

/**
 * Answers of the yes/no dialog opened by Dialogs.ConfirmationDeleteDialog. The message resource
 * shown in the dialog comes back, so one activity can tell its dialogs apart.
 */
public interface IDialogConfirm {

	public void RunPositiveAction(int messageRes, DialogInterface dialog);

	public void RunNegativeAction(int messageRes, DialogInterface dialog);
}
