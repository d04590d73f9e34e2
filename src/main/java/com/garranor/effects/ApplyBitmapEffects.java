/*
 * Applies one named image effect to a bitmap and returns the result. The index picks a label from
 * EffectNames.effectName, and a chain of string matches sends that label to DmaxEffects or to
 * Velberex FastBitmap filters. "Original", or a label with no branch, returns the input bitmap
 * itself.
 */
package com.garranor.effects;

import Velberex.Imaging.Concurrent.Filters.Emboss;
import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.Filters.BradleyLocalThreshold;
import Velberex.Imaging.Filters.Grayscale;
import Velberex.Imaging.Filters.SobelEdgeDetector;

import android.app.Activity;
import android.graphics.Bitmap;

public class ApplyBitmapEffects {

	/**
	 * effectIndex must lie within effectName; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Bitmap applyEffect(Activity activity, int effectIndex, final Bitmap bitmap) {
		 Bitmap imageBitmap = bitmap;
		
		
		
			if (!EffectNames.effectName[effectIndex].equals("Original")) {
				if (EffectNames.effectName[effectIndex].equals("Red Boost")) {
					// The three boost branches differ only in which colour argument gets 10.0:
					// red, green or blue.
					imageBitmap = DmaxEffects.addEffect(imageBitmap, 5, 10.0, 0.0, 0.0);
				} else if (EffectNames.effectName[effectIndex].equals("Green Boost")) {
					imageBitmap = DmaxEffects.addEffect(imageBitmap, 5, 0.0, 10.0, 0.0);
				} else if (EffectNames.effectName[effectIndex].equals("Blue Boost")) {
					imageBitmap = DmaxEffects.addEffect(imageBitmap, 5, 0.0, 0.0, 10.0);
				} else if (EffectNames.effectName[effectIndex].equals("Invert")) {
					imageBitmap = DmaxEffects.doInvert(imageBitmap);
				} else if (EffectNames.effectName[effectIndex].equals("Noise")) {
					imageBitmap = DmaxEffects.applyFleaEffect(imageBitmap);
				} else if (EffectNames.effectName[effectIndex].equals("Sepia")) {
					imageBitmap = DmaxEffects.toSephia(imageBitmap);
				}

				else if (EffectNames.effectName[effectIndex].equals("Gray")) {
					// Velberex filters change the FastBitmap in place, and toBitmap produces the
					// returned bitmap.
					FastBitmap fb = new FastBitmap(imageBitmap);
					Grayscale g = new Grayscale();
					g.applyInPlace(fb);
					imageBitmap = fb.toBitmap();
				}

				else if (EffectNames.effectName[effectIndex].equals("Neon")) {
					// Neon runs Grayscale first, then Sobel edge detection on the same FastBitmap,
					// so the edges are found in the gray image.
					FastBitmap fb = new FastBitmap(imageBitmap);
					Grayscale g = new Grayscale();
					g.applyInPlace(fb);

					SobelEdgeDetector sobel = new SobelEdgeDetector();
					sobel.applyInPlace(fb);
					imageBitmap = fb.toBitmap();

				}

				else if (EffectNames.effectName[effectIndex].equals("BW")) {
					// BW applies Bradley local thresholding straight to the input image, with no
					// Grayscale pass before it.
					FastBitmap fb = new FastBitmap(imageBitmap);
					BradleyLocalThreshold bradley = new BradleyLocalThreshold();
					bradley.applyInPlace(fb);

					imageBitmap = fb.toBitmap();

				}

				else if (EffectNames.effectName[effectIndex].equals("Emboss")) {
					FastBitmap fb = new FastBitmap(imageBitmap);
					// This Emboss comes from Velberex's Concurrent filters package, not the plain
					// Filters package used above.
					Emboss emboss = new Emboss();
					emboss.applyInPlace(fb);

					imageBitmap = fb.toBitmap();
				}

				else if (EffectNames.effectName[effectIndex].equals("Contrast")) {
					// Contrast passes a single amount, 60.0, to DmaxEffects.createContrast.
					imageBitmap = DmaxEffects.createContrast(imageBitmap, 60.0);
				}

			} 
		

		return imageBitmap;
	}

}
