// Stand-in for the Velberex imaging library's BradleyLocalThreshold (third-party library, not available).
package Velberex.Imaging.Filters;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Bradley's adaptive threshold: a pixel turns black when its brightness is more than 15% below
 * the mean of the 41 x 41 window around it, white otherwise. Brightness is the luminance, so a
 * colour image works as well as a grey one. Window sums come from an integral image. Alpha is
 * kept.
 */
public class BradleyLocalThreshold implements IBaseInPlace {

	private int windowSize = 41;
	private double pixelBrightnessDifferenceLimit = 0.15;

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int w = fastBitmap.getWidth(), h = fastBitmap.getHeight();
		int[] data = fastBitmap.getData();
		int[] lum = new int[w * h];
		// integral[(y + 1) * (w + 1) + (x + 1)] = sum of lum over [0..x] x [0..y]
		long[] integral = new long[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			long rowSum = 0;
			for (int x = 0; x < w; x++) {
				int p = data[y * w + x];
				int l = (int) Math.round(0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff)
						+ 0.114 * (p & 0xff));
				lum[y * w + x] = l;
				rowSum += l;
				integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + rowSum;
			}
		}
		int half = windowSize / 2;
		for (int y = 0; y < h; y++) {
			int y1 = Math.max(y - half, 0), y2 = Math.min(y + half, h - 1);
			for (int x = 0; x < w; x++) {
				int x1 = Math.max(x - half, 0), x2 = Math.min(x + half, w - 1);
				long sum = integral[(y2 + 1) * (w + 1) + x2 + 1] - integral[y1 * (w + 1) + x2 + 1]
						- integral[(y2 + 1) * (w + 1) + x1] + integral[y1 * (w + 1) + x1];
				double mean = (double) sum / ((x2 - x1 + 1) * (y2 - y1 + 1));
				int v = lum[y * w + x] < mean * (1.0 - pixelBrightnessDifferenceLimit) ? 0 : 255;
				data[y * w + x] = (data[y * w + x] & 0xff000000) | (v << 16) | (v << 8) | v;
			}
		}
	}
}
