package com.prisazo.ablacklist.business.dragview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.prisazo.ablacklist.R;

/**
 * The root of the lists screen. While a drag runs it takes the touch events from its children
 * and hands them to the DragController; it draws the DragView above everything else. The drop
 * targets are the cells of its GridView and the view delete_zone_view.
 */
public class DragLayer extends FrameLayout {

	private DragController mDragController;
	private GridView mGridView;
	private ImageView mDeleteZone;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDeleteZone = (ImageView) findViewById(R.id.delete_zone_view);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	/**
	 * The grid whose cells are the drop targets.
	 */
	public void setGridView(GridView gridView) {
		mGridView = gridView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController.onTouchEvent(ev);
	}

	/**
	 * Adds the copy as the last child, so it is drawn over the others, at (left, top).
	 */
	public void showDragView(DragView dragView, int left, int top) {
		addView(dragView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dragView.move(left, top);
	}

	public void removeDragView(DragView dragView) {
		removeView(dragView);
	}

	/**
	 * The grid cell under (x, y), or null.
	 */
	public DropTarget findDropTarget(int x, int y) {
		Rect r = new Rect();
		for (int i = 0; i < mGridView.getChildCount(); i++) {
			View cell = mGridView.getChildAt(i);
			if (contains(cell, r, x, y)) {
				return (DropTarget) cell;
			}
		}
		return null;
	}

	public boolean isOverDeleteZone(int x, int y) {
		return contains(mDeleteZone, new Rect(), x, y);
	}

	/**
	 * The trash can opens while the dragged item is over it.
	 */
	public void setDeleteZoneHover(boolean hover) {
		mDeleteZone.setImageResource(hover ? R.drawable.trashcan_hover
				: R.drawable.trashcan);
	}

	public View getDeleteZone() {
		return mDeleteZone;
	}

	/**
	 * The adapter position of a cell of the grid.
	 */
	public int getPositionForView(View v) {
		return mGridView.getPositionForView(v);
	}

	// Whether (x, y) of this layer falls on the shown view v.
	private boolean contains(View v, Rect r, int x, int y) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		r.set(0, 0, v.getWidth(), v.getHeight());
		offsetDescendantRectToMyCoords(v, r);
		return r.contains(x, y);
	}
}
