/*
 * Callbacks for moving a dragged view above or below a target view.
 */
package com.prisazo.ablacklist.business.dragview;

import android.view.View;

public interface RelocateItems {

	void ToUp(View dSrc,View dTarget);
		
	void ToDown(View dSrc,View dTarget);
}
