/*
 * Stand-in for the SDK's native hair library (libMFETFHairTracking, not to be had): a plain
 * tracker that computes from its input. Hair is every pixel darker than mid-grey luminance; the
 * brows and nose sit at fixed fractions of the frame; root recolouring gets the mean colour of the
 * hair pixels, their bounding box, and the hair in the top quarter of that box as roots.
 */
package com.galridex.matrix.standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selverel.hairtracker.MFEHairTrackerNCNN;
import com.selverel.hairtracker.api.MFEHairView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(MFEHairTrackerNCNN.class)
public class ShadowMFEHairTrackerNCNN {
    private static final AtomicLong sHandles = new AtomicLong();
    /**
     * The guided filter mode of the tracker created last.
     */
    public static volatile MFEHairTrackerNCNN.GuidedFilterMode lastGuidedFilterMode;
    public static final AtomicLong detections = new AtomicLong();

    /**
     * Robolectric runs this empty method in place of MFEHairTrackerNCNN's static initializer, so
     * none of the real class's static setup runs under this stub, unlike the real class, which
     * runs its own.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long jniInit(String name, MFEHairView.Region region, String modelFilePath, MFEHairTrackerNCNN.GuidedFilterMode guidedFilterMode) {
        lastGuidedFilterMode = guidedFilterMode;
        return sHandles.incrementAndGet();
    }

    @Implementation
    protected void jniDestroy(long model) {
    }

    private static boolean isHair(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 128;
    }

    @Implementation
    protected boolean jniDetectHair(Bitmap inputBitmap, Bitmap inputRef, Bitmap outLenaMaskBitmap, float[] leftBrowPt,
                                    float[] rightBrowPt, float[] nosePt, long model, boolean shouldOutputBackgroundMask) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        int[] pixels = new int[width * height];
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean foundHair = false;
        for (int i = 0; i < pixels.length; i++) {
            boolean hair = isHair(pixels[i]);
            foundHair |= hair;
            pixels[i] = hair ? Color.WHITE : Color.BLACK;
        }
        outLenaMaskBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        leftBrowPt[0] = 0.35f * width;
        leftBrowPt[1] = 0.4f * height;
        rightBrowPt[0] = 0.65f * width;
        rightBrowPt[1] = 0.4f * height;
        nosePt[0] = 0.5f * width;
        nosePt[1] = 0.55f * height;
        detections.incrementAndGet();
        return foundHair;
    }

    @Implementation
    protected void jniPreprocessForRootRecoloring(Bitmap image, Bitmap mask, float[] leftBrowPt, float[] rightBrowPt,
                                                  float[] nosePt, Bitmap rootMaskOut, double[] avgHairColorOut,
                                                  float[] triangleOut, int[] cropRectOut, float[] triangleBottomCoordinateOut) {
        int width = mask.getWidth();
        int height = mask.getHeight();
        int[] maskPixels = new int[width * height];
        int[] imagePixels = new int[width * height];
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        image.getPixels(imagePixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        double red = 0, green = 0, blue = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.red(maskPixels[y * width + x]) > 127) {
                    int color = imagePixels[y * width + x];
                    red += Color.red(color);
                    green += Color.green(color);
                    blue += Color.blue(color);
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count == 0) {
            return;
        }
        avgHairColorOut[0] = red / count;
        avgHairColorOut[1] = green / count;
        avgHairColorOut[2] = blue / count;
        avgHairColorOut[3] = 255;
        cropRectOut[0] = left;
        cropRectOut[1] = top;
        cropRectOut[2] = right - left + 1;
        cropRectOut[3] = bottom - top + 1;

        int rootBottom = top + cropRectOut[3] / 4;
        int roots = 0;
        int[] rootPixels = new int[width * height];
        for (int y = top; y <= rootBottom; y++) {
            for (int x = left; x <= right; x++) {
                if (Color.red(maskPixels[y * width + x]) > 127) {
                    rootPixels[y * width + x] = Color.WHITE;
                    roots++;
                }
            }
        }
        rootMaskOut.setPixels(rootPixels, 0, width, 0, 0, width, height);
        triangleOut[0] = roots / (float) count;
        triangleBottomCoordinateOut[0] = nosePt[0];
        triangleBottomCoordinateOut[1] = nosePt[1];
    }
}
