/*
 * Asks for a name for a Lists object and then saves the list. It shows a blacklist or whitelist
 * header based on the list's type, and fills the field with the list's current name or a numbered
 * default. Pressing OK calls dismiss, which bumps the stored list counter, sets the name and
 * passes the list to the context's IDialogOperation.save. Cancelling also names and saves the
 * list, through onCancel.
 */
package com.prisazo.ablacklist.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.collections.IDialogOperation;
import com.prisazo.ablacklist.collections.Lists;
import com.prisazo.ablacklist.ui.ABlackListApplication;

public class ListNameDialog extends Dialog implements android.view.View.OnClickListener, DialogInterface.OnCancelListener {
    
    private EditText edtListsName;
    private Button btnOk;
    
    private Context ctx;
    private LinearLayout lnBlacklist;
	private LinearLayout lnWhitelist;
	
	private Lists list;
	private IDialogOperation idlgOperation;
	
    public ListNameDialog(Context context, Lists list) {
        super(context);
        ctx = context;
        this.list = list; 
        
        // The constructing Context must implement IDialogOperation; otherwise this cast throws
        // ClassCastException before the dialog is built.
        idlgOperation = (IDialogOperation)context;
        
        Init();
    }
    
    private void Init() {
    	
        setCancelable(true);
        
        // Must come before setContentView, since Android rejects feature requests once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.list_name_dialog);
        setTitle(R.string.textListNameTitle);
        
        this.setOnCancelListener(this);
        
        lnBlacklist = (LinearLayout) this.findViewById(R.id.lnBlacklist);
        lnWhitelist = (LinearLayout) this.findViewById(R.id.lnWhitelist);
        
        edtListsName = (EditText) this.findViewById(R.id.edtListsName);
        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);  
        
        // Only type 1 shows the blacklist header; any other value, such as 2 from NewListDialog,
        // shows the whitelist header.
        if(list.getListType() == 1)
        {
        	lnBlacklist.setVisibility(View.VISIBLE);
        	lnWhitelist.setVisibility(View.GONE);
        }
        else
        {
        	lnBlacklist.setVisibility(View.GONE);
        	lnWhitelist.setVisibility(View.VISIBLE);
        }
        
        if(list.getName() != null)
        {
        	edtListsName.setText(list.getName());
        }
        else
        {
        	// An unnamed list gets the default text followed by the current listNumber, if the
        	// field is still empty at this point; with listNumber 3 the field shows that text plus
        	// "3".
        	edtListsName.setText(getListName());
        }
        
        // Selecting the whole suggestion lets the first keystroke replace it.
        edtListsName.selectAll();
    }

	@Override
	public void show() {
		super.show();
    	// Applied after super.show, so the window exists; the dialog becomes as wide as its parent
    	// and as tall as its content.
    	LayoutParams lp = new LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		
		this.getWindow().setAttributes(lp);
	}

	// Returns the typed name, or a numbered default name when the field is empty. The field is
	// kept, so that onCancel, which runs after dismiss, names the list as dismiss did.
	private String getListName()
	{
		String txt = edtListsName.getText().toString();
		
		if("".equals(txt))
		{
			txt = ctx.getText(R.string.textListNameDefault).toString() + ABlackListApplication.getInstance().GetPreference().listNumber();
		}
    	
		return txt;
	}
	
	@Override
	public void dismiss() {
		// The counter is raised before getListName runs. If the user cleared the field, the
		// default then uses the new number: a stored 3 becomes 4, and the name ends in "4".
		int cur = ABlackListApplication.getInstance().GetPreference().listNumber();
		ABlackListApplication.getInstance().GetPreference().setlistNumber(++cur);
    	list.setName(getListName());		

    	// Saves before the window closes.
    	idlgOperation.save(list);
    	super.dismiss();
    }

	public void onClick(View v) {
		switch (v.getId()) {  
        case R.id.btnOk:  
        	// OK goes through dismiss, so the counter update and the save happen here.
        	this.dismiss();
            break;
		}
	}

	public void onCancel(DialogInterface dialog) {
		
		// Names and saves the list the same way dismiss does, without touching the counter.
		list.setName(getListName());
		idlgOperation.save(list);
	}           
}
