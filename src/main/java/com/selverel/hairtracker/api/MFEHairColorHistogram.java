package com.selverel.hairtracker.api;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A colour histogram: bin i holds c[i] pixels of the colour (r[i], g[i], b[i]), out of
 * totalpixels pixels in all. At most 256 bins.
 */
public class MFEHairColorHistogram {
    public final int[] c;
    public final int[] r;
    public final int[] g;
    public final int[] b;
    public final int totalpixels;

    public MFEHairColorHistogram(int[] c, int[] r, int[] g, int[] b, int totalpixels) {
        this.c = c;
        this.r = r;
        this.g = g;
        this.b = b;
        this.totalpixels = totalpixels;
    }

    /**
     * Counts every opaque pixel of the swatch into a bin by its 3-3-2 top bits of red, green and
     * blue; each non-empty bin's colour is the mean of its pixels, in bin order.
     */
    public MFEHairColorHistogram(Bitmap swatch) {
        int width = swatch.getWidth();
        int height = swatch.getHeight();
        int[] pixels = new int[width * height];
        swatch.getPixels(pixels, 0, width, 0, 0, width, height);

        long[][] sums = new long[256][4];
        int total = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 255) {
                continue;
            }
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            long[] bin = sums[(red & 0xE0) | ((green & 0xE0) >> 3) | (blue >> 6)];
            bin[0]++;
            bin[1] += red;
            bin[2] += green;
            bin[3] += blue;
            total++;
        }

        int bins = 0;
        for (long[] bin : sums) {
            if (bin[0] > 0) {
                bins++;
            }
        }
        c = new int[bins];
        r = new int[bins];
        g = new int[bins];
        b = new int[bins];
        int i = 0;
        for (long[] bin : sums) {
            if (bin[0] > 0) {
                c[i] = (int) bin[0];
                r[i] = (int) (bin[1] / bin[0]);
                g[i] = (int) (bin[2] / bin[0]);
                b[i] = (int) (bin[3] / bin[0]);
                i++;
            }
        }
        totalpixels = total;
    }
}
