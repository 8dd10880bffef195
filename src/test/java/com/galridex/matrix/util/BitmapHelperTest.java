/*
 * Checks BitmapHelper's view snapshot and its compression helper on Robolectric bitmaps.
 */
package com.galridex.matrix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {

    @Test
    public void drawsLaidOutViewAtNewWidth() {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setBackgroundColor(Color.RED);
        v.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 40, 20);

        // Drawing at width 20 halves the 40 by 20 view, so the height comes out 10 and the aspect
        // ratio is kept. The centre pixel (10, 5) shows the red background.
        Bitmap bmp = new BitmapHelper().getBitmapFromView(v, 20);

        assertEquals(20, bmp.getWidth());
        assertEquals(10, bmp.getHeight());
        assertEquals(Color.RED, bmp.getPixel(10, 5));
    }

    @Test
    public void compressedBitmapKeepsSizeAndRecyclesInput() {
        Bitmap in = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.BLUE);

        // Quality 90 must return a separate bitmap of the same 30 by 20 size and recycle the
        // input, so callers must not use the input afterward.
        Bitmap out = BitmapHelper.Companion.getCompressedBitmap(in, 90);

        assertTrue(in.isRecycled());
        assertFalse(out.isRecycled());
        assertEquals(30, out.getWidth());
        assertEquals(20, out.getHeight());
    }
}
