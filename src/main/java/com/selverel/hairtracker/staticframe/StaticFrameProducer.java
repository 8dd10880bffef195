/*
 * Hands one fixed bitmap to a consumer: once on its own looper thread after start, then again on
 * demand through reTrackFrame on the caller's thread. A shared flag records whether the consumer
 * has yet seen the frame, so the first delivery reports it as new and later ones do not unless the
 * caller asks. stop raises a cancel flag, marks the frame new again and quits the thread.
 */
package com.selverel.hairtracker.staticframe;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

public class StaticFrameProducer {
    private static final String TAG = "MFEHair";
    private final Bitmap frame;

    protected final StaticFrameConsumer mStaticFrameConsumer;

    /**
     * Also the lock around each delivery and flag reset, so the posted delivery and reTrackFrame
     * never interleave.
     */
    private final AtomicBoolean mIsNewFrame = new AtomicBoolean(true);
    private Handler mFrameThreadHandler;
    private HandlerThread mFrameThread;

    public StaticFrameProducer(StaticFrameConsumer staticFrameConsumer,
                               Bitmap frame) {
        if (frame.isRecycled()) {
            throw new RuntimeException(
                    "Accessing a recycled bitmap can cause undefined behaviour"
            );
        }

        mStaticFrameConsumer = staticFrameConsumer;
        this.frame = frame;

        mIsNewFrame.set(true);
    }

    private final AtomicBoolean mShouldStop = new AtomicBoolean(false);

    public void start() {
        if (frame == null) {
            return;
        }

        mFrameThread = new HandlerThread(TAG);
        mFrameThread.start();

        mFrameThreadHandler = new Handler(mFrameThread.getLooper());

        mShouldStop.set(false);
        // Runs on the caller's thread before the frame is posted, so the consumer hears of the
        // start before any frame arrives.
        mStaticFrameConsumer.onStaticFrameProducerStarted();

        mFrameThreadHandler.post(() -> {
            synchronized (mIsNewFrame) {
                // A stop before this runs cancels the delivery, and the frame stays new.
                if (mShouldStop.get()) {
                    return;
                }
                mStaticFrameConsumer.onReceivedStaticFrame(frame, mIsNewFrame.get());
                mIsNewFrame.set(false);
            }
        });
    }

    public void reTrackFrame(boolean isNewFrame) {
        synchronized (mIsNewFrame) {
            // The caller's flag is ORed with the stored one: after stop, reTrackFrame(false) still
            // reports true once, then false.
            mStaticFrameConsumer.onReceivedStaticFrame(frame, isNewFrame || mIsNewFrame.get());
            mIsNewFrame.set(false);
        }
    }

    public void reTrackFrame() {
        reTrackFrame(false);
    }


    public void stop() {
        mShouldStop.set(true);
        mIsNewFrame.set(true);
        if (mFrameThread != null) {
            // quitSafely can still run a delivery that is already due, which the stop flag then
            // cancels.
            mFrameThread.quitSafely();
            mFrameThread = null;
        }
    }
}
