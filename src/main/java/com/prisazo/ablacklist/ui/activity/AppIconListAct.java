/*
 * Screen that lists the available app icons and switches the app to the one the user picks. Each
 * resume loads the list through bkgProcess with currentOp set to LoadList: ExecuteBKG builds the
 * adapter from Icons and CompletedBKG attaches it to the ListView. A tap stores the row position
 * and asks for confirmation; the positive answer runs Process1, which switches the icon, waits
 * eight seconds with back disabled and then closes the screen.
 */
package com.prisazo.ablacklist.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.adapters.AppIconAdapter;
import com.prisazo.ablacklist.business.Icons;
import com.prisazo.ablacklist.collections.AppIcon;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.IDialogConfirm;
import com.prisazo.ablacklist.util.RunInBackground;

import java.util.List;

public class AppIconListAct extends ParentActivity implements
        AdapterView.OnItemClickListener, IDialogConfirm {

    private ListView listAppIcon;
    private AppIconAdapter mAdapter;
    /**
     * Row index of the tapped icon, -1 until a tap sets it.
     */
    private int selectedPosIcon = -1;
    /**
     * Cleared while an icon switch runs so back presses are ignored until CompletedBKG sets it
     * again.
     */
    private boolean isEnabledBack = true;

    @Override
    public void onBackPressed() {
        if (isEnabledBack)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appicon_list);

        listAppIcon = (ListView) findViewById(R.id.listAppIcon);
        listAppIcon.setOnItemClickListener(this);
    }

    private void Load() {
        // Both callbacks switch on currentOp, so it has to be set before Execute.
        currentOp = RunInBackground.OperationType.LoadList;
        bkgProcess.Execute(getString(R.string.pMsgLoadAppIcon), this);
    }

    private void ChangeInBkg() {
        currentOp = RunInBackground.OperationType.Process1;
        bkgProcess.Execute(getString(R.string.textChangeIconProcess), this);
    }

    /**
     * Only builds the adapter; the ListView gets it later in CompletedBKG.
     */
    private void LoadAdapter() {
        List<AppIcon> lstAppIcon = Icons.GetInstance().getIcoList();
        mAdapter = new AppIconAdapter(this, lstAppIcon);
    }

    private void SetAdapterToList() {
        listAppIcon.setFastScrollEnabled(true);
        listAppIcon.setAdapter(mAdapter);
    }

    @Override
    public Object ExecuteBKG() {
        super.ExecuteBKG();

        switch (currentOp) {
            case LoadList:
                LoadAdapter();
                break;
            case Process1:
                isEnabledBack = false;
                Icons.GetInstance().switchAppIcon(selectedPosIcon);
                try {
                    // give the launcher time to apply the icon change
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    public Object CompletedBKG(Object result) {
        super.CompletedBKG(result);

        switch (currentOp) {
            case LoadList:
                SetAdapterToList();
                break;
            case Process1:
                isEnabledBack = true;
                finish();
                break;
            default:
                break;
        }

        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt each time the screen returns.
        Load();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        // Zero-based, e.g. tapping the third row stores 2, the index later passed to
        // switchAppIcon.
        selectedPosIcon = position;
        Dialogs.ConfirmationDeleteDialog(R.string.textIconChangeConfirmationDialog, this);
    }

    @Override
    public void RunPositiveAction(int messageRes, DialogInterface dialog) {
        switch (messageRes) {
            // The dialog's message resource tells which confirmation was answered.
            case R.string.textIconChangeConfirmationDialog:
                ChangeInBkg();
                break;
            default:
                break;
        }

    }

    @Override
    public void RunNegativeAction(int messageRes, DialogInterface dialog) {
        dialog.cancel();

    }

}
