package com.selverel.haircoloringmfecommon.mfea;

import android.graphics.Bitmap;

public class d
{
    // Registers the native methods
    public static native void registerNatives();

    // Pointer to the native state held as a long
    private long k = 0;

    private long getNativeState() { return k; }

    // Native API
    private native long a();
    /**
     * Only e() calls b(), and only when k is non-zero, then zeroes k, so repeated e() calls
     * release once.
     */
    private native void b();
    public  native void c(int mb_len, float[] mb, float[] src_to_img, int shader_id, Bitmap bmp, long start_time_usec);
    public  native void g(Bitmap camera_bmp, Bitmap mask_bmp, int black_bg);

    // Creates the native state
    public void d() { k = a(); }
    // Releases the native state, if any
    public void e() { if (k != 0) { b(); k = 0; } }
    // Whether the native state exists
    public boolean f() { return k!=0; }
}
