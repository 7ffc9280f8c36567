/*
 * Adapts a list of Lists objects for a list view, building a new ListCell for each position
 * without reusing convertView. replaceList swaps two entries found by equals and notifies the view
 * so the new order shows.
 */
package com.prisazo.ablacklist.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prisazo.ablacklist.business.ListCell;
import com.prisazo.ablacklist.collections.Lists;

import java.util.List;

public class ListsAdapter extends BaseAdapter {

	private List<Lists> mLists;
	private Activity mAct;
	
	public ListsAdapter(Activity act, List<Lists> lists) {
		super();
		mAct = act;
		mLists = lists;
	}
	
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so they change when replaceList swaps entries.
		return position;
	}

	public boolean replaceList(Lists listSrc, Lists listTgt) {
		// indexOf uses equals and takes the first match; if either entry is absent, nothing
		// changes and false is returned.
		int iSrc = mLists.indexOf(listSrc);
		int iTgt = mLists.indexOf(listTgt);

		boolean isMoved = false;
		if (iSrc != -1 && iTgt != -1) {
			Lists srcList = mLists.get(iSrc);
			mLists.set(iSrc, mLists.get(iTgt));
			mLists.set(iTgt, srcList);
			isMoved = true;
			
			this.notifyDataSetChanged();
		}
		return isMoved;
	}
	
	/**
	 * Renvoi la vue à afficher
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Lists cList = mLists.get(position);
		return new ListCell(mAct, cList);
	}

}
