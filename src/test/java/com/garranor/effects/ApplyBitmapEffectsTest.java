package com.garranor.effects;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The 12 built-in effects by gallery position, on a flat colour (150,100,50) with a dark square in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyBitmapEffectsTest {

    @Test
    public void eachEffectGivesItsLookAndLeavesTheSliceUntouched() {
        Bitmap src = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(150, 100, 50));
        for (int y = 20; y < 40; y++)
            for (int x = 20; x < 40; x++)
                src.setPixel(x, y, Color.rgb(20, 20, 20));
        Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap[] out = new Bitmap[12];
        for (int i = 0; i < 12; i++)
            out[i] = ApplyBitmapEffects.applyEffect(null, i, src);
        assertTrue("input untouched", copy.sameAs(src));
        assertSame(src, out[0]);

        // Red, Green, Blue Boost: the grey of the pixel, its own channel raised by 5 x 10 only.
        for (int boost = 1; boost <= 3; boost++) {
            int[] c = rgb(out[boost].getPixel(5, 5));
            for (int ch = 0; ch < 3; ch++)
                assertEquals(EffectNames.effectName[boost], ch == boost - 1 ? 160 : 110, c[ch], 1);
        }
        assertEquals(Color.rgb(105, 155, 205), out[4].getPixel(5, 5));            // Invert
        int flecks = 0;                                                            // Noise
        for (int x = 0; x < 60; x++)
            flecks += out[5].getPixel(x, 5) != src.getPixel(x, 5) ? 1 : 0;
        assertTrue(flecks > 0 && flecks < 30);
        int[] sepia = rgb(out[6].getPixel(5, 5));
        assertTrue(sepia[0] > sepia[1] && sepia[1] > sepia[2] && sepia[0] < 160);
        int[] gray = rgb(out[7].getPixel(5, 5));
        assertTrue(gray[0] == gray[1] && gray[1] == gray[2]);
        assertEquals(Color.BLACK, out[8].getPixel(5, 5));                          // Neon: flat is dark,
        assertTrue(rgb(out[8].getPixel(20, 30))[0] > 100);                          // edges light
        assertEquals(Color.WHITE, out[9].getPixel(5, 5));                          // BW
        assertEquals(Color.BLACK, out[9].getPixel(30, 30));
        assertEquals(src.getPixel(5, 5), out[10].getPixel(5, 5));                  // Emboss: flat kept,
        assertNotEquals(src.getPixel(20, 30), out[10].getPixel(20, 30));           // edges raised
        int[] contrast = rgb(out[11].getPixel(5, 5));
        assertTrue(contrast[0] > 170 && contrast[2] == 0);
    }

    static int[] rgb(int p) {
        return new int[] { Color.red(p), Color.green(p), Color.blue(p) };
    }
}
