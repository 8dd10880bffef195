/*
 * Wraps a native hair-segmentation model in a Java object that holds an opaque native handle. The
 * static initializer loads the native library and registers its methods before any instance
 * exists. The constructor copies the model asset folder locally and passes that path to jniInit,
 * keeping the returned handle. recognizeImage and preprocessForRootRecoloring hand bitmaps and
 * small primitive arrays to native code, which fills them, then copy the results into
 * DetectedPoints and RootRecoloringData. close, recognizeImage and preprocessForRootRecoloring are
 * synchronized on the instance, and preprocessForRootRecoloring passes no handle to native code.
 */
package com.selverel.hairtracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.selverel.hairtracker.api.MFEHairView;
import com.selverel.hairtracker.ml.tracking.HairTrackingData;
import com.selverel.hairtracker.utils.MFEHairGeneralUtil;

/**
 * The {@link MFEHairTrackerNCNN} runs hair detection inside the Native HairTracker library.
 */
public class MFEHairTrackerNCNN {

    static {
        // registerNatives must follow loadLibrary, because it is itself native and can only
        // resolve once the library is loaded.
        System.loadLibrary(BuildConfig.NATIVE);
        registerNatives();
    }

    /**
     * Model asset folder name, given twice to copyDataLocal; the returned path becomes the model
     * path for jniInit.
     */
    private static final String MFEHairModelAssetDir = "MFEHairModel";
    /**
     * Opaque native handle where zero means not initialized or already closed; only initHairNCNN
     * sets it and only close clears it.
     */
    private long mNativeState = 0;

    /**
     * Initialization is eager, so a failed jniInit surfaces as an AssertionError from the
     * constructor and no instance is returned.
     */
    public MFEHairTrackerNCNN(Context context, MFEHairView.Region region, GuidedFilterMode guidedFilterMode) {
        initHairNCNN(context, region, guidedFilterMode);
    }

    /**
     * A second call sees zero and skips jniDestroy, so the native state is released at most once.
     */
    public synchronized void close() {
        if (mNativeState != 0) {
            jniDestroy(mNativeState);
        }
        mNativeState = 0;
    }

    /**
     * Writes native output into the given bitmaps, replaces the three PointF fields of
     * detectedPointsOut and returns the native boolean unchanged; calling it after close or a
     * failed init throws.
     */
    public synchronized boolean recognizeImage(Bitmap inputBitmap, Bitmap hairRecognitionImage, Bitmap outLenaMaskBitmap, DetectedPoints detectedPointsOut, boolean isFacingBack) {
        if (mNativeState == 0) {
            throw new AssertionError("Native state cannot be null");
        }

        // Two-element {x, y} out arrays; Java zeroes them, so a point the native side leaves
        // untouched reads as (0, 0).
        float[] leftBrowPt = new float[2];
        float[] rightBrowPt = new float[2];
        float[] nosePt = new float[2];

        // The camera flag is inverted: a front-facing frame (isFacingBack false) asks native code
        // to output the background mask.
        boolean isOneObject = jniDetectHair(inputBitmap, hairRecognitionImage, outLenaMaskBitmap, leftBrowPt, rightBrowPt, nosePt, mNativeState, !isFacingBack);

        // Fresh PointF objects replace the old ones, so any reference to a previous point held
        // elsewhere keeps its old values.
        detectedPointsOut.leftBrowPt = new PointF(leftBrowPt[0], leftBrowPt[1]);
        detectedPointsOut.rightBrowPt = new PointF(rightBrowPt[0], rightBrowPt[1]);
        detectedPointsOut.nosePt = new PointF(nosePt[0], nosePt[1]);

        return isOneObject;
    }

    /**
     * Validates every input, packs the three points from an earlier detection into {x, y} arrays,
     * has native code write into rootMask and fill four result arrays, then copies those arrays
     * into the data object's fields.
     */
    public synchronized void preprocessForRootRecoloring(
            Bitmap inputBitmap,
            Bitmap mask,
            DetectedPoints detectedPointsOut,
            HairTrackingData.RootRecoloringData rootRecoloringDataOut
    ) {
        if(inputBitmap == null) {
            throw new IllegalArgumentException("image cannot be null");
        }

        if(mask == null) {
            throw new IllegalArgumentException("mask cannot be null");
        }

        if(detectedPointsOut == null) {
            throw new IllegalArgumentException("points cannot be null");
        }

        if(rootRecoloringDataOut == null) {
            throw new IllegalArgumentException("rootRecoloringDataOut cannot be null");
        }

        if(rootRecoloringDataOut.rootMask == null) {
            throw new IllegalArgumentException("rootRecoloringDataOut.rootMask cannot be null");
        }

        // rootMask must already be allocated at the mask's size; a 256x256 mask paired with a
        // 512x512 rootMask is rejected here before any native call.
        if(
                rootRecoloringDataOut.rootMask.getWidth() != mask.getWidth()
                        || rootRecoloringDataOut.rootMask.getHeight() != mask.getHeight()
        ) {
            throw new IllegalArgumentException("rootRecoloringDataOut.rootMask must have same dimensions as mask");
        }

        // The point fields of detectedPointsOut are only read here, despite the parameter name;
        // the DetectedPoints constructor starts all three at (0, 0).
        float[] leftBrowPt = new float[] {
                detectedPointsOut.leftBrowPt.x,
                detectedPointsOut.leftBrowPt.y
        };

        float[] rightBrowPt = new float[] {
                detectedPointsOut.rightBrowPt.x,
                detectedPointsOut.rightBrowPt.y
        };

        float[] nosePt = new float[] {
                detectedPointsOut.nosePt.x,
                detectedPointsOut.nosePt.y
        };

        // Buffer sizes fix the native layout: four color channels, three triangle values, a
        // four-int crop rectangle and a two-float bottom point.
        double[] avgHairColor = new double[4];
        float[] triangleParameters = new float[3];
        int[] cropRectangle = new int[4];
        float[] triangleBottom = new float[2];

        jniPreprocessForRootRecoloring(
            inputBitmap,
            mask,
            leftBrowPt,
            rightBrowPt,
            nosePt,
            rootRecoloringDataOut.rootMask,
            avgHairColor,
            triangleParameters,
            cropRectangle,
            triangleBottom
        );

        // Channel order in avgHairColor is R, G, B, A.
        rootRecoloringDataOut.avgHairColorR = avgHairColor[0];
        rootRecoloringDataOut.avgHairColorG = avgHairColor[1];
        rootRecoloringDataOut.avgHairColorB = avgHairColor[2];
        rootRecoloringDataOut.avgHairColorA = avgHairColor[3];

        // Index 0 is the amount, 1 the triangle's angular width and 2 its middle angle.
        rootRecoloringDataOut.amount = triangleParameters[0];
        rootRecoloringDataOut.triangleAngleWidth = triangleParameters[1];
        rootRecoloringDataOut.triangleMidAngle = triangleParameters[2];

        // The crop rectangle is read as x, y, width, height, in that order.
        rootRecoloringDataOut.cropRectX = cropRectangle[0];
        rootRecoloringDataOut.cropRectY = cropRectangle[1];
        rootRecoloringDataOut.cropRectW = cropRectangle[2];
        rootRecoloringDataOut.cropRectH = cropRectangle[3];

        rootRecoloringDataOut.triangleBottomX = triangleBottom[0];
        rootRecoloringDataOut.triangleBottomY = triangleBottom[1];
    }



    /**
     * Because getTrackerResourcesPath is evaluated as an argument, the asset copy finishes before
     * jniInit runs.
     */
    private void initHairNCNN(Context context, MFEHairView.Region region, GuidedFilterMode guidedFilterMode) {
        String packageName = context.getPackageName();

        mNativeState = jniInit(packageName, region, getTrackerResourcesPath(context), guidedFilterMode);
        // Zero is the failure value, and it is also the value close checks, so a failed init never
        // reaches jniDestroy.
        if (mNativeState == 0) {
            throw new AssertionError("Initializing hair model failed");
        }
    }

    private String getTrackerResourcesPath(Context context) {
      return MFEHairGeneralUtil.copyDataLocal(context, MFEHairModelAssetDir, MFEHairModelAssetDir);
    }

    public static native void registerNatives();

    public native long jniInit(String name, MFEHairView.Region region, String modelFilePath, GuidedFilterMode guidedFilterMode);
    public native void jniDestroy(long model);
    public native boolean jniDetectHair(Bitmap inputBitmap, Bitmap inputRef, Bitmap outLenaMaskBitmap, float[] leftBrowPt, float[] rightBrowPt, float[] nosePt, long model, boolean shouldOutputBackgroundMask);
    public native void jniPreprocessForRootRecoloring(
            Bitmap image,
            Bitmap mask,
            float[] leftBrowPt,
            float[] rightBrowPt,
            float[] nosePt,
            Bitmap rootMaskOut,
            double[] avgHairColorOut,
            float[] triangleOut,
            int[] cropRectOut,
            float[] triangleBottomCoordinateOut
    );


    /**
     * Mutable holder that recognizeImage writes and preprocessForRootRecoloring reads, linking the
     * two calls.
     */
    public static class DetectedPoints {
        public PointF leftBrowPt;
        public PointF rightBrowPt;
        public PointF nosePt;

        public DetectedPoints() {
            this.leftBrowPt = new PointF();
            this.rightBrowPt = new PointF();
            this.nosePt = new PointF();
        }
    }

    /**
     * Chosen once at construction and passed to jniInit; switching modes needs a new tracker.
     */
    public enum GuidedFilterMode {
        FixedRadius,
        VariableRadius,
    }
}
