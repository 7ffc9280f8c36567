/*
 * Screen with a backup button and a restore button that run BackupProcess through bkgProcess.
 * Backup starts at once with currentOp Process1; restore first checks that a backup file exists on
 * the SD card, then asks the user to confirm the overwrite before running Process2. ExecuteBKG
 * disables back, records the output path and runs the chosen operation, returning its Boolean
 * outcome; CompletedBKG re-enables back and shows either a success message with the path or an
 * error.
 */
package com.prisazo.ablacklist.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.BackupProcess;
import com.prisazo.ablacklist.ui.service.ScheduleService;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.IDialogConfirm;
import com.prisazo.ablacklist.util.RunInBackground;

public class BackupAct extends ParentActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, IDialogConfirm {

  private Button imgRunBackup;
  private Button imgRunRestore;
  /**
   * Filled in ExecuteBKG and read back in CompletedBKG for the success message.
   */
  private String bkOutputFile = null;
  private boolean isEnabledBack = true;

  @Override
  public void onBackPressed() {
    if (isEnabledBack)
      super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.backup);

    imgRunBackup = (Button) findViewById(R.id.imgRunBackup);
    imgRunBackup.setOnClickListener(this);

    imgRunRestore = (Button) findViewById(R.id.imgRunRestore);
    imgRunRestore.setOnClickListener(this);
  }

  public void RunBackupInBackground() {
    // Set before Execute because both callbacks switch on it.
    currentOp = RunInBackground.OperationType.Process1;
    bkgProcess.Execute(R.string.txtWaitBackup, this);
  }

  public void RunRestoreInBackground() {
    currentOp = RunInBackground.OperationType.Process2;
    bkgProcess.Execute(R.string.txtWaitRestoring, this);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgRunBackup:

        RunBackupInBackground();
        break;
      case R.id.imgRunRestore:

        BackupProcess bkp = new BackupProcess(this);
        // Without a backup file an alert is shown and no confirmation is asked.
        if (!bkp.CheckSDCardBackupFile()) {
          Dialogs.AlertDialog(R.string.textMsgNoBackup, this);
          break;
        }

        Dialogs.ConfirmationDeleteDialog(R.string.textDlgOverwriteDataRestore, this);
        break;
    }

  }

  @Override
  public Object ExecuteBKG() {
    super.ExecuteBKG();
    // Back stays disabled until CompletedBKG, whichever operation runs.
    isEnabledBack = false;
    BackupProcess bkp = new BackupProcess(this);
    bkOutputFile = bkp.getSDCardOutputFile();

    // Set by the branch that runs and returned as the result.
    Boolean result = null;
    boolean res = false;
    switch (currentOp) {
      case Process1:
        result = bkp.RunBackup();
        break;

      case Process2:
        res = bkp.RunRestore();
        result = res;
        // Only a successful restore turns the schedule service on again, as the application's
        // onCreate does.
        if (res) {
          ScheduleService.SetServiceState(true);
        }
    }

    return result;
  }

  @Override
  public Object CompletedBKG(Object result) {
    super.CompletedBKG(result);

    isEnabledBack = true;
    boolean res = false;
    String msg = null;
    switch (currentOp) {
      case Process1:
        // result is what ExecuteBKG returned, which RunBackup set in this branch.
        res = (Boolean) result;

        if (res) {
          // The path goes on its own line under the success text.
          msg = getText(R.string.textMsgBackupSuccess).toString() + "\n" + bkOutputFile;
          Dialogs.AlertDialog(msg, this);
        } else
          Dialogs.AlertDialog(R.string.textMsgBackupError, this);
        break;

      case Process2:
        // Unboxes the Boolean that RunRestore produced in ExecuteBKG.
        res = (Boolean) result;

        if (res) {
          msg = getText(R.string.textMsgRestoreSuccess).toString() + "\n" + bkOutputFile;
          Dialogs.AlertDialog(msg, this);
        } else
          Dialogs.AlertDialog(R.string.textMsgRestoreError, this);
        break;
    }

    return null;
  }

  @Override
  public void RunPositiveAction(int messageRes, DialogInterface dialog) {
    switch (messageRes) {
      case R.string.textDlgOverwriteDataRestore:
        // Restore runs only from here, after the overwrite dialog is confirmed.
        RunRestoreInBackground();
        break;
    }

  }

  @Override
  public void RunNegativeAction(int messageRes, DialogInterface dialog) {

  }
}
