/*
 * Stand-in for the SDK's native hair library (libMFETFHairTracking, not to be had): a plain
 * renderer. It keeps the looks it is given; a rendered frame is the input frame with its hair
 * pixels (white in the mask) blended toward the mean colour of the first look's swatch by that
 * look's hairColorIntensity, columns left of the split ratio staying original. Clearing the target
 * drops the looks until they are set again. It keeps the last original and rendered frame for
 * capture, the original hair colour, the framebuffer size, and a record of the calls it got.
 */
package com.galridex.matrix.standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selverel.hairtracker.api.HairColoringLook;
import com.selverel.hairtracker.api.MFEHairColorHistogram;
import com.selverel.hairtracker.api.MFEHairView;
import com.selverel.hairtracker.ml.MFERenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(MFERenderer.class)
public class ShadowMFERenderer {
    /**
     * The renderer whose native state was created last.
     */
    public static volatile ShadowMFERenderer last;

    /**
     * Each native call by name, in order.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public volatile HairColoringLook[] looks;
    public volatile float splitRatio;
    public volatile float skinSmoothingIntensity;
    public volatile boolean enableRootRecoloring;
    public volatile int renderedFrames;

    private int mWidth;
    private int mHeight;
    private int[] mOriginal;
    private int[] mRendered;
    private int[] mHairColor = new int[3];

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long jniInit(String packageId, MFEHairView.Region region) {
        calls.add("jniInit");
        last = this;
        return 1;
    }

    @Implementation
    protected void jniDestroy() {
        calls.add("jniDestroy");
    }

    @Implementation
    protected void jniSetLooks(HairColoringLook[] looks) {
        calls.add("jniSetLooks");
        this.looks = looks;
    }

    @Implementation
    protected void jniClearTargetLook() {
        calls.add("jniClearTargetLook");
        looks = null;
    }

    @Implementation
    protected void jniSetSplitRatio(float splitRatio) {
        calls.add("jniSetSplitRatio");
        this.splitRatio = splitRatio;
    }

    @Implementation
    protected void jniSetSkinSmoothingIntensity(float intensity) {
        calls.add("jniSetSkinSmoothingIntensity");
        skinSmoothingIntensity = intensity;
    }

    @Implementation
    protected void jniSetEnableRootRecoloring(boolean enable) {
        calls.add("jniSetEnableRootRecoloring");
        enableRootRecoloring = enable;
    }

    @Implementation
    protected void jniDestroyRenderer() {
        calls.add("jniDestroyRenderer");
    }

    @Implementation
    protected void jniEnableCapture() {
        calls.add("jniEnableCapture");
    }

    @Implementation
    protected synchronized int jniRenderFrame(Bitmap frame, Bitmap mask, float[] leftBrowPt, float[] rightBrowPt, float[] nosePt,
                                              int frameTextureId, long hairHistogramNativeState, int outputWidth, int outputHeight,
                                              boolean isStaticFrame, boolean didDetectHair, Bitmap origMask, Bitmap rootMask,
                                              double[] avgHairColor, float amount, int[] cropRect, float[] triangleBottom,
                                              float triangleMidAngle, float triangleAngleWidth) {
        mWidth = frame.getWidth();
        mHeight = frame.getHeight();
        mOriginal = new int[mWidth * mHeight];
        int[] maskPixels = new int[mWidth * mHeight];
        frame.getPixels(mOriginal, 0, mWidth, 0, 0, mWidth, mHeight);
        mask.getPixels(maskPixels, 0, mWidth, 0, 0, mWidth, mHeight);

        HairColoringLook[] currentLooks = looks;
        HairColoringLook look = currentLooks == null || currentLooks.length == 0 ? null : currentLooks[0];
        int[] target = look == null || look.swatch == null ? null : meanColor(look.swatch);
        int firstColoredColumn = Math.round(splitRatio * mWidth);
        long[] hairSum = new long[3];
        int hairCount = 0;
        mRendered = mOriginal.clone();
        for (int i = 0; i < mOriginal.length; i++) {
            if (Color.red(maskPixels[i]) <= 127) {
                continue;
            }
            int color = mOriginal[i];
            hairSum[0] += Color.red(color);
            hairSum[1] += Color.green(color);
            hairSum[2] += Color.blue(color);
            hairCount++;
            if (target != null && i % mWidth >= firstColoredColumn) {
                float k = look.hairColorIntensity;
                mRendered[i] = Color.argb(Color.alpha(color),
                        Math.round(Color.red(color) + (target[0] - Color.red(color)) * k),
                        Math.round(Color.green(color) + (target[1] - Color.green(color)) * k),
                        Math.round(Color.blue(color) + (target[2] - Color.blue(color)) * k));
            }
        }
        if (hairCount > 0) {
            mHairColor = new int[]{(int) (hairSum[0] / hairCount), (int) (hairSum[1] / hairCount), (int) (hairSum[2] / hairCount)};
        }
        renderedFrames++;
        return frameTextureId;
    }

    private static int[] meanColor(MFEHairColorHistogram swatch) {
        long red = 0, green = 0, blue = 0, count = 0;
        for (int i = 0; i < swatch.c.length; i++) {
            red += (long) swatch.c[i] * swatch.r[i];
            green += (long) swatch.c[i] * swatch.g[i];
            blue += (long) swatch.c[i] * swatch.b[i];
            count += swatch.c[i];
        }
        return count == 0 ? null : new int[]{(int) (red / count), (int) (green / count), (int) (blue / count)};
    }

    @Implementation
    protected synchronized void jniGetOriginalHairColor(int[] hairColor) {
        System.arraycopy(mHairColor, 0, hairColor, 0, 3);
    }

    @Implementation
    public synchronized void jniGetFramebufferWidthHeight(int[] widthHeight) {
        widthHeight[0] = mWidth;
        widthHeight[1] = mHeight;
    }

    @Implementation
    protected synchronized ByteBuffer[] jniRetrieveCapture(int[] widthHeight) {
        calls.add("jniRetrieveCapture");
        if (mOriginal == null) {
            return null;
        }
        widthHeight[0] = mWidth;
        widthHeight[1] = mHeight;
        return new ByteBuffer[]{toRgba(mOriginal), toRgba(mRendered)};
    }

    /**
     * The pixels in the byte order of an ARGB_8888 bitmap's memory (RGBA on a device), as the
     * capture copies them into bitmaps.
     */
    private ByteBuffer toRgba(int[] pixels) {
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
        Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(buffer);
        buffer.rewind();
        return buffer;
    }
}
