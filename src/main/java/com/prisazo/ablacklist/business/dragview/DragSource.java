package com.prisazo.ablacklist.business.dragview;

import android.view.View;

/**
 * Interface defined for objects that can be drag sources
 */
public interface DragSource {

	/**
	 * Receives the controller this source reports its drags to.
	 */
	void setDragController(DragController dragController);
	
	/**
	 * This method is called to determine whether the object should allow the drag operation to start
	 * 
	 * @return		
	 * 				- <code>true</code> if the drag can started. <code>false</code> otherwise.
	 */
	boolean allowDrag();
	
	/**
	 * When the view is dropped of this source. This method can tell you what happened 
	 * 
	 * @param target				-	The target to which the item was dropped
	 * @param success				-	Whether the drop was successful or not
	 */
	void onDropCompleted(View target, boolean success);

	/**
	 * Reports, per axis, whether the source asks for movement on that axis to be locked during a
	 * drag.
	 */
	boolean lockX();

	boolean lockY();
}
