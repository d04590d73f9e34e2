// Stand-in for the Velberex imaging library's FastGaussianBlur (third-party library, not available).
package Velberex.Imaging.Filters;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Approximates a Gaussian blur of the given sigma by three box blurs in a row, each done as a
 * horizontal then a vertical running-sum pass (cost independent of sigma). Box widths follow the
 * usual rule for n = 3 boxes whose combined variance equals sigma squared. Edges repeat the
 * border pixel. All four channels are blurred.
 */
public class FastGaussianBlur implements IBaseInPlace {

	private int sigma;

	public FastGaussianBlur(int sigma) {
		this.sigma = sigma;
	}

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int w = fastBitmap.getWidth(), h = fastBitmap.getHeight();
		int[] data = fastBitmap.getData();
		int[] radii = boxRadii(sigma, 3);
		int[][] ch = new int[4][w * h];
		for (int i = 0; i < data.length; i++) {
			for (int c = 0; c < 4; c++) {
				ch[c][i] = (data[i] >>> (8 * c)) & 0xff;
			}
		}
		int[] tmp = new int[w * h];
		for (int c = 0; c < 4; c++) {
			for (int r : radii) {
				if (r < 1)
					continue;
				boxPass(ch[c], tmp, w, h, r, true);
				boxPass(tmp, ch[c], w, h, r, false);
			}
		}
		for (int i = 0; i < data.length; i++) {
			data[i] = (ch[3][i] << 24) | (ch[2][i] << 16) | (ch[1][i] << 8) | ch[0][i];
		}
	}

	/** Radii of n boxes whose stacked variance is about sigma^2. */
	private static int[] boxRadii(double sigma, int n) {
		double ideal = Math.sqrt(12 * sigma * sigma / n + 1);
		int lower = (int) Math.floor(ideal);
		if (lower % 2 == 0)
			lower--;
		int upper = lower + 2;
		double m = (12 * sigma * sigma - n * lower * lower - 4 * n * lower - 3 * n)
				/ (-4.0 * lower - 4);
		long mRound = Math.round(m);
		int[] radii = new int[n];
		for (int i = 0; i < n; i++) {
			radii[i] = ((i < mRound ? lower : upper) - 1) / 2;
		}
		return radii;
	}

	/** One box mean of radius r along rows (horizontal) or columns, src into dst. */
	private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int span = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int first = src[start], last = src[start + (len - 1) * step];
			long sum = (long) (r + 1) * first;
			for (int k = 0; k < r; k++) {
				sum += src[start + Math.min(k, len - 1) * step];
			}
			for (int k = 0; k < len; k++) {
				int in = k + r, out = k - r - 1;
				sum += in < len ? src[start + in * step] : last;
				sum -= out >= 0 ? src[start + out * step] : first;
				dst[start + k * step] = (int) ((sum + span / 2) / span);
			}
		}
	}
}
