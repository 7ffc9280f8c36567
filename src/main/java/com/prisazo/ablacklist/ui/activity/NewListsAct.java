/*
 * Shows the user's block lists in a grid and lets them create, open, configure, enable, delete and
 * reorder them. Loading, deleting and saving go through bkgProcess: a method sets currentOp and
 * calls Execute, and ExecuteBKG and CompletedBKG switch on that value to pick the work and the UI
 * step that follows. lstLists is the one in-memory list that the adapter shows, that drag moves
 * reorder and that deletes shrink. Each change sets the mustSync preference, and onPause then
 * writes lstLists back through ListsDB. An optional last clicked call or message event from the
 * intent is forwarded to ContactListAct.
 */
package com.prisazo.ablacklist.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.adapters.ListsAdapter;
import com.prisazo.ablacklist.business.Interception;
import com.prisazo.ablacklist.business.LastEvents;
import com.prisazo.ablacklist.business.ListCell;
import com.prisazo.ablacklist.business.dragview.DragController;
import com.prisazo.ablacklist.business.dragview.DragLayer;
import com.prisazo.ablacklist.business.dragview.DragSource;
import com.prisazo.ablacklist.business.dragview.RelocateItems;
import com.prisazo.ablacklist.collections.IDialogOperation;
import com.prisazo.ablacklist.collections.LastMsgCall;
import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.ListsDB;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.util.ConfigListDialog;
import com.prisazo.ablacklist.util.Dialogs;
import com.prisazo.ablacklist.util.ListNameDialog;
import com.prisazo.ablacklist.util.NewListDialog;
import com.prisazo.ablacklist.util.RunInBackground;

import java.util.ArrayList;
import java.util.List;

public class NewListsAct extends ParentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		View.OnLongClickListener, View.OnTouchListener, RelocateItems, IDialogOperation {
	private GridView gvLists;
	private List<Lists> lstLists;
	private ListsAdapter mListsAdapter;
	private NewListDialog dlgCreate;
	/**
	 * Private and never changed in this class, so drags start from onTouch on ACTION_DOWN rather
	 * than from long clicks.
	 */
	private boolean mLongClickStartsDrag = false;
	private DragController mDragController;
	private DragLayer mDragLayer;
	/**
	 * Set by delList when a list of type 1 is removed and reset on every onResume; it makes
	 * SetSyncInBkg also clear voicemail diversion.
	 */
	private boolean hasDeletedBlacklist = false;
	/**
	 * Only set when the intent carries a "last_evt" other than -1; while it is set and isShow()
	 * holds, an explanation dialog appears and the event type is forwarded as 1 for Call and 2 for
	 * any other type.
	 */
	private LastMsgCall lastClickedEvt;
	/**
	 * The "list_type" extra, or -1 if absent; it is the type of the Lists built by the add button
	 * while an event is pending.
	 */
	private int lastListType = -1;
	private Button imgAddLists;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_lists);

		gvLists = (GridView) findViewById(R.id.gvLists);
		imgAddLists = (Button) findViewById(R.id.imgAddLists);
		imgAddLists.setOnClickListener(this);
		// The controller reports drags to the layer, and the layer is given the grid so it can map
		// drop positions to cells.
		mDragController = new DragController(this);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);
		mDragLayer.setGridView(gvLists);
		mDragController.setDragListener(mDragLayer);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			int evtClicked = b.getInt("last_evt", -1);
			if (evtClicked != -1) {
				lastClickedEvt = LastEvents.GetInstance().getLastClicked();
			}
			lastListType = b.getInt("list_type", -1);

			// When "new_list" is present, a name dialog for a new Lists of type 1 opens straight
			// away, before any list is loaded.
			int addNewList = b.getInt("new_list", -1);
			if (addNewList != -1) {
				ListNameDialog dialog = new ListNameDialog(this, new Lists(1));
				dialog.show();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Loading runs only while lstLists is still null, so returning to this screen keeps the
		// in-memory order instead of reloading it.
		hasDeletedBlacklist = false;
		if (lstLists == null) {
			Load();
		}
	}

	protected void onPause() {
		super.onPause();
		// Runs on every pause; SetSyncInBkg does nothing unless mustSync was set.
		SetSync();
	}

	private void LoadList() {
		ListsDB cbl = new ListsDB(this);
		// Copied into an ArrayList so the later add and remove calls work whatever kind of list
		// selectLists returns.
		lstLists = new ArrayList<Lists>(cbl.selectLists());
	}

	/**
	 * Follow-up of the LoadList operation. The adapter holds lstLists itself, so later edits only
	 * need notifyDataSetChanged.
	 */
	private void SetList() {
		if (lastClickedEvt != null && lastClickedEvt.isShow()) {
			String to = lastClickedEvt.getLastText();
			String msg = getText(R.string.textLastEvtListsExplain) + " " + to;
			Dialogs.AlertDialog(msg, this);
		}
		mListsAdapter = new ListsAdapter(this, lstLists);
		gvLists.setAdapter(mListsAdapter);
	}

	private void Load() {
		currentOp = RunInBackground.OperationType.LoadList;
		bkgProcess.Execute(getString(R.string.pMsgLoadLists), this);
	}

	/**
	 * The new list goes to index 0 both in memory and in the database. Its id is then read back
	 * with getLastInsertedId and stored on the object before ContactListAct is opened with it.
	 */
	private void CreateList(Lists list) {
		lstLists.add(0, list);
		ListsDB lDB = new ListsDB(this);
		lDB.insertList(list, 0);
		int lastId = lDB.getLastInsertedId();
		list.setId(lastId);
		Intent iBl = new Intent(this, ContactListAct.class);
		iBl.putExtra("list_name", list.getName());
		iBl.putExtra("idList", lastId);
		iBl.putExtra("lstType", list.getListType());
		if (lastClickedEvt != null && lastClickedEvt.isShow()) {
			iBl.putExtra("last_evt",
					lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Call ? 1 : 2);
		}
		startActivity(iBl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAddLists:
			// With a pending event, the user only names a list whose type comes from the intent;
			// otherwise NewListDialog asks for more.
			if (lastClickedEvt != null && lastClickedEvt.isShow()) {
				ListNameDialog dialog = new ListNameDialog(this, new Lists(
						lastListType));
				dialog.show();
			} else {
				dlgCreate = new NewListDialog(this, new Lists());
				dlgCreate.show();
			}
			break;
		case R.id.lnBkgList:
			// Each list cell carries its Lists object as the tag of the clicked view.
			Lists list = (Lists) v.getTag();
			Intent iBl = new Intent(this, ContactListAct.class);
			iBl.putExtra("list_name", list.getName());
			iBl.putExtra("idList", list.getId());
			iBl.putExtra("lstType", list.getListType());
			if (lastClickedEvt != null && lastClickedEvt.isShow()) {
				iBl.putExtra("last_evt",
						lastClickedEvt.getEvtType() == LastMsgCall.LastEvtType.Call ? 1 : 2);
			}
			startActivity(iBl);
			break;
		case R.id.btnConfigList:
			list = (Lists) v.getTag();
			ConfigListDialog dlgConfig = new ConfigListDialog(this, list);
			dlgConfig.show();
			break;
		}
	}

	/**
	 * Holds the list between the confirmation dialog and delList, because the Yes button only
	 * starts the Process1 operation.
	 */
	private Lists listToDelete;

	private void ConfirmationDeleteListDialog(Lists list) {
		listToDelete = list;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msgDialog = getText(R.string.txtDialogConfigDeleteLists)
				.toString();
		// The "CONF" placeholder in the message text is replaced by the list's name.
		msgDialog = msgDialog.replace("CONF", list.getName());
		builder.setMessage(msgDialog)
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.textCallogDetailDeleteYes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Process1 runs delList, and CompletedBKG then refreshes the grid.
								currentOp = RunInBackground.OperationType.Process1;
								bkgProcess.Execute(R.string.textDeletingList,
										NewListsAct.this);
							}
						})
				.setNegativeButton(
						getString(R.string.textCallogDetailDeleteNo),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void delList() {
		// Contacts are removed before the list row that owns them. The list is then taken out of
		// lstLists, and mustSync makes onPause save the order that remains.
		new ContactListDB(this).deleteContacts(listToDelete.getId());
		new ListsDB(this).deleteList(listToDelete.getId());
		lstLists.remove(listToDelete);
		ABlackListApplication.getInstance().GetPreference().setMustSync(true);
		if (listToDelete.getListType() == 1) {
			hasDeletedBlacklist = true;
		}
	}

	private void SetSync() {
		// CompletedBKG has no case for Process2, so saving has no UI follow-up.
		currentOp = RunInBackground.OperationType.Process2;
		bkgProcess.Execute(this);
	}

	/**
	 * Saves the whole of lstLists, order and enabled flags included, only when mustSync is set.
	 */
	public void SetSyncInBkg() {
		if (getApp().GetPreference().mustSync()) {
			ListsDB lDB = new ListsDB(this);
			lDB.saveLists(lstLists);
			if (hasDeletedBlacklist) {
				Interception.getInstance().CleanDivertToVoiceMailInBackground();
			}
		}
	}

	@Override
	public Object ExecuteBKG() {
		// The parent handles the Sync operation that onStop starts; this class adds its three own
		// cases.
		super.ExecuteBKG();
		switch (currentOp) {
		case LoadList:
			LoadList();
			break;
		case Process1:
			delList();
			break;
		case Process2:
			SetSyncInBkg();
			break;
		}
		return null;
	}

	@Override
	public Object CompletedBKG(Object result) {
		super.CompletedBKG(result);
		switch (currentOp) {
		case LoadList:
			SetList();
			break;
		case Process1:
			resfreshLists();
			break;
		}
		return null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chkSelect:
			// The checkbox's tag is its Lists object. The change stays in memory and is saved at
			// the next pause.
			CheckBox chkEnabled = (CheckBox) buttonView;
			Lists list = (Lists) chkEnabled.getTag();
			list.setEnabled(isChecked);
			getApp().GetPreference().setMustSync(true);
			break;
		}
	}

	@Override
	public void ToUp(View dSrc, View dTarget) {
		moveViews(dSrc, dTarget, true);
	}

	@Override
	public void ToDown(View dSrc, View dTarget) {
		moveViews(dSrc, dTarget, false);
	}

	/**
	 * Example: lstLists is [A,B,C,D] and D is dropped below B. D is removed, leaving [A,B,C]; B's
	 * index is 1, and D is inserted at 2, giving [A,B,D,C]. ToUp would insert at 1, giving
	 * [A,D,B,C]. The target index is taken after the removal so it stays correct. A drop on the
	 * same list changes nothing.
	 */
	private void moveViews(View dSrc, View dTarget, boolean isToUp) {
		if (dSrc instanceof ListCell && dTarget instanceof ListCell) {
			ListCell lcSrc = (ListCell) dSrc;
			ListCell lcTgt = (ListCell) dTarget;
			Lists srcList = lcSrc.getList();
			Lists tgtList = lcTgt.getList();
			if (srcList.getId() != tgtList.getId()) {
				lstLists.remove(srcList);
				int idxTgt = lstLists.indexOf(tgtList);
				lstLists.add(idxTgt + (isToUp ? 0 : 1), srcList);
				getApp().GetPreference().setMustSync(true);
				resfreshLists();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A drag starts only in touch mode and only when long-click dragging is enabled.
		return mLongClickStartsDrag && v.isInTouchMode() ? startDrag(v) : false;
	}

	public boolean startDrag(View v) {
		boolean started = false;

		if (!(v.getTag() instanceof ListCell)) {
			started = false;
		} else {
			// The tag is used both as the dragged view and as the DragSource, so a ListCell tag
			// must implement DragSource.
			DragSource dragSource = (DragSource) v.getTag();
			mDragController
					.startDrag((View) v.getTag(), dragSource, dragSource,
							DragController.DRAG_ACTION_MOVE);
			started = true;
		}
		return started;

	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean consumed = false;
		if (mLongClickStartsDrag) {
		} else {
			int action = ev.getAction();
			// With long-click dragging off, the drag starts on the first touch, and the event
			// counts as consumed only if a drag started.
			if (action == MotionEvent.ACTION_DOWN) {
				consumed = startDrag(v);
			}
		}
		return consumed;
	}

	/**
	 * Callback used by the list dialogs. An id of 0 marks a list not yet stored, which CreateList
	 * inserts; an existing list was already edited in place and only needs a refresh.
	 */
	@Override
	public Object save(Object sender) {
		getApp().GetPreference().setMustSync(true);
		Lists lst = (Lists) sender;
		if (lst.getId() == 0) {
			CreateList(lst);
		}
		resfreshLists();
		return null;
	}

	private void resfreshLists() {
		if (mListsAdapter != null) {
			mListsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public Object delete(Object sender) {
		// Only ListCell senders are handled, and the user must confirm before anything is removed.
		if (sender instanceof ListCell) {
			ListCell lc = (ListCell) sender;
			Lists list = lc.getList();
			ConfirmationDeleteListDialog(list);
		}
		return null;
	}
}
