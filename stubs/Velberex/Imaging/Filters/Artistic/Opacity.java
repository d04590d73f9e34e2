// Stand-in for the Velberex imaging library's Opacity filter (third-party library, not available).
package Velberex.Imaging.Filters.Artistic;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Lays an overlay of the same size over the image given to applyInPlace at the set opacity
 * (0..1): each channel becomes image * (1 - p) + overlay * p. Alpha of the image is kept.
 */
public class Opacity implements IBaseInPlace {

	private FastBitmap overlay;
	private double percentage = 0.5;

	public Opacity(FastBitmap overlay) {
		this.overlay = overlay;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int[] data = fastBitmap.getData();
		int[] top = overlay.getData();
		for (int i = 0; i < data.length; i++) {
			int p = data[i], q = top[i];
			int out = p & 0xff000000;
			for (int shift = 0; shift <= 16; shift += 8) {
				double v = ((p >> shift) & 0xff) * (1 - percentage) + ((q >> shift) & 0xff) * percentage;
				out |= ((int) Math.round(v)) << shift;
			}
			data[i] = out;
		}
	}
}
