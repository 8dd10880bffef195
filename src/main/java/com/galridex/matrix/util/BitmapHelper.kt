/*
 * Renders a View into a bitmap scaled to a given width with its aspect ratio kept, and round-trips
 * bitmaps through JPEG compression.
 */
package com.galridex.matrix.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import java.io.ByteArrayOutputStream

class BitmapHelper {

    fun getBitmapFromView(v: View, newWidth: Int): Bitmap {
        v.buildDrawingCache()
        // The cache is copied before destroyDrawingCache releases it.
        val bitmap = v.drawingCache.copy(Bitmap.Config.ARGB_8888, false)
        v.destroyDrawingCache()

        return getScaledBitmap(bitmap!!, newWidth)
    }

    fun getScaledBitmap(bmp: Bitmap, newWidth: Int): Bitmap {
        // For example, a 1000x500 bitmap at width 700 gets height 700 / 2.0 = 350.
        return Bitmap.createScaledBitmap(bmp, newWidth,
                Math.round(newWidth / (bmp.width.toFloat() / bmp.height)), false)
    }

    companion object {
        var maxSize = 700

        fun getCompressedBitmap(bmp: Bitmap, quality: Int): Bitmap {
            val baos = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            val byteArray = baos.toByteArray()
            val jpeg = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

            // The input is recycled, so callers must not reuse bmp; the returned bitmap is the
            // decoded JPEG.
            if (!bmp.isRecycled) {
                bmp.recycle()
            }

            return jpeg!!
        }
    }
}
