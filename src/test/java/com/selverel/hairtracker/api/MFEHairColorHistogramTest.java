package com.selverel.hairtracker.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MFEHairColorHistogramTest {

    @Test
    public void countsOpaquePixelsIntoBinsWithMeanColour() {
        int red = 0xFFFF0000, darkRed = 0xFFE20000, blue = 0xFF0000FF;
        // 3 reds (one darker, same bin), 5 blues, one half-transparent red that must not count
        int[] pixels = {red, red, darkRed, blue, blue, blue, blue, blue, 0x80FF0000};
        Bitmap bmp = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, 3, 0, 0, 3, 3);

        MFEHairColorHistogram h = new MFEHairColorHistogram(bmp);

        assertEquals(8, h.totalpixels);
        // bins in bin order: blue (index 3) before red (index 224)
        assertArrayEquals(new int[]{5, 3}, h.c);
        assertArrayEquals(new int[]{0, (255 + 255 + 0xE2) / 3}, h.r);
        assertArrayEquals(new int[]{0, 0}, h.g);
        assertArrayEquals(new int[]{255, 0}, h.b);
    }
}
