package com.selverel.haircoloringmfecommon.utils;

import android.graphics.Bitmap;

/**
 * Produce an initialized bitmap based on a bitmap in the cache.
 */
public interface MFEBitmapProducerFromCached
{
    /**
     * Produce the bitmap based on the bitmap in the cache.
     * 
     * @param cached a cached bitmap
     * @return an initialized bitmap based on the cached bitmap, or null.
     */
    Bitmap produce(Bitmap cached);
}
