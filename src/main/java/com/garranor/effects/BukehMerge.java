/*
 * Returns a new bitmap with bmp1's size and config: bmp1 is drawn first, then bmp2, stretched to
 * that size, is painted over it at alpha 100 out of 255.
 */
package com.garranor.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BukehMerge {

	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Bitmap bitmap = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), true);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		Paint paint = new Paint();
		paint.setAlpha(100);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bmOverlay;
	}

}
