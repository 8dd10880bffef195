/*
 * Drives a native hair-recoloring renderer from a GLSurfaceView render thread. Public setters do
 * not call native code directly: they queue Runnables that the next onDrawFrame runs on the GL
 * thread, after the native state has been lazily created. Each frame then renders the latest
 * HairTrackingData through jniRenderFrame and reports the resulting texture id to the weakly held
 * callback. A second queue runs after rendering, which getOriginalHairColor uses for read-backs.
 * capture is the exception: it calls native code on the caller's thread and copies the two
 * returned pixel buffers into reused bitmaps.
 */
package com.selverel.hairtracker.ml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.selverel.hairtracker.BuildConfig;
import com.selverel.hairtracker.api.HairColoringLook;
import com.selverel.hairtracker.api.MFEHairView;
import com.selverel.hairtracker.ml.tracking.HairTrackingData;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MFERenderer implements GLSurfaceView.Renderer {
    private static final String TAG =  "MFEHair";

    /**
     * onRenderThreadStart is delivered from the GL thread each time the surface changes, and
     * onRenderingDone only for a nonzero texture id.
     */
    public interface MFERendererCallback {
        void onRenderThreadStart(EGLContext context);
        void onRenderThreadStop();
        void onRenderingDone(int outTextureId);
    }

    /**
     * Atomic because callers on other threads set it while the GL thread reads it every frame.
     */
    private AtomicBoolean mTurnOffRenderer = new AtomicBoolean(false);

    /**
     * Held weakly so the renderer does not keep the listener alive; onDrawFrame skips
     * onRenderingDone once it has been collected.
     */
    private WeakReference<MFERendererCallback> mCallbackRef;
    /**
     * Used only to supply the package name to jniInit; while it is collected, the native state
     * stays 0 and init is retried every frame.
     */
    private final WeakReference<Context> mContextRef;

    /**
     * Read and replaced only on the GL thread, inside onDrawFrame and the tasks it drains.
     */
    private HairTrackingData mHairTrackingData;

    private final MFEHairView.Region mRegion;

    /**
     * Each queue is guarded by its own monitor, so any thread may post while the GL thread drains.
     * This queue is drained with a while loop, so a task that posts to it again runs in the same
     * frame.
     */
    private final Queue<Runnable> mRunOnDrawStart = new LinkedList<>();
    private final Queue<Runnable> mRunOnDrawEnd = new LinkedList<>();

    private int mOutputWidth = 0;
    private int mOutputHeight = 0;

    private AtomicBoolean mHasRenderThreadStarted = new AtomicBoolean(false);

    private int mOutFrameTextureId = -1;
    
    /**
     * Native handle from jniInit, where 0 means not yet created or already closed. Queued setters
     * check it, so a task drained while it is still 0 is consumed and lost.
     */
    private long mNativeState;

    /**
     * Reused between captures and recreated only when null, recycled, or the framebuffer size
     * changed.
     */
    private Bitmap mInputImage;
    private Bitmap mOutputImage;

    public MFERenderer(Context context, MFEHairView.Region region, MFERendererCallback callback) {
        mContextRef = new WeakReference<>(context);
        mRegion = region;
        setCallback(callback);
    }

    /**
     * The array reference is captured as is, not copied, so any change the caller makes to it
     * before the next frame reaches jniSetLooks.
     */
    public void setLooks(final HairColoringLook look[]){
        postOnDrawStart( new Runnable() {
            @Override
            public void run() {
                if (mNativeState != 0)
                    jniSetLooks(look);
            }
        });
    }

    public void setSkinSmoothingAmount(final float skinSmoothingAmount) {
        postOnDrawStart( new Runnable() {
            @Override
            public void run() {
                if (mNativeState != 0)
                    jniSetSkinSmoothingIntensity(skinSmoothingAmount);
            }
        });
    }

    public void setEnableRootRecoloring(final boolean enableRootRecoloring) {
        postOnDrawStart( new Runnable() {
            @Override
            public void run() {
                if (mNativeState != 0)
                    jniSetEnableRootRecoloring(enableRootRecoloring);
            }
        });
    }

    public void setCallback(MFERendererCallback callback) {
        mCallbackRef = new WeakReference<>(callback);
    }

    public void setTurnOffRenderer(boolean value) {
        mTurnOffRenderer.set(value);
    }
      
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mHasRenderThreadStarted.set(true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Deferred into the start queue so the listener runs inside onDrawFrame, after the jniInit
        // attempt, and receives the EGL context current on the GL thread.
        mHasRenderThreadStarted.set(true);

        postOnDrawStart(new Runnable() {
            @Override
            public void run() {
                mCallbackRef.get().onRenderThreadStart(EGL14.eglGetCurrentContext());
            }
        });
        // These are read later by onDrawFrame and passed to jniRenderFrame as the output size.
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Returns whatever context is current on the calling thread, so it is the renderer's context
     * only when called on the GL thread.
     */
    public EGLContext getGLContext() {
        return EGL14.eglGetCurrentContext();
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    /**
     * Packs the point as a two-element {x, y} array for the native call.
     */
    private static float[] toPointArr(PointF pt) {
        return new float[] {pt.x, pt.y};
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Native init happens here because the GL context exists only on the render thread, and it
        // is retried each frame until it yields a nonzero handle.
        if (mNativeState == 0) {
            Context context = mContextRef.get();

            if (context != null) {
                mNativeState = jniInit(context.getPackageName(), mRegion);
            }
        }
        
        // Drained after the init attempt, so queued setters see the new handle in the same frame
        // it was created.
        synchronized (mRunOnDrawStart) {
            while (!mRunOnDrawStart.isEmpty()) {
                mRunOnDrawStart.poll().run();
            }
        }
        
        if (mNativeState != 0) {
            // While the flag stays set, the native renderer is destroyed and the buffers cleared
            // on every frame, and no rendering happens.
            if (mTurnOffRenderer.get()) {
                jniDestroyRenderer();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
            else {
                // Frames are skipped until valid tracking data has arrived; the last valid data is
                // rendered again on each frame until replaced.
                if (mHairTrackingData != null
                        && mHairTrackingData.isValid()) {
                    double[] avgHairColor = new double[4];
                    int[] cropRect = new int[4];
                    float[] triangleBottom = new float[2];

                    // Root-recoloring inputs are filled only when that data is present; otherwise
                    // native code gets null masks, a zero amount, and all-zero arrays, e.g.
                    // cropRect {0, 0, 0, 0}.
                    boolean enableRootRecoloring = mHairTrackingData.rootRecoloringData != null;
                    Bitmap rootMask = null;
                    Bitmap origMask = null;
                    float amount = 0.0f;
                    float triangleMidAngle = 0.0f;
                    float triangleAngleWidth = 0.0f;

                    if (enableRootRecoloring) {
                        origMask = mHairTrackingData.rootRecoloringData.origMask;
                        rootMask = mHairTrackingData.rootRecoloringData.rootMask;
                        avgHairColor[0] = mHairTrackingData.rootRecoloringData.avgHairColorR;
                        avgHairColor[1] = mHairTrackingData.rootRecoloringData.avgHairColorG;
                        avgHairColor[2] = mHairTrackingData.rootRecoloringData.avgHairColorB;
                        avgHairColor[3] = mHairTrackingData.rootRecoloringData.avgHairColorA;
                        amount = mHairTrackingData.rootRecoloringData.amount;

                        cropRect[0] = mHairTrackingData.rootRecoloringData.cropRectX;
                        cropRect[1] = mHairTrackingData.rootRecoloringData.cropRectY;
                        cropRect[2] = mHairTrackingData.rootRecoloringData.cropRectW;
                        cropRect[3] = mHairTrackingData.rootRecoloringData.cropRectH;

                        triangleBottom[0] = mHairTrackingData.rootRecoloringData.triangleBottomX;
                        triangleBottom[1] = mHairTrackingData.rootRecoloringData.triangleBottomY;

                        triangleMidAngle = mHairTrackingData.rootRecoloringData.triangleMidAngle;
                        triangleAngleWidth = mHairTrackingData.rootRecoloringData.triangleAngleWidth;
                    }
                
                    // The returned value is the id of the texture the native code rendered into; 0
                    // is treated below as no output.
                    int newFrameTextureId = jniRenderFrame(mHairTrackingData.frame,
                            mHairTrackingData.mask,
                            toPointArr(mHairTrackingData.leftBrowPt),
                            toPointArr(mHairTrackingData.rightBrowPt),
                            toPointArr(mHairTrackingData.nosePt),
                            mHairTrackingData.frameTextureId,
                            mHairTrackingData.hairHistogramNativeState,
                            mOutputWidth,
                            mOutputHeight,
                            mHairTrackingData.isStaticFrame,
                            mHairTrackingData.didDetectHair,
                            origMask,
                            rootMask,
                            avgHairColor,
                            amount,
                            cropRect,
                            triangleBottom,
                            triangleMidAngle,
                            triangleAngleWidth);

                    MFERendererCallback callback = mCallbackRef.get();
                    if (callback != null && newFrameTextureId != 0) {
                        callback.onRenderingDone(newFrameTextureId);
                    }
                }
            }
        }

        // Only the tasks queued before this drain run now; a task they post waits for the next
        // frame, so a task that posts itself again does not keep this loop going.
        synchronized (mRunOnDrawEnd) {
            for (int n = mRunOnDrawEnd.size(); n > 0; n--) {
                mRunOnDrawEnd.poll().run();
            }
        }
    }

    /**
     * Only clears the started flag; native state is released separately through close.
     */
    public void onSurfaceViewDestroyed() {
        mHasRenderThreadStarted.set(false);
    }

    public boolean hasRenderThreadStarted() {
        return mHasRenderThreadStarted.get();
    }

    /**
     * The swap runs on the GL thread, so onDrawFrame never sees a half-replaced reference. Before
     * replacement, the previous valid data's mask is nulled to drop that bitmap reference. Data
     * posted before native init is discarded.
     */
    public void updateHairTrackingData(final HairTrackingData hairTrackingData) {
        postOnDrawStart(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mNativeState != 0) {

                            if (mHairTrackingData != null
                                    && mHairTrackingData.isValid()) {
                                mHairTrackingData.mask = null;
                            }
                            mHairTrackingData = hairTrackingData;
                        }
                    }
                });
    }

    public void clearTargetColor() {
        postOnDrawStart(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mNativeState != 0)
                            jniClearTargetLook();
                    }
                }
        );
    }

    public void updateSplitRatio(final float splitRatio) {
        postOnDrawStart(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mNativeState != 0) {
                            jniSetSplitRatio(splitRatio);
                        }
                    }
                }
        );
    }

    /**
     * Runs after rendering so the color reflects the frame just drawn. The callback is invoked on
     * the GL thread.
     */
    public void getOriginalHairColor(final OriginalHairColorCallback callback) {
        postOnDrawEnd(
                new Runnable() {
                    @Override
                    public void run() {
                        // When the renderer is off, the request is dropped without calling the
                        // callback.
                        if (mTurnOffRenderer.get()) {
                            return;
                        }

                        // Re-posting itself makes the request wait a frame at a time until native
                        // init succeeds; the bounded end-queue drain keeps this from spinning
                        // within one frame.
                        if (mNativeState == 0) {
                            postOnDrawEnd(this);
                            return;
                        }

                        // Native code fills three ints.
                        int[] hairColor = new int[3];
                        jniGetOriginalHairColor(hairColor);
                        callback.onOriginalHairColorDetected(hairColor);
                    }
                });
    }

    public void enableCapture() {
        postOnDrawStart(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mNativeState != 0)
                            jniEnableCapture();
                    }
                });
    }

    /**
     * Retrieves the original hair image and the hair image with color applied.
     */
    public void capture(FrameCaptureCallback callback) {
        // Filled by jniRetrieveCapture; if that call throws first, the error log reports 0 x 0.
        int[] framebufferWH = new int[2];
        try {
            // Called directly on the caller's thread rather than through a queue. Element 0 holds
            // the input pixels and element 1 the output pixels.
            ByteBuffer[] rgba = jniRetrieveCapture(framebufferWH);

            if (rgba == null) {
                // Turning a null result into an exception routes it to callback.onError like any
                // other failure.
                throw new Exception("Failed to capture frame");
            }

            if (mInputImage == null
                    || mInputImage.isRecycled()
                    || mInputImage.getWidth() != framebufferWH[0]
                    || mInputImage.getHeight() != framebufferWH[1]) {

                mInputImage = Bitmap.createBitmap(framebufferWH[0], framebufferWH[1], Bitmap.Config.ARGB_8888);
            }

            mInputImage.copyPixelsFromBuffer(rgba[0]);


            if (mOutputImage == null
                    || mOutputImage.isRecycled()
                    || mOutputImage.getWidth() != framebufferWH[0]
                    || mOutputImage.getHeight() != framebufferWH[1]) {
                mOutputImage = Bitmap.createBitmap(framebufferWH[0], framebufferWH[1], Bitmap.Config.ARGB_8888);
            }

            mOutputImage.copyPixelsFromBuffer(rgba[1]);

            // The same bitmap instances are handed out on every call and overwritten by the next
            // capture, so a receiver that keeps them must copy them first.
            callback.onFrameCaptured(mInputImage, mOutputImage, framebufferWH[0], framebufferWH[1]);
        } catch (Exception e) {
            Log.e(TAG, "Exception while trying to create bitmaps for capture. Width: " + framebufferWH[0] + " Height: " + framebufferWH[1]);
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Safe to call from any thread; the task runs at the start of the next frame, before
     * rendering.
     */
    public void postOnDrawStart(Runnable runnable) {
        synchronized (mRunOnDrawStart) {
            mRunOnDrawStart.add(
                    runnable
            );
        }
    }

    /**
     * The task runs after rendering; only tasks queued before a frame's drain begins run in that
     * frame.
     */
    public void postOnDrawEnd(Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(
                    runnable
            );
        }
    }

    /**
     * Releases the native state if close was never called, on the finalizer thread.
     */
    @Override public void finalize() throws Throwable {
        close();
        super.finalize();
    }
  
    /**
     * Resetting the handle makes a second call a no-op; if frames keep coming, the next
     * onDrawFrame creates a new native state.
     */
    public void close() {
        if (mNativeState != 0){
            jniDestroy();
            mNativeState = 0;
        }
    }

    public long getNativeState() {
        return mNativeState;
    }

    public static native void registerNatives();

    public interface OriginalHairColorCallback {
        void onOriginalHairColorDetected(int [] hairColor);
    }

    public interface FrameCaptureCallback {
        void onFrameCaptured(Bitmap inputImage, Bitmap outputImage, int fbWidth, int fbHeight);
        void onError(Exception e);
    }
    
    static {
        // The library must be loaded before registerNatives can bind the native methods.
        System.loadLibrary(BuildConfig.NATIVE);
        registerNatives();
    }

    private native void jniDestroy();

    private native void jniSetLooks(HairColoringLook look[]);

    private native void jniSetSplitRatio(float splitRatio);

    private native void jniSetSkinSmoothingIntensity(float skinSmoothingIntensity);

    private native void jniSetEnableRootRecoloring(boolean enableRootRecoloring);

    /**
     * Returns the output texture id; a result of 0 is treated as no output.
     */
    private native int jniRenderFrame(Bitmap frame,
                                      Bitmap mask,
                                      float[] leftBrowPt,
                                      float[] rightBrowPt,
                                      float[] nosePt,
                                      int frameTextureId,
                                      long hairHistogramNativeState,
                                      int outputWidth,
                                      int outputHeight,
                                      boolean isStaticFrame,
                                      boolean didDetectHair,
                                      Bitmap origMask,
                                      Bitmap rootMask,
                                      double[] avgHairColor,
                                      float amount,
                                      int[] cropRect,
                                      float[] triangleBottom,
                                      float triangleMidAngle,
                                      float triangleAngleWidth);

    private native void jniDestroyRenderer();

    private native long jniInit(String packageId, MFEHairView.Region region);

    private native void jniGetOriginalHairColor(int[] hairColorArr);

    private native void jniClearTargetLook();

    private native void jniEnableCapture();

    public native void jniGetFramebufferWidthHeight(int[] arrayWH);

    private native ByteBuffer[] jniRetrieveCapture(int[] framebufferWH);

    
}
