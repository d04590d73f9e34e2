// Stand-in for the Velberex imaging library's SobelEdgeDetector (third-party library, not available).
package Velberex.Imaging.Filters;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.IBaseInPlace;

/**
 * Edge strength by the Sobel operator on a grey image (the blue channel is read, as all three
 * are equal there): |Gx| + |Gy|, capped at 255, written as grey. Border pixels repeat their
 * nearest neighbour inside the image. Alpha is kept.
 */
public class SobelEdgeDetector implements IBaseInPlace {

	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		int w = fastBitmap.getWidth(), h = fastBitmap.getHeight();
		int[] data = fastBitmap.getData();
		int[] grey = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			grey[i] = data[i] & 0xff;
		}
		for (int y = 0; y < h; y++) {
			int ym = Math.max(y - 1, 0) * w, y0 = y * w, yp = Math.min(y + 1, h - 1) * w;
			for (int x = 0; x < w; x++) {
				int xm = Math.max(x - 1, 0), xp = Math.min(x + 1, w - 1);
				int gx = (grey[ym + xp] + 2 * grey[y0 + xp] + grey[yp + xp])
						- (grey[ym + xm] + 2 * grey[y0 + xm] + grey[yp + xm]);
				int gy = (grey[yp + xm] + 2 * grey[yp + x] + grey[yp + xp])
						- (grey[ym + xm] + 2 * grey[ym + x] + grey[ym + xp]);
				int v = Math.min(255, Math.abs(gx) + Math.abs(gy));
				data[y0 + x] = (data[y0 + x] & 0xff000000) | (v << 16) | (v << 8) | v;
			}
		}
	}
}
