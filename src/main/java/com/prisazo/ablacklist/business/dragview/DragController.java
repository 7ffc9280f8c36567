package com.prisazo.ablacklist.business.dragview;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.prisazo.ablacklist.collections.IDialogOperation;

/**
 * Runs a drag: the DragLayer hands it its touch events, it moves the DragView and tells the
 * drop targets what happens over them. A drop on another cell relocates the source through the
 * context's RelocateItems; a drop on the delete zone hands the dragged item to the context's
 * IDialogOperation.delete. The context must implement both.
 */
public class DragController {

	/** The dragged item leaves its place for the one it is dropped on. */
	public static final int DRAG_ACTION_MOVE = 0;

	private Context mContext;
	private DragLayer mDragLayer;

	private boolean mDragging = false;
	// Where the last ACTION_DOWN happened, in DragLayer coordinates. A drag starts from it.
	private int mMotionDownX;
	private int mMotionDownY;

	private View mOriginator;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	// The finger's position inside the dragged view.
	private int mTouchOffsetX;
	private int mTouchOffsetY;
	// The dragged view's top-left corner when the drag started, kept on a locked axis.
	private int mOriginLeft;
	private int mOriginTop;

	private DropTarget mLastDropTarget;
	private boolean mOverDeleteZone = false;

	public DragController(Context context) {
		mContext = context;
	}

	/**
	 * The layer that shows the DragView and holds the drop targets.
	 */
	public void setDragListener(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}

	/**
	 * Starts dragging v from the position of the last ACTION_DOWN. The source may refuse through
	 * allowDrag. Only DRAG_ACTION_MOVE exists.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		if (!source.allowDrag()) {
			return;
		}

		Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
		mDragLayer.offsetDescendantRectToMyCoords(v, r);
		mOriginLeft = r.left;
		mOriginTop = r.top;
		mTouchOffsetX = mMotionDownX - r.left;
		mTouchOffsetY = mMotionDownY - r.top;

		mOriginator = v;
		mDragSource = source;
		mDragInfo = dragInfo;
		mDragView = new DragView(mContext, v);
		mDragLayer.showDragView(mDragView, r.left, r.top);
		mDragging = true;
	}

	/**
	 * Records each ACTION_DOWN. While a drag runs the layer takes every event, so the child that
	 * started the drag gets no more of them.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mMotionDownX = (int) ev.getX();
			mMotionDownY = (int) ev.getY();
		}
		if (!mDragging) {
			return false;
		}
		// The event that makes the layer intercept reaches only this method.
		onTouchEvent(ev);
		return true;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDrag((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			moveDrag((int) ev.getX(), (int) ev.getY());
			drop();
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, dropX(), dropY(),
						mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			}
			mDragLayer.setDeleteZoneHover(false);
			endDrag();
			break;
		}
		return true;
	}

	/**
	 * Moves the copy with the finger, except along an axis that the source locks, and tells the
	 * targets under the point that the finger holds on the copy.
	 */
	private void moveDrag(int x, int y) {
		mDragView.move(mDragSource.lockX() ? mOriginLeft : x - mTouchOffsetX,
				mDragSource.lockY() ? mOriginTop : y - mTouchOffsetY);

		int px = dropX();
		int py = dropY();
		boolean overDeleteZone = mDragLayer.isOverDeleteZone(px, py);
		DropTarget target = overDeleteZone ? null : mDragLayer.findDropTarget(px, py);
		if (target != mLastDropTarget) {
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, px, py, mTouchOffsetX,
						mTouchOffsetY, mDragView, mDragInfo);
			}
			if (target != null) {
				target.onDragEnter(mDragSource, px, py, mTouchOffsetX,
						mTouchOffsetY, mDragView, mDragInfo);
			}
		} else if (target != null) {
			target.onDragOver(mDragSource, px, py, mTouchOffsetX, mTouchOffsetY,
					mDragView, mDragInfo);
		}
		mLastDropTarget = target;
		if (overDeleteZone != mOverDeleteZone) {
			mDragLayer.setDeleteZoneHover(overDeleteZone);
		}
		mOverDeleteZone = overDeleteZone;
	}

	/**
	 * On the delete zone the item goes to the context's delete. On a cell that accepts it, the
	 * source takes the target's place: upwards when the target stands before it, downwards
	 * otherwise.
	 */
	private void drop() {
		if (mOverDeleteZone) {
			mDragLayer.setDeleteZoneHover(false);
			((IDialogOperation) mContext).delete(mDragInfo);
			mDragSource.onDropCompleted(mDragLayer.getDeleteZone(), true);
			return;
		}
		DropTarget target = mLastDropTarget;
		if (target == null) {
			mDragSource.onDropCompleted(null, false);
			return;
		}
		View vTarget = (View) target;
		if (target.acceptDrop(mDragSource, dropX(), dropY(), mTouchOffsetX,
				mTouchOffsetY, mDragView, mDragInfo)) {
			target.onDrop(mDragSource, dropX(), dropY(), mTouchOffsetX,
					mTouchOffsetY, mDragView, mDragInfo);
			RelocateItems relocate = (RelocateItems) mContext;
			if (mDragLayer.getPositionForView(vTarget) < mDragLayer
					.getPositionForView(mOriginator)) {
				relocate.ToUp(mOriginator, vTarget);
			} else {
				relocate.ToDown(mOriginator, vTarget);
			}
			mDragSource.onDropCompleted(vTarget, true);
		} else {
			target.onDragExit(mDragSource, dropX(), dropY(), mTouchOffsetX,
					mTouchOffsetY, mDragView, mDragInfo);
			mDragSource.onDropCompleted(vTarget, false);
		}
	}

	private void endDrag() {
		mDragging = false;
		mDragLayer.removeDragView(mDragView);
		mDragView = null;
		mOriginator = null;
		mDragSource = null;
		mDragInfo = null;
		mLastDropTarget = null;
		mOverDeleteZone = false;
	}

	// The point that the finger holds on the copy, in DragLayer coordinates.
	private int dropX() {
		return (int) mDragView.getX() + mTouchOffsetX;
	}

	private int dropY() {
		return (int) mDragView.getY() + mTouchOffsetY;
	}
}
