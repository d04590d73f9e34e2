// Stand-in for the Velberex imaging library's Grayscale filter (third-party library, not available).
package Velberex.Imaging.Filters;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Replaces each pixel by its luminance (0.299 R + 0.587 G + 0.114 B) in all three channels;
 * alpha is kept.
 */
public class Grayscale implements IBaseInPlace {

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int[] data = fastBitmap.getData();
		for (int i = 0; i < data.length; i++) {
			int p = data[i];
			int g = (int) Math.round(0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff)
					+ 0.114 * (p & 0xff));
			data[i] = (p & 0xff000000) | (g << 16) | (g << 8) | g;
		}
	}
}
