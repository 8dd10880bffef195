/*
 * Holds two public Bitmap fields, each null until a caller assigns it.
 */
package com.selverel.haircoloringmfecommon.utils;

import android.graphics.Bitmap;

public class MFECapturedBitmaps
{
    public Bitmap before = null;
    public Bitmap after = null;

    public MFECapturedBitmaps()
    {
    }
}
