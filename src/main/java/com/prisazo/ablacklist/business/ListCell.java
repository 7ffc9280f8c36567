/*
 * Builds one row for a Lists entry by inflating block_lists_row, filling in its name and status
 * icons, and styling it as a blacklist or whitelist row. The cell is both drag source and drop
 * target, and it changes its background as a drag enters it, leaves it or is dropped on it. Touch,
 * long-click, click and checked-change events are handed to the host Activity, so that Activity
 * must implement all four listener interfaces or the casts in Init throw ClassCastException. The
 * Lists object travels as a view tag, so handlers can reach it from the clicked view.
 */
package com.prisazo.ablacklist.business;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.business.dragview.DragController;
import com.prisazo.ablacklist.business.dragview.DragSource;
import com.prisazo.ablacklist.business.dragview.DragView;
import com.prisazo.ablacklist.business.dragview.DropTarget;
import com.prisazo.ablacklist.collections.Lists;

public class ListCell extends RelativeLayout implements DragSource, DropTarget {

	public GridView mGrid;
	/**
	 * Stays -1 until a caller assigns it; nothing in this class reads or writes it after that.
	 */
	public int mCellNumber = -1;

	private Activity mAct;

	public ListCell(Activity act, Lists list) {
		super(act);

		Init(act, list);
	}

	public ListCell(Activity act, Lists list, AttributeSet attrs) {
		super(act, attrs);

		Init(act, list);

	}

	public ListCell(Activity act, Lists list, AttributeSet attrs, int defStyle) {
		super(act, attrs, defStyle);

		Init(act, list);
	}

	/**
	 * Empty on purpose; the cell keeps no reference to the controller.
	 */
	@Override
	public void setDragController(DragController dragger) {
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	private void Init(Activity act, Lists list) {
		mAct = act;

		// getList reads this tag back.
		setTag(list);

		LayoutInflater inflater = mAct.getLayoutInflater();

		// The layout is inflated with no parent, so it is added below with explicit MATCH_PARENT
		// width and WRAP_CONTENT height.
		View view = inflater.inflate(R.layout.block_lists_row, null);

		TextView tvListName = (TextView) view.findViewById(R.id.tvListName);
		tvListName.setText(list.getName());

		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ImageView imgDragAndDrop = (ImageView) view
				.findViewById(R.id.imgDragAndDrop);
		// The handle is tagged with the cell itself, so the Activity's touch and long-click
		// handlers can reach the ListCell being dragged.
		imgDragAndDrop.setTag(this);
		imgDragAndDrop.setOnTouchListener((View.OnTouchListener) mAct);
		imgDragAndDrop.setOnLongClickListener((View.OnLongClickListener) mAct);

		TextView tvListExplain = (TextView) view
				.findViewById(R.id.tvListExplain);

		LinearLayout lnBkgList = (LinearLayout) view
				.findViewById(R.id.lnBkgList);
		lnBkgList.setOnClickListener((View.OnClickListener) mAct);
		lnBkgList.setTag(list);

		ImageButton btnConfigList = (ImageButton) view
				.findViewById(R.id.btnConfigList);
		btnConfigList.setOnClickListener((View.OnClickListener) mAct);
		btnConfigList.setTag(list);

		CheckBox chkSelect = (CheckBox) view.findViewById(R.id.chkSelect);
		// The checked state is set before the listener is attached, so building the row does not
		// fire the Activity's handler.
		chkSelect.setChecked(list.isEnabled());
		chkSelect.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) mAct);
		chkSelect.setTag(list);
		
		ImageView imgBloclCall = (ImageView) view.findViewById(R.id.imgBloclCall);
		ImageView imgBloclMsg = (ImageView) view.findViewById(R.id.imgBloclMsg);
		
		// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whichever
		// actions are on.
		imgBloclCall.setVisibility(list.isCallEnabled() ? View.VISIBLE : View.INVISIBLE );
		imgBloclMsg.setVisibility(list.isMsgEnabled() ? View.VISIBLE : View.INVISIBLE );
		
		// List type 1 gets blacklist images, white text and the blacklist background; every other
		// value gets the whitelist style.
		if (list.getListType() == 1) {
			imgDragAndDrop.setImageResource(R.drawable.dragdropupdown_bl);
			imgBloclCall.setImageResource(R.drawable.call_not_allow);
			imgBloclMsg.setImageResource(R.drawable.msg_not_allow);
			
			tvListExplain.setTextColor(Color.WHITE);
			tvListName.setTextColor(Color.WHITE);
			tvListExplain.setText(R.string.textBlacklist);
			lnBkgList.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.list_bl_row_bkg));
		} else {
			imgDragAndDrop.setImageResource(R.drawable.dragdropupdown_wl);
			imgBloclCall.setImageResource(R.drawable.call_allow);
			imgBloclMsg.setImageResource(R.drawable.msg_allow);
			tvListExplain.setTextColor(Color.BLACK);
			tvListName.setTextColor(Color.BLACK);
			tvListExplain.setText(R.string.textWhitelist);
			lnBkgList.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.list_wl_row_bkg));
		}

	}
	
	public Lists getList()
	{
		// Returns null when no tag is set.
		return getTag() != null ? (Lists)getTag() : null;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {

	}

	/**
	 * Handle an object being dropped on the DropTarget.
	 */
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		// A drop returns the cell to the same colour as a drag exit; cell_filled_hover shows only
		// while a drag is over the cell.
		setBackgroundResource(R.color.cell_filled);
	}

	/**
	 * React to the drag entering this drop target.
	 */
	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		setBackgroundResource(R.color.cell_filled_hover);
	}

	/**
	 * React to a drag while it is hovering within this cell's bounds.
	 */
	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	/**
	 * React to a drag becoming outside the bounds of this cell.
	 */
	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		setBackgroundResource(R.color.cell_filled);
	}

	/**
	 * Check if a drop action can occur at, or near, the requested location.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		// Every drop is accepted, whatever the source or position.
		return true;
	}

	/**
	 * Estimate the surface area where this object would land if dropped at the
	 * given location.
	 */
	@Override
	public Rect estimateDropLocation(DragSource source, int x,
			int y, int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		// No drop area is estimated, and the recycle rect is not used.
		return null;
	}

	@Override
	public boolean lockX() {
		// lockX returns true and lockY returns false; the drag controller decides what these flags
		// do.
		return true;
	}

	@Override
	public boolean lockY() {
		return false;
	}

}
