// Stand-in for the Velberex imaging library's FastBitmap (third-party library, not available):
// an image the filters change in place, written for the calls this project makes.
package Velberex.Imaging;

import android.graphics.Bitmap;

/**
 * Holds a mutable ARGB_8888 copy of a bitmap and its pixels as packed ARGB ints, row by row.
 * Filters change the pixels; toBitmap writes them back into the copy and returns it. The bitmap
 * given to the constructor is never changed.
 */
public class FastBitmap {

	private Bitmap bitmap;
	private int[] data;
	private int width, height;

	public FastBitmap(Bitmap bitmap) {
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		width = this.bitmap.getWidth();
		height = this.bitmap.getHeight();
		data = new int[width * height];
		this.bitmap.getPixels(data, 0, width, 0, 0, width, height);
	}

	public FastBitmap(FastBitmap fastBitmap) {
		this(fastBitmap.toBitmap());
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The pixels themselves (not a copy), index y * getWidth() + x.
	 */
	public int[] getData() {
		return data;
	}

	public Bitmap toBitmap() {
		bitmap.setPixels(data, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public void recycle() {
		bitmap.recycle();
		data = null;
	}
}
