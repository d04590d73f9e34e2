/*
 * Copies a view's drawing cache into a new bitmap, making the copy before disabling the cache,
 * which discards the cached bitmap.
 */
package com.utils;

import android.graphics.Bitmap;
import android.view.View;

public class TakeShot 
{
	public static Bitmap takeShotOfView(View finalView)
	{
		finalView.setDrawingCacheEnabled(true);
		finalView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap bm = Bitmap.createBitmap(finalView.getDrawingCache());
		finalView.setDrawingCacheEnabled(false);
		return bm;
	}
}
