/*
 * First step of creating a list: a dialog with a blacklist row and a whitelist row. Tapping a row
 * closes this dialog, sets the list type to 1 or 2, and opens a ListNameDialog on the same Lists
 * object, which then names and saves it.
 */
package com.prisazo.ablacklist.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.collections.Lists;

public class NewListDialog extends Dialog implements android.view.View.OnClickListener, DialogInterface.OnCancelListener {
    
	private Context ctx;
    private LinearLayout lnBlacklist;
	private LinearLayout lnWhitelist;
	
	private Lists list;
	private ListNameDialog lnameDialog; 
	
    public NewListDialog(Context context, Lists list) {
        super(context);
        ctx = context;
        this.list = list; 
        Init();
    }
    
    private void Init() {
    	
        setCancelable(true);
        
        // Must run before setContentView, or Android rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.new_list_dialog);
        setTitle(R.string.textCreateNewListTypeTitle);
        
        
        lnBlacklist = (LinearLayout) this.findViewById(R.id.lnBlacklist);
        // Both rows use this dialog as their click listener, so onClick tells them apart by view
        // id.
        lnBlacklist.setOnClickListener(this);  
        
        lnWhitelist = (LinearLayout) this.findViewById(R.id.lnWhitelist);
        lnWhitelist.setOnClickListener(this);  
    }

	@Override
	public void show() {
		super.show();
    	LayoutParams lp = new LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		
		this.getWindow().setAttributes(lp);
	}

	public void onClick(View v) {
		switch (v.getId()) {  
        case R.id.lnBlacklist: 
        	// This dialog closes first; the naming dialog then takes its place.
        	this.dismiss();
        	list.setListType(1);
        	// ctx is passed on, and ListNameDialog casts it to IDialogOperation, so the context
        	// given here must implement that interface.
        	lnameDialog = new ListNameDialog(ctx, list);
            break;
		case R.id.lnWhitelist:
			this.dismiss();
	       	list.setListType(2);
	       	lnameDialog = new ListNameDialog(ctx, list);
	        break;
		}
		// Both handled cases assign lnameDialog before this shared show call.
		lnameDialog.show();
	}

	public void onCancel(DialogInterface dialog) {
		
	}           
}
