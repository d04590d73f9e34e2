/*
 * Effect labels; ApplyBitmapEffects matches these strings by index.
 */
package com.garranor.effects;

public class EffectNames {

	public static String[] effectName = { "Original", "Red Boost", "Green Boost", "Blue Boost", "Invert", "Noise",
			"Sepia", "Gray", "Neon", "BW", "Emboss", "Contrast" };
}
