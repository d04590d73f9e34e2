// Stand-in for the Velberex imaging library's Blend filter (third-party library, not available).
package Velberex.Imaging.Filters.Artistic;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Blends an overlay layer onto the image given to applyInPlace, channel by channel, the image
 * being the base (lower) layer and the overlay the upper one; both must have the same size.
 * Alpha of the base is kept.
 */
public class Blend implements IBaseInPlace {

	/** Blend modes, as in common photo editors. */
	public enum Algorithm {
		/** base < 128 ? 2 * base * top / 255 : 255 - 2 * (255 - base) * (255 - top) / 255 */
		Overlay,
		/** base + 2 * top - 255, capped to 0..255 */
		LinearLight
	}

	private FastBitmap overlay;
	private Algorithm algorithm;

	public Blend(FastBitmap overlay, Algorithm algorithm) {
		this.overlay = overlay;
		this.algorithm = algorithm;
	}

	public void setAlgorithm(Algorithm algorithm) {
		this.algorithm = algorithm;
	}

	public void setOverlay(FastBitmap overlay) {
		this.overlay = overlay;
	}

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int[] data = fastBitmap.getData();
		int[] top = overlay.getData();
		for (int i = 0; i < data.length; i++) {
			int p = data[i], q = top[i];
			int out = p & 0xff000000;
			for (int shift = 0; shift <= 16; shift += 8) {
				out |= blend((p >> shift) & 0xff, (q >> shift) & 0xff) << shift;
			}
			data[i] = out;
		}
	}

	private int blend(int base, int top) {
		int v;
		if (algorithm == Algorithm.Overlay) {
			v = base < 128 ? 2 * base * top / 255 : 255 - 2 * (255 - base) * (255 - top) / 255;
		} else {
			v = base + 2 * top - 255;
		}
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
