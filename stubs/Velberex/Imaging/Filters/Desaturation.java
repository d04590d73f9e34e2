// Stand-in for the Velberex imaging library's Desaturation filter (third-party library, not available).
package Velberex.Imaging.Filters;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Moves each pixel towards its grey lightness, (max + min) / 2 of its channels. The value given
 * is the share of colour kept: 0 leaves a grey image (as FakeHDR's default asks, "remove color"),
 * 1 leaves the image unchanged.
 */
public class Desaturation implements IBaseInPlace {

	private double value;

	public Desaturation(double value) {
		this.value = value;
	}

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int[] data = fastBitmap.getData();
		for (int i = 0; i < data.length; i++) {
			int p = data[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			double grey = (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2.0;
			r = (int) Math.round(grey + value * (r - grey));
			g = (int) Math.round(grey + value * (g - grey));
			b = (int) Math.round(grey + value * (b - grey));
			data[i] = (p & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
