// Stand-in for the Velberex imaging library's concurrent Emboss filter (third-party library, not
// available).
package Velberex.Imaging.Concurrent.Filters;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Relief effect: each colour channel is convolved with the 3 x 3 kernel
 * <pre>
 * -2 -1  0
 * -1  1  1
 *  0  1  2
 * </pre>
 * (its weights add up to 1, so flat areas keep their colour), capped to 0..255. Border pixels
 * repeat their nearest neighbour inside the image; alpha is kept. Bands of rows are computed on
 * one thread per processor, from a copy of the source: the concurrent variant.
 */
public class Emboss implements IBaseInPlace {

	private static final int[] KERNEL = { -2, -1, 0, -1, 1, 1, 0, 1, 2 };

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		final int w = fastBitmap.getWidth(), h = fastBitmap.getHeight();
		final int[] data = fastBitmap.getData();
		final int[] src = data.clone();
		int threads = Math.max(1, Math.min(h, Runtime.getRuntime().availableProcessors()));
		Thread[] workers = new Thread[threads];
		for (int t = 0; t < threads; t++) {
			final int from = h * t / threads, to = h * (t + 1) / threads;
			workers[t] = new Thread(new Runnable() {

				@Override
				public void run() {
					for (int y = from; y < to; y++) {
						embossRow(src, data, w, h, y);
					}
				}
			});
			workers[t].start();
		}
		for (Thread worker : workers) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void embossRow(int[] src, int[] data, int w, int h, int y) {
		for (int x = 0; x < w; x++) {
			int r = 0, g = 0, b = 0, k = 0;
			for (int dy = -1; dy <= 1; dy++) {
				int row = Math.min(Math.max(y + dy, 0), h - 1) * w;
				for (int dx = -1; dx <= 1; dx++) {
					int p = src[row + Math.min(Math.max(x + dx, 0), w - 1)];
					int f = KERNEL[k++];
					r += f * ((p >> 16) & 0xff);
					g += f * ((p >> 8) & 0xff);
					b += f * (p & 0xff);
				}
			}
			data[y * w + x] = (src[y * w + x] & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8)
					| clamp(b);
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
