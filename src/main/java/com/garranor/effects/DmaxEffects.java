/*
 * Turns a bitmap into a recoloured copy, one pixel at a time. pixels copies the source into a
 * row-major int array, an effect rewrites each packed ARGB int, and create writes the array into a
 * fresh bitmap of the source's width and height. Channels are taken out by shift and mask. argb
 * packs them again, rounding and clamping each colour to 0..255 while passing alpha through
 * unchanged.
 */
package com.garranor.effects;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * Pixel effects for ApplyBitmapEffects. Each one reads the source's pixels and returns a new
 * ARGB_8888 bitmap of the same size; the source is left untouched (it is the editor's kept
 * original). Alpha is kept.
 */
public class DmaxEffects {

	/**
	 * Tint: each pixel becomes its grey (0.3 R + 0.59 G + 0.11 B) plus depth * red, depth *
	 * green and depth * blue on the three channels, capped at 255. (5, 10, 0, 0) gives a red
	 * tone.
	 */
	public static Bitmap addEffect(Bitmap src, int depth, double red, double green, double blue) {
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			// Red sits in bits 16..23, green in 8..15 and blue in 0..7. A white pixel gives grey
			// 0.3*255 + 0.59*255 + 0.11*255 = 255.
			double grey = 0.3 * ((p >> 16) & 0xff) + 0.59 * ((p >> 8) & 0xff) + 0.11 * (p & 0xff);
			// The unsigned shift keeps an opaque alpha at 255 instead of going negative. With
			// depth 5 and red 10, a grey of 100 gives red 150, and green and blue stay at 100.
			px[i] = argb(p >>> 24, grey + depth * red, grey + depth * green, grey + depth * blue);
		}
		return create(src, px);
	}

	/** Each colour channel becomes 255 minus its value. */
	public static Bitmap doInvert(Bitmap src) {
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			// XOR with 0x00ffffff flips only the 24 colour bits, so the alpha byte is kept; for
			// each channel this equals 255 - c, so 0x40 becomes 0xbf.
			px[i] = px[i] ^ 0x00ffffff;
		}
		return create(src, px);
	}

	/** Noise: about one pixel in ten becomes a random light-grey fleck. */
	public static Bitmap applyFleaEffect(Bitmap src) {
		int[] px = pixels(src);
		Random random = new Random();
		for (int i = 0; i < px.length; i++) {
			// Each pixel is drawn independently with chance 1 in 10, so the number of flecks
			// varies from run to run.
			if (random.nextInt(10) == 0) {
				// nextInt(96) yields 0..95, so v lies in 160..255 and stays within range without
				// clamping.
				int v = 160 + random.nextInt(96);
				px[i] = argb(px[i] >>> 24, v, v, v);
			}
		}
		return create(src, px);
	}

	/** Sepia by the usual colour matrix (R' = .393 R + .769 G + .189 B, and so on). */
	public static Bitmap toSephia(Bitmap src) {
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			// The sums can pass 255, and argb caps them: white gives about 345 for red, 307 for
			// green and 239 for blue.
			px[i] = argb(p >>> 24, 0.393 * r + 0.769 * g + 0.189 * b,
					0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b);
		}
		return create(src, px);
	}

	/**
	 * Contrast around mid-grey: each channel c becomes ((c / 255 - 0.5) * f + 0.5) * 255 with
	 * f = ((100 + value) / 100)^2, capped to 0..255. 60 gives f = 2.56.
	 */
	public static Bitmap createContrast(Bitmap src, double value) {
		// A value of -100 gives f = 0, so every channel becomes 127.5, rounded to 128. Because of
		// the square, -200 gives f = 1 again.
		double f = Math.pow((100 + value) / 100, 2);
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			px[i] = argb(p >>> 24, contrast((p >> 16) & 0xff, f), contrast((p >> 8) & 0xff, f),
					contrast(p & 0xff, f));
		}
		return create(src, px);
	}

	private static double contrast(int c, double f) {
		// With f = 2.56, c = 200 gives ((0.784 - 0.5) * 2.56 + 0.5) * 255 ≈ 313, which clamp caps
		// at 255.
		return ((c / 255.0 - 0.5) * f + 0.5) * 255.0;
	}

	private static int[] pixels(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		// Offset 0 and stride w put row y at indices y*w .. y*w + w - 1, the same layout create
		// writes back.
		src.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	private static Bitmap create(Bitmap src, int[] px) {
		int w = src.getWidth(), h = src.getHeight();
		// Always ARGB_8888, whatever config the source has.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	private static int argb(int a, double r, double g, double b) {
		return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	private static int clamp(double v) {
		// Math.round rounds halves up, so 127.5 becomes 128 before the range check.
		int i = (int) Math.round(v);
		return i < 0 ? 0 : (i > 255 ? 255 : i);
	}
}
