package com.utils;

import android.content.Context;

/**
 * Drawable ids looked up by name, for galleries whose pictures are numbered drawables.
 */
public class DrawableList {

	/**
	 * Returns the ids of count drawables named prefix + number, in number order. With
	 * zeroBased the numbers run 0..count-1, so each name carries its gallery position (the effect
	 * thumbnails "s0".."s21": s0 is effect 0, "Original"); otherwise they run 1..count ("png1",
	 * "ef1"). A name with no drawable gives 0.
	 */
	public static int[] getImgListFromDrawble(Context context, int count, String prefix,
			boolean zeroBased) {
		int[] ids = new int[count];
		int first = zeroBased ? 0 : 1;
		for (int i = 0; i < count; i++) {
			ids[i] = context.getResources().getIdentifier(prefix + (first + i), "drawable",
					context.getPackageName());
		}
		return ids;
	}
}
