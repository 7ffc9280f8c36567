package com.prisazo.ablacklist.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.collections.IDialogOperation;
import com.prisazo.ablacklist.collections.Lists;

public class ConfigListDialog extends Dialog implements android.view.View.OnClickListener {

	private Activity act;
	private EditText edtListsName;
	private TextView tvListType;
	private CheckBox chkSelectCall;
	private CheckBox chkSelectMsg;
	private Button btnOk;

	private Lists list;
	private IDialogOperation idlgOperation;

	/**
	 * The activity must implement IDialogOperation. The list is changed in place only on OK and
	 * then saved through the activity; cancelling leaves it as it was.
	 */
	public ConfigListDialog(Activity act, Lists list) {
		super(act);
		this.act = act;
		this.list = list;

		idlgOperation = (IDialogOperation) act;

		Init();
	}

	private void Init() {

		setCancelable(true);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.config_list_dialog);

		edtListsName = (EditText) this.findViewById(R.id.edtListsName);
		tvListType = (TextView) this.findViewById(R.id.tvListType);
		chkSelectCall = (CheckBox) this.findViewById(R.id.chkSelectCall);
		chkSelectMsg = (CheckBox) this.findViewById(R.id.chkSelectMsg);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		// Type 1 is a blacklist. Any other value is shown as a whitelist, as in ListCell.
		tvListType.setText(list.getListType() == 1 ? R.string.textBlacklist
				: R.string.textWhitelist);
		edtListsName.setText(list.getName());
		chkSelectCall.setChecked(list.isCallEnabled());
		chkSelectMsg.setChecked(list.isMsgEnabled());
	}

	@Override
	public void show() {
		super.show();
		// Full width, height fitted to the content, as the other list dialogs.
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		this.getWindow().setAttributes(lp);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			String name = edtListsName.getText().toString();
			// A list needs a name; the dialog stays open until it has one.
			if ("".equals(name)) {
				Dialogs.AlertDialog(R.string.txtDialogAConfigNoName, act);
				break;
			}
			list.setName(name);
			list.setCallEnabled(chkSelectCall.isChecked());
			list.setMsgEnabled(chkSelectMsg.isChecked());
			idlgOperation.save(list);
			this.dismiss();
			break;
		}
	}
}
