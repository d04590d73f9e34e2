// Stand-in for the Velberex imaging library's Invert filter (third-party library, not available).
package Velberex.Imaging.Filters;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Each colour channel becomes 255 minus its value; alpha is kept.
 */
public class Invert implements IBaseInPlace {

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int[] data = fastBitmap.getData();
		for (int i = 0; i < data.length; i++) {
			data[i] = data[i] ^ 0x00ffffff;
		}
	}
}
