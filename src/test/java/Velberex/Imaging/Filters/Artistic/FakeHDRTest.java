package Velberex.Imaging.Filters.Artistic;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import Velberex.Imaging.FastBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FakeHDRTest {

    /**
     * Default FakeHDR (no colour left in layer A, sigma 40, 62%) on two flat halves. Worked by hand for the left
     * colour c = (200,100,50): grey 125, inverted 130 (flat, so the blur keeps it); overlay of c on it gives
     * (202,104,55); linear light of that on c gives (255,53,0); 62% of that over c gives (234,71,19). The right
     * half (40,60,120) likewise gives (32,67,174). Near the seam the blurred layer mixes both halves (the HDR halo).
     */
    @Test
    public void fakeHdrRaisesLocalContrast() {
        Bitmap src = Bitmap.createBitmap(600, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 8; y++)
                src.setPixel(x, y, x < 300 ? Color.rgb(200, 100, 50) : Color.rgb(40, 60, 120));
        Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, false);

        FastBitmap image = new FastBitmap(src);
        new FakeHDR().applyInPlace(image);
        Bitmap result = image.toBitmap();

        assertNear(Color.rgb(234, 71, 19), result.getPixel(100, 4));
        assertNear(Color.rgb(32, 67, 174), result.getPixel(500, 4));
        assertNotEquals(result.getPixel(100, 4), result.getPixel(295, 4));
        assertTrue(copy.sameAs(src));
    }

    static void assertNear(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals((expected >> shift) & 0xff, (actual >> shift) & 0xff, 1);
    }
}
