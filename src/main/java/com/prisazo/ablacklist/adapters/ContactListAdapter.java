/*
 * Lists contacts from a cursor in the contact_list_row layout, indexed alphabetically by display
 * name through AlphabetIndexerAdapter. Each row shows a checked or unchecked image depending on
 * whether its contact id is in listId. When showPnlyChecked is true, the cursor holds only the
 * contacts whose ids are in listId; otherwise it holds all contacts.
 */
package com.prisazo.ablacklist.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.contacts.ContactAPI;

import java.util.List;

public class ContactListAdapter extends AlphabetIndexerAdapter {

	private static final String indexColumn = Contacts.DISPLAY_NAME;
	private static final String[] FROM = { indexColumn };
	private static final int[] TO = { R.id.textContactName };
	private List<Long> listId;
	
	public ContactListAdapter(Activity act, List<Long> listId, boolean showPnlyChecked) {
		super(act, R.layout.contact_list_row, showPnlyChecked ? ContactAPI.getAPI(act).getContactsByIdList(listId)
				: ContactAPI.getAPI(act).getAllContacts(), FROM, TO, indexColumn);
		// Hands the cursor to the activity so its lifecycle follows the activity's.
		act.startManagingCursor(this.getCursor());
		this.listId = listId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		// Takes the id from the cursor's current row, expected to be this position once
		// super.getView has run.
		Cursor c = this.getCursor();
		Long idContact = c.getLong(c.getColumnIndex(Contacts._ID));
		
		ImageView imgCheckContact = (ImageView)v.findViewById(R.id.imgCheckContact);
		// A null listId leaves every row unchecked.
		if (listId != null && listId.contains(idContact)) {
			imgCheckContact.setImageResource(R.drawable.checked);
		} else {
			imgCheckContact.setImageResource(R.drawable.unchecked);
		}
		return v;
	}

}
