/*
 * Shows hair recoloring in a GLSurfaceView over either a live camera feed or one still photo.
 * Camera frames arrive in onNewCameraFrame and photo frames from a StaticFrameProducer in
 * onReceivedStaticFrame. Both are handed, under mControlLock, to a HairTrackingThread, and each
 * result goes to the hair-state callback, the renderer and the FPS meter before a redraw is
 * requested. The renderer creates, resumes and pauses the tracking thread through its
 * render-thread start and stop callbacks, and each finished frame texture can be copied into a
 * video recorder. init must run before any call that uses mRenderer; after close, camera frames
 * are ignored and onResume throws.
 */
package com.selverel.hairtracker.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.selverel.haircoloringmfecommon.camera.MFEAndroidCamera;
import com.selverel.haircoloringmfecommon.camera.MFEAndroidCameraParameters;
import com.selverel.haircoloringmfecommon.camera.MFEHairCameraFactory;
import com.selverel.haircoloringmfecommon.mfea.d;
import com.selverel.haircoloringmfecommon.utils.MFEGLFramebuffer;
import com.selverel.haircoloringmfecommon.utils.MFEGeneralUtil;
import com.selverel.haircoloringmfecommon.utils.MFEImage;
import com.selverel.haircoloringmfecommon.utils.MFENativeError;
import com.selverel.haircoloringmfecommon.utils.MFESharedGLTexture;
import com.selverel.haircoloringmfecommon.utils.MFESharedGLTextureThread;
import com.selverel.hairtracker.BuildConfig;
import com.selverel.hairtracker.ml.MFERenderer;
import com.selverel.hairtracker.ml.tracking.HairTrackingData;
import com.selverel.hairtracker.ml.tracking.HairTrackingThread;
import com.selverel.hairtracker.staticframe.StaticFrameConsumer;
import com.selverel.hairtracker.staticframe.StaticFrameProducer;
import com.selverel.hairtracker.utils.MFESmoothFPSMeter;
import com.selverel.hairtracker.video.MFEMakeupVideoRecorder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public class MFEHairView extends GLSurfaceView implements
        HairTrackingThread.HairTrackingThreadCallback,
        MFERenderer.MFERendererCallback,
        MFEAndroidCamera.MFEAndroidCameraUpdateCallback,
        StaticFrameConsumer {

    private static final String TAG = "MFEHair";
    /**
     * Set by init to the region it is given.
     */
    public Region serverRegion;
    private MFEMakeupVideoRecorder mVideoRecorder;
    /**
     * Framebuffer width at index 0 and height at index 1, read on the render thread when recording
     * starts and reused for every recorded frame.
     */
    private int[] videoFrameBufferDimension;
    /**
     * Set only at the end of doClose; afterwards camera frames are dropped, static frames raise
     * AssertionError and onResume throws.
     */
    private boolean mClosed = false;
    /**
     * Chooses which input is live; STATIC_IMAGE makes setting changes and tracker restarts retrack
     * the stored photo, because no new frames arrive on their own.
     */
    private enum InputState {NONE, CAMERA_LIVE_FEED, STATIC_IMAGE}
    /**
     * Atomic because onHairTrackingStopped reads it and then posts work to the main looper, while
     * the start methods write it on the UI thread.
     */
    private final AtomicReference<InputState> mCurrentInputState = new AtomicReference<>(InputState.NONE);
    private final MFESmoothFPSMeter fpsTracker = new MFESmoothFPSMeter();
    private HairViewPrepareCallback mPrepareCallback;
    /**
     * Callbacks are held weakly so the view does not keep them alive; a collected callback simply
     * stops receiving events.
     */
    private WeakReference<HairViewErrorCallback> mErrorCallbackRef = new WeakReference<>(null);
    private WeakReference<HairViewHairStateCallback> mStateCallbackRef = new WeakReference<>(null);
    MFERenderer mRenderer;
    private Region mRegion;
    StaticFrameProducer mStaticFrameProducer;
    HairTrackingThread mHairTrackingThread;
    /**
     * Guards frame handoff to the tracking thread, closing, and the last-draw handshake between
     * onPause and the render thread or surfaceDestroyed.
     */
    final Object mControlLock = new Object();
    /**
     * False while onPause waits for one final draw; set back to true by the post-draw runnable or
     * by surfaceDestroyed, each under mControlLock.
     */
    volatile boolean mLastDrawAlreadyFinished;
    /**
     * Handle to the shared camera built by MFEHairCameraFactory; get returns null once doClose has
     * released it.
     */
    private final MFEAndroidCamera.SingletonReference mCameraRef;

    static {
        // The native library must be loaded before any native registration; this class's natives
        // are bound first, then those of the shared helper classes.
        System.loadLibrary(BuildConfig.NATIVE);
        registerNatives();
        registerCommonNatives();
    }

    /**
     * Binds the native methods of the shared helper classes; only valid after the library is
     * loaded.
     */
    private static void registerCommonNatives() {
        d.registerNatives();
        MFEGLFramebuffer.registerNatives();
        MFENativeError.registerNatives();
        MFESharedGLTexture.registerNatives();
        MFESharedGLTextureThread.registerNatives();
    }

    public MFEHairView(Context context) {
        super(context);
        // Hands the app's AssetManager to native code at construction, before the camera reference
        // exists.
        jniInit(context.getAssets());
        mCameraRef = new MFEAndroidCamera.SingletonReference(context, MFEHairCameraFactory.instance);
    }

    public MFEHairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        jniInit(context.getAssets());
        mCameraRef = new MFEAndroidCamera.SingletonReference(context, MFEHairCameraFactory.instance);
    }

    @Override
    public void onRenderingDone(int fboTexId) {
        if (null != mVideoRecorder) {
            mVideoRecorder.getMakeupSurface().renderFramebufferSync(videoFrameBufferDimension[0], videoFrameBufferDimension[1], fboTexId, mVideoRecorder.getCurrentPresentationTimeNanoSec());
        }
    }

    @Override
    public void onNewCameraFrame(MFEImage image) {
        synchronized (mControlLock) {
            if (mClosed) {
                Log.w(TAG, "HairView is closed, ignoring received frame");
                return;
            }
            if (mHairTrackingThread == null) {
                return;
            }
            // Camera frames pass the flags (true, false); photo frames pass (isNewFrame, true).
            onHairTrackingDone(mHairTrackingThread.trackFrame(image.getBitmap(), true, false));
        }
    }

    @Override
    public void onProcessCameraFrameErrors(ArrayList<Throwable> throwables) {
        HairViewErrorCallback cb = mErrorCallbackRef.get();
        if (cb != null) {
            cb.onHairViewError(throwables);
        }
    }

    @Override
    public void onRenderThreadStart(EGLContext eglContext) {
        if (mHairTrackingThread == null) {
            mHairTrackingThread = new HairTrackingThread(getContext(), mRegion, eglContext, this);
        }
        mHairTrackingThread.onResume(eglContext);
        mHairTrackingThread.resumeTrack();
    }

    @Override
    public void onRenderThreadStop() {
        if(null != mHairTrackingThread){
            mHairTrackingThread.pauseTrack();
            mHairTrackingThread.onPause();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        synchronized (mControlLock) {
            mLastDrawAlreadyFinished = true;
            mControlLock.notify();
            mRenderer.onSurfaceViewDestroyed();
            if(null != mHairTrackingThread){
                mHairTrackingThread.onPause();
            }
        }
    }

    @Override
    public void onReceivedStaticFrame(Bitmap frameBmp, boolean isNewFrame) {
        synchronized (mControlLock) {
            if (mClosed) {
                throw new AssertionError("RenderThread is closed");
            }
            if(mHairTrackingThread == null){
                throw new AssertionError("RenderThread is not ready.");
            }
            onHairTrackingDone(mHairTrackingThread.trackFrame(frameBmp, isNewFrame, true));
        }
    }

    @Override
    public void onTrackerReady() {
        mPrepareCallback.onHairViewReady();
    }

    /**
     * A null result produces no callback and no redraw; otherwise the order is hair-state
     * callback, renderer update, FPS tick, then one requestRender, which draws the frame in
     * when-dirty mode.
     */
    private void onHairTrackingDone(HairTrackingData trackResult) {
        if(trackResult == null) {
            return;
        }
        HairViewHairStateCallback cb = mStateCallbackRef.get();
        if (cb != null) {
            cb.onHairStateUpdated(trackResult.frame, trackResult.didDetectHair);
        }
        mRenderer.updateHairTrackingData(trackResult);
        fpsTracker.tick();
        requestRender();
    }

    @Override
    public void onHairTrackingStopped(boolean trackerCanBeReused) {
        if (trackerCanBeReused &&
                mCurrentInputState.get() == InputState.STATIC_IMAGE &&
                mStaticFrameProducer != null) {
            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        if (mStaticFrameProducer != null) {
                            mStaticFrameProducer.reTrackFrame(true);
                        }
                    });
        }
    }

    @Override
    public void onStaticFrameProducerStarted() {
        requestRender();
    }

    /**
     * Forwards configuration changes to the camera while it is still held.
     */
    public void onConfigurationChanged(Context context) {
        MFEAndroidCamera cam = mCameraRef.get();
        if (cam != null) {
            cam.onConfigurationChanged(context);
        }
    }

    public boolean hasRenderThreadStarted(){
        return mRenderer.hasRenderThreadStarted();
    }

    public void pauseTrack(){
        if(null != mHairTrackingThread){
            mHairTrackingThread.pauseTrack();
        }
    }

    public void resumeTrack(){
        if(null != mHairTrackingThread){
            mHairTrackingThread.resumeTrack();
        }
    }

    /**
     * Must run once before any method that touches mRenderer; sets a GLES 2 context and when-dirty
     * rendering, so frames are drawn only on requestRender; a null region throws
     * IllegalArgumentException.
     */
    public void init(Region region, HairViewPrepareCallback prepareCallback) {
        serverRegion = region;
        if (region == null) {
            throw new IllegalArgumentException("region must not be null");
        }

        mRegion = region;
        mPrepareCallback = prepareCallback;
        setEGLContextClientVersion(2);
        //Init Renderer
        mRenderer = new MFERenderer(getContext(), region, this);
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Holding mControlLock keeps closing from interleaving with frame delivery in the two frame
     * callbacks.
     */
    public void close() {
        synchronized (mControlLock) {
            doClose();
        }
    }

    /**
     * Stopping camera frames runs as a FutureTask on the UI thread, and get blocks until it
     * finishes; interruption or a failure in the task is rethrown as RuntimeException before any
     * other teardown.
     */
    private void doClose() {
        MFEAndroidCamera cam = mCameraRef.get();
        if (cam != null) {
            FutureTask<Boolean> syncTask = new FutureTask<>(
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            cam.stopCameraFramesForCallback(MFEHairView.this);
                            return true;
                        }
                    });
            MFEGeneralUtil.runOnUIThread(syncTask);
            try {
                syncTask.get();
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // After the camera link is gone, the camera reference, tracking thread and photo producer
        // are released in that order, and mClosed is set last.
        mCameraRef.release();
        if (null != mHairTrackingThread) {
            mHairTrackingThread.close();
        }
        mHairTrackingThread = null;
        if (null != mStaticFrameProducer) {
            mStaticFrameProducer.stop();
            mStaticFrameProducer = null;
        }
        mClosed = true;
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * True only when the CAMERA runtime permission is granted.
     */
    private boolean hasCameraPermission() {
        return (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * UI thread only; an immutable bitmap is copied to a mutable ARGB_8888 one, but a mutable
     * bitmap in another config is rejected, e.g. mutable RGB_565 throws while immutable RGB_565 is
     * copied and accepted.
     */
    public void startRunningWithPhoto(Bitmap bmp) {
        if (!MFEGeneralUtil.isUIThread()) {
            throw new IllegalStateException("must call startRunningWithPhoto() of MFEHairView in UI thread");
        }
        if (!bmp.isMutable()) {
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (bmp == null || bmp.isRecycled() || bmp.getWidth() <= 0 || bmp.getHeight() <= 0 || bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Invalid bitmap to apply makeup on");
        }
        MFEAndroidCamera cam = mCameraRef.get();
        if (cam != null) {
            // Camera frames are stopped first so they do not mix with photo frames.
            cam.stopCameraFramesForCallback(this);
        }
        // The state changes before the new producer starts, so tracker-restart handling already
        // sees STATIC_IMAGE.
        mCurrentInputState.set(InputState.STATIC_IMAGE);
        if (null != mStaticFrameProducer) {
            mStaticFrameProducer.stop();
        }
        mStaticFrameProducer = new StaticFrameProducer(this, bmp);
        mStaticFrameProducer.start();
        fpsTracker.start();
    }

    public void startRunningWithCamera(Context context, MFEAndroidCameraParameters parameters) {
        // UI thread only; the photo producer is dropped before the state changes, and a closed
        // view throws because the camera reference is gone.
        if (!MFEGeneralUtil.isUIThread()) {
            throw new IllegalStateException("must call startRunningWithCamera() of MFEMakeupEngine in UI thread");
        }
        if (null != mStaticFrameProducer) {
            mStaticFrameProducer.stop();
            mStaticFrameProducer = null;
        }
        mCurrentInputState.set(InputState.CAMERA_LIVE_FEED);
        MFEAndroidCamera cam = mCameraRef.get();
        if (cam == null) {
            throw new IllegalStateException("This method cannot be called after MFEHairView.close() is called");
        }
        // The camera is resumed, configured and then registered for frames, in that order.
        cam.onResume(context);
        cam.setCameraParameters(context, parameters);
        cam.requestCameraFramesForCallback(context, this);
    }

    /**
     * Each look is cloned, so later edits by the caller do not reach the renderer; a null
     * collection passes an empty array.
     */
    public void setLooks(Collection<HairColoringLook> lookList) {
        HairColoringLook[] looks = new HairColoringLook[0];
        if (null != lookList) {
            HairColoringLook[] inLooks = lookList.toArray(new HairColoringLook[0]);
            looks = new HairColoringLook[inLooks.length];
            for (int i = 0; i < inLooks.length; i++) {
                looks[i] = inLooks[i].clone();
            }
        }
        //Different Render Versions requires different HairTrack Versions
        if (looks.length > 0) {
            if (mHairTrackingThread != null) {
                mHairTrackingThread.setRenderingVersion(looks[0].renderingVersion);
            }
        }
        // update renderer settings
        synchronized (mRenderer) {
            mRenderer.setLooks(looks);
        }

        //Update Render Surface
        requestRender();
    }

    /**
     * Sends the smoothing amount to the renderer under its monitor and asks for a redraw.
     */
    public void setSkinSmoothingAmount(float smoothAmount) {
        // update renderer settings
        synchronized (mRenderer) {
            mRenderer.setSkinSmoothingAmount(smoothAmount);
        }
        //Update Render Surface
        requestRender();
    }

    /**
     * Sends the root-recoloring switch to the renderer under its monitor and asks for a redraw.
     */
    public void setEnableRootRecoloring(boolean enableRootRecoloring) {
        synchronized (mRenderer) {
            mRenderer.setEnableRootRecoloring(enableRootRecoloring);
        }
        //Update Render Surface
        requestRender();
    }

    public void setErrorCallback(HairViewErrorCallback cb) {
        mErrorCallbackRef = new WeakReference<>(cb);
    }

    public void setHairStateCallback(HairViewHairStateCallback cb) {
        mStateCallbackRef = new WeakReference<>(cb);
    }

    public void startRecordingOutputToVideoFile(File videoFile, boolean recordAudio) {

        // Runs on the render thread after the current draw, where the renderer's EGL context is
        // current and can be shared with the recorder; any earlier recorder is stopped and
        // released first.
        mRenderer.postOnDrawEnd(() -> {
            if (mVideoRecorder != null) {
                mVideoRecorder.stopRecording();
                mVideoRecorder.getMakeupSurface().release();
                mVideoRecorder = null;
            }

            EGLContext sharedContext = EGL14.eglGetCurrentContext();
            mVideoRecorder = new MFEMakeupVideoRecorder(sharedContext, videoFile, recordAudio);
            videoFrameBufferDimension = new int[2];
            mRenderer.jniGetFramebufferWidthHeight(videoFrameBufferDimension);
            Log.d(TAG, "height: " + videoFrameBufferDimension[1] + " width: " + videoFrameBufferDimension[0]);
            // Framebuffer setup happens only when the reported width is positive.
            if (videoFrameBufferDimension[0] > 0) {
                mVideoRecorder.setupWithFramebuffer(videoFrameBufferDimension[0], videoFrameBufferDimension[1]);
            }
        });
    }

    /**
     * Passed to both the renderer and the tracking thread.
     */
    public enum Region {
        US, Europe, China;
    }

    public interface HairViewPrepareCallback {
        void onHairViewReady();
    }

    public interface HairViewErrorCallback {
        void onHairViewError(ArrayList<Throwable> errors);
    }

    public interface HairViewHairStateCallback {
        void onHairStateUpdated(Bitmap frame, boolean foundHair);
    }

    public interface RecordVideoOutputCompletionHandler {
        void onVideoRecorded(File videoFile, boolean hasAudio, long videoFrameCount, long audioFrameCount);
    }

    /**
     * Public alias of the renderer's hair-color callback type.
     */
    public interface OriginalHairColorCallback extends  MFERenderer.OriginalHairColorCallback {
        @Override
        void onOriginalHairColorDetected(int[] color);
    }

    public void stopRecording(RecordVideoOutputCompletionHandler completionCallback) {
        // Runs after the current draw, on the thread that runs postOnDrawEnd tasks; file, audio
        // flag and frame counts are read before the recorder is dropped, and the handler is called
        // on that same thread.
        mRenderer.postOnDrawEnd(() -> {
            if (mVideoRecorder != null) {
                mVideoRecorder.stopRecording();

                mVideoRecorder.getMakeupSurface().release();

                File videoFile = mVideoRecorder.mVideoFile;
                boolean hasAudio = mVideoRecorder.mHasAudio;
                long videoFrameCount = mVideoRecorder.videoFrameCount;
                long audioFrameCount = mVideoRecorder.audioFrameCount;
                mVideoRecorder = null;

                if (completionCallback != null) {
                    completionCallback.onVideoRecorded(videoFile, hasAudio, videoFrameCount, audioFrameCount);
                }
            } else {
                // Without an active recorder, the handler still gets a call, with (null, false, 0,
                // 0).
                Log.e(TAG, "video recorder null");
                if (completionCallback != null) {
                    completionCallback.onVideoRecorded(null, false, 0, 0);
                }
            }
        });
    }

    /**
     * With a photo shown, the frame is retracked so the change is drawn; live camera frames show
     * it on the next frame.
     */
    public void clearTargetColor() {
        mRenderer.clearTargetColor();
        if (mCurrentInputState.get() == InputState.STATIC_IMAGE && mStaticFrameProducer != null) {
            mStaticFrameProducer.reTrackFrame();
        }
    }

    /**
     * Same behavior as setCompareRatio.
     */
    @Deprecated
    public void updateCompareRatio(float compareRatio){
        mRenderer.updateSplitRatio(compareRatio);
        if (mCurrentInputState.get() == InputState.STATIC_IMAGE && mStaticFrameProducer != null) {
            mStaticFrameProducer.reTrackFrame();
        }
    }

    /**
     * Sends the ratio to the renderer's split setting, then retracks the photo so the change is
     * drawn.
     */
    public void setCompareRatio(float compareRatio) {
        mRenderer.updateSplitRatio(compareRatio);
        if (mCurrentInputState.get() == InputState.STATIC_IMAGE && mStaticFrameProducer != null) {
            mStaticFrameProducer.reTrackFrame();
        }
    }

    /**
     * The renderer's result is reposted to the main looper before the caller's callback runs.
     */
    public void getOriginalHairColor(OriginalHairColorCallback callback){
        mRenderer.getOriginalHairColor((int[] colors) -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onOriginalHairColorDetected(colors);
            });
        });
    }

    /**
     * Capture is enabled, the photo is retracked so one frame is drawn with capture on, and the
     * callback is then registered; exceptions from capture go to the error callback, not to cb.
     */
    public void captureFrame(MFERenderer.FrameCaptureCallback cb) {
        mRenderer.enableCapture();
        if (mCurrentInputState.get() == InputState.STATIC_IMAGE && mStaticFrameProducer != null) {
            mStaticFrameProducer.reTrackFrame();
        }
        try {
            mRenderer.capture(cb);
        } catch (Exception e) {
            HairViewErrorCallback errorCallback = mErrorCallbackRef.get();
            if (errorCallback != null) {
                errorCallback.onHairViewError(new ArrayList<>(Collections.singletonList(e)));
            }
        }
    }

    /**
     * Captures a frame and center-crops it to the renderer's output size,
     * so the aspect ratio of the view is maintained.
     * @param captureCallback : called when image received, or with error
     */
    public void captureFrameMaintainAspect(MFERenderer.FrameCaptureCallback captureCallback) {
        captureFrame(new MFERenderer.FrameCaptureCallback() {
            @Override
            public void onFrameCaptured(Bitmap capturedFrameBitmap, Bitmap overlayBitmap, int width, int height) {
                // Both bitmaps are cropped to the renderer's output size, and that size replaces
                // the reported width and height; errors reach both the view's error callback and
                // the caller.
                int outputWidth = mRenderer.getOutputWidth();
                int outputHeight = mRenderer.getOutputHeight();
                Log.d(TAG, "MFEHairView width: " + outputWidth + ", height: " + outputHeight);
                capturedFrameBitmap = scaleCenterCrop(capturedFrameBitmap, outputHeight, outputWidth);
                overlayBitmap = scaleCenterCrop(overlayBitmap, outputHeight, outputWidth);
                captureCallback.onFrameCaptured(capturedFrameBitmap, overlayBitmap, outputWidth, outputHeight);
            }

            @Override
            public void onError(Exception error) {
                HairViewErrorCallback errorCallback = mErrorCallbackRef.get();
                if (errorCallback != null) {
                    errorCallback.onHairViewError(new ArrayList<>(Collections.singletonList(error)));
                }
                captureCallback.onError(error);
            }
        });
    }

    /**
     * Blocks the calling thread; the photo is retracked and tracking paused, then the producer,
     * camera and renderer are stopped before the wait for one last draw.
     */
    public void onPause() {
        if (mHairTrackingThread != null) {
            if (mCurrentInputState.get() == InputState.STATIC_IMAGE && mStaticFrameProducer != null) {
                mStaticFrameProducer.reTrackFrame();
            }

            mHairTrackingThread.pauseTrack();
        }

        if (null != mStaticFrameProducer) {
            mStaticFrameProducer.stop();
        }

        MFEAndroidCamera cam = mCameraRef.get();
        if (cam != null) {
            cam.onPause();
        }

        mRenderer.setTurnOffRenderer(true);

        if (mRenderer.hasRenderThreadStarted()) {
            // Wait for the render thread to finish its last draw
            mLastDrawAlreadyFinished = false;
            // The runnable after the next draw sets the flag and wakes this thread; requestRender
            // makes sure that draw happens.
            mRenderer.postOnDrawEnd(new Runnable() {
                @Override
                public void run() {
                    synchronized (mControlLock) {
                        mLastDrawAlreadyFinished = true;
                        mControlLock.notifyAll();
                    }
                }
            });
            requestRender();
            synchronized (mControlLock) {
                // Checked again under the lock because the render thread may have stopped since
                // the outer check, leaving nothing to set the flag.
                if (!mRenderer.hasRenderThreadStarted() && !mLastDrawAlreadyFinished) {
                    throw new RuntimeException("You will wait forever");
                }

                try {
                    // Testing the flag under the lock avoids waiting on a notify that already
                    // happened; an interrupt is reported to the error callback and the method
                    // returns.
                    if (!mLastDrawAlreadyFinished) {
                        mControlLock.wait();
                    }
                } catch (InterruptedException e) {
                    HairViewErrorCallback errorCallback = mErrorCallbackRef.get();
                    if (errorCallback != null) {
                        errorCallback.onHairViewError(new ArrayList<>(Collections.singletonList(e)));
                    }
                }
            }
        }
    }

    /**
     * Throws after close; tracking is resumed here only if the render thread is running, since
     * onRenderThreadStart resumes it otherwise.
     */
    public void onResume() {
        if (mClosed) {
            throw new RuntimeException("MFEHairView has been closed and can no longer be used");
        }

        mRenderer.setTurnOffRenderer(false);
        requestRender();
        if (mRenderer.hasRenderThreadStarted()) {
            if (mHairTrackingThread != null) {
                mHairTrackingThread.resumeTrack();
            }
        }

        // The same producer is restarted, and the camera is resumed if still held, followed by
        // another redraw.
        if (null != mStaticFrameProducer) {
            mStaticFrameProducer.start();
        }

        MFEAndroidCamera cam = mCameraRef.get();
        if (cam != null) {
            cam.onResume(getContext());
        }

        requestRender();
    }

    private native void jniInit(AssetManager assetManager);

    public native static void registerNatives();

    /**
     * Scales by the larger ratio so the image covers the target, and trims the overflow equally
     * from both sides; note height comes before width. Example: 1000x500 into 400x400 gives scale
     * max(0.4, 0.8)=0.8, size 800x400, left=-200, top=0, cutting 200 pixels from each side.
     */
    private static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float scale = Math.max(newWidth / (float) sourceWidth, newHeight / (float) sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }
}
