package com.prisazo.ablacklist.business.dragview;

import android.graphics.Rect;

/**
 * Interface defined for objects that can receive a dragged view. The coordinates are those of
 * the DragLayer; xOffset and yOffset are where the finger holds the dragged view.
 */
public interface DropTarget {

	/**
	 * Handle an object being dropped on the DropTarget.
	 */
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * The drag entered the bounds of this target.
	 */
	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * The drag moved while it stays within the bounds of this target.
	 */
	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * The drag left the bounds of this target without a drop on it.
	 */
	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Whether a drop can occur at, or near, the requested location.
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Estimate the surface area where the object would land if dropped at the given location.
	 */
	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo, Rect recycle);
}
