package com.prisazo.ablacklist.business.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * The floating copy of the dragged view. The DragLayer holds it above its other children and
 * moves it with the finger.
 */
public class DragView extends ImageView {

	/**
	 * The copy is a bitmap of the view as it is drawn now, so it keeps the view's size.
	 */
	public DragView(Context context, View v) {
		super(context);

		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		setImageBitmap(bitmap);
		// Half seen through, so the cell under it stays readable.
		setAlpha(0.7f);
	}

	/**
	 * Places the copy's top-left corner at (left, top) in DragLayer coordinates.
	 */
	public void move(int left, int top) {
		setX(left);
		setY(top);
	}
}
