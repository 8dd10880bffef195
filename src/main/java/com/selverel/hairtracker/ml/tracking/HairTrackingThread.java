package com.selverel.hairtracker.ml.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.selverel.haircoloringmfecommon.utils.MFEGLThread;
import com.selverel.hairtracker.MFEHairTrackerNCNN;
import com.selverel.hairtracker.api.MFEHairView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tracks hair in frames with an {@link MFEHairTrackerNCNN} on its own GL thread, which shares the
 * renderer's context so that the frame textures it uploads can be drawn by the renderer.
 */
public class HairTrackingThread {

    public interface HairTrackingThreadCallback {
        void onTrackerReady();

        void onHairTrackingStopped(boolean trackerCanBeReused);
    }

    private final Context mContext;
    private final MFEHairView.Region mRegion;
    private final HairTrackingThreadCallback mCallback;
    private final AtomicBoolean mTrackPaused = new AtomicBoolean(false);

    // Used on the GL thread only.
    private MFEGLThread mGLThread;
    private EGLContext mSharedContext;
    private MFEHairTrackerNCNN mTracker;
    private MFEHairTrackerNCNN.GuidedFilterMode mGuidedFilterMode = MFEHairTrackerNCNN.GuidedFilterMode.FixedRadius;
    private int mRenderingVersion = 1;
    private int mFrameTextureId = 0;
    private boolean mClosed = false;

    // The last detection, reused when the same frame is tracked again.
    private Bitmap mLastFrame;
    private Bitmap mLastMask;
    private MFEHairTrackerNCNN.DetectedPoints mLastPoints;
    private boolean mLastDidDetectHair;
    private HairTrackingData.RootRecoloringData mLastRootRecoloringData;

    public HairTrackingThread(Context context, MFEHairView.Region region, EGLContext sharedContext, HairTrackingThreadCallback callback) {
        mContext = context;
        mRegion = region;
        mCallback = callback;
        mSharedContext = sharedContext;
        mGLThread = new MFEGLThread("MFEHairTracking", sharedContext, false);
    }

    /**
     * Creates the tracker if there is none, on a GL thread sharing the given context, and reports
     * ready.
     */
    public synchronized void onResume(EGLContext sharedContext) {
        if (mClosed) {
            return;
        }
        if (sharedContext != null && !sharedContext.equals(mSharedContext)) {
            // A new render context: textures must be shared with that one now.
            closeGLThread();
            mSharedContext = sharedContext;
            mGLThread = new MFEGLThread("MFEHairTracking", sharedContext, false);
        }
        mGLThread.runOnGLThreadSync(() -> {
            if (mTracker == null) {
                mTracker = new MFEHairTrackerNCNN(mContext, mRegion, mGuidedFilterMode);
            }
        });
        mCallback.onTrackerReady();
    }

    public synchronized void onPause() {
        if (!mClosed) {
            mGLThread.runOnGLThreadSync(this::releaseTracker);
        }
    }

    public synchronized void close() {
        if (!mClosed) {
            closeGLThread();
            mClosed = true;
        }
    }

    public void pauseTrack() {
        mTrackPaused.set(true);
    }

    public void resumeTrack() {
        mTrackPaused.set(false);
    }

    /**
     * Rendering version 2 tracks with a variable-radius guided filter, others with a fixed radius.
     * A change rebuilds the tracker and reports tracking stopped, so that a photo is tracked again.
     */
    public void setRenderingVersion(int renderingVersion) {
        synchronized (this) {
            if (renderingVersion == mRenderingVersion || mClosed) {
                return;
            }
            mRenderingVersion = renderingVersion;
            mGuidedFilterMode = renderingVersion == 2
                    ? MFEHairTrackerNCNN.GuidedFilterMode.VariableRadius
                    : MFEHairTrackerNCNN.GuidedFilterMode.FixedRadius;
            mGLThread.runOnGLThreadSync(() -> {
                if (mTracker != null) {
                    releaseTracker();
                    mTracker = new MFEHairTrackerNCNN(mContext, mRegion, mGuidedFilterMode);
                }
            });
        }
        mCallback.onHairTrackingStopped(true);
    }

    /**
     * Returns a new tracking result for the frame, or null while paused, not ready or closed. A
     * frame tracked again that is not new reuses the last detection.
     */
    public synchronized HairTrackingData trackFrame(final Bitmap frame, final boolean isNewFrame, final boolean isStaticFrame) {
        if (mClosed || mTrackPaused.get()) {
            return null;
        }
        final AtomicReference<HairTrackingData> result = new AtomicReference<>();
        mGLThread.runOnGLThreadSync(() -> {
            if (mTracker == null) {
                return;
            }
            if (isNewFrame || frame != mLastFrame || mLastMask == null) {
                detect(frame);
            }
            HairTrackingData data = new HairTrackingData();
            data.frame = frame;
            data.mask = mLastMask;
            data.frameTextureId = mFrameTextureId;
            data.leftBrowPt = mLastPoints.leftBrowPt;
            data.rightBrowPt = mLastPoints.rightBrowPt;
            data.nosePt = mLastPoints.nosePt;
            data.isStaticFrame = isStaticFrame;
            data.didDetectHair = mLastDidDetectHair;
            data.rootRecoloringData = mLastRootRecoloringData;
            result.set(data);
        });
        return result.get();
    }

    private void detect(Bitmap frame) {
        Bitmap mask = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        MFEHairTrackerNCNN.DetectedPoints points = new MFEHairTrackerNCNN.DetectedPoints();
        boolean didDetectHair = mTracker.recognizeImage(frame, frame, mask, points, false);

        HairTrackingData.RootRecoloringData rootRecoloringData = null;
        if (didDetectHair) {
            rootRecoloringData = new HairTrackingData.RootRecoloringData();
            rootRecoloringData.origMask = mask;
            rootRecoloringData.rootMask = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            mTracker.preprocessForRootRecoloring(frame, mask, points, rootRecoloringData);
        }

        if (mFrameTextureId == 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mFrameTextureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTextureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
        // The renderer draws the texture from its own thread: finish the upload first.
        GLES20.glFinish();

        mLastFrame = frame;
        mLastMask = mask;
        mLastPoints = points;
        mLastDidDetectHair = didDetectHair;
        mLastRootRecoloringData = rootRecoloringData;
    }

    /**
     * Releases the tracker and deletes the frame texture while the thread's context is current,
     * so that the next detect() makes a new one, then ends the thread.
     */
    private void closeGLThread() {
        mGLThread.runOnGLThreadSync(() -> {
            releaseTracker();
            GLES20.glDeleteTextures(1, new int[]{mFrameTextureId}, 0);
            mFrameTextureId = 0;
        });
        mGLThread.close();
    }

    private void releaseTracker() {
        if (mTracker != null) {
            mTracker.close();
            mTracker = null;
        }
        mLastFrame = null;
        mLastMask = null;
    }
}
