/*
 * Holds the bitmap reference it is given, without copying; the camera shares one instance among
 * its callbacks.
 */
package com.selverel.haircoloringmfecommon.utils;

import android.graphics.Bitmap;

/**
 * One camera frame.
 */
public class MFEImage {
    private final Bitmap mBitmap;

    public MFEImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
