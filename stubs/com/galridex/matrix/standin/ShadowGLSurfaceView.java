/*
 * Stand-in for the GPU surface: Robolectric's GLSurfaceView never calls its Renderer. This one runs
 * the Renderer on its own render thread, as GLSurfaceView's GL thread does: onSurfaceCreated and
 * onSurfaceChanged once the attached view has a size (and onSurfaceChanged again when the size
 * changes), then one onDrawFrame after each size change and each requestRender, and queued events
 * in order, on that thread. What the Renderer throws is printed and the thread goes on.
 */
package com.galridex.matrix.standin;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final List<RenderThread> sThreads = new CopyOnWriteArrayList<>();
    /**
     * How many surface changes, events and draws the render threads have run.
     */
    public static final AtomicLong work = new AtomicLong();

    @RealObject
    private GLSurfaceView realView;
    private RenderThread mThread;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mThread = new RenderThread(renderer, realView);
        sThreads.add(mThread);
        mThread.start();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        mThread.post(null);
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        mThread.post(event);
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    /**
     * Waits until every render thread has drawn what was asked of it.
     */
    public static void waitForRenderThreads() throws InterruptedException {
        for (RenderThread thread : sThreads) {
            thread.waitForIdle();
        }
    }

    private static class RenderThread extends Thread {
        private final GLSurfaceView.Renderer mRenderer;
        private final GLSurfaceView mView;
        private final ArrayDeque<Runnable> mEvents = new ArrayDeque<>();
        private boolean mRenderRequested;
        private boolean mIdle;
        private int mWidth;
        private int mHeight;

        RenderThread(GLSurfaceView.Renderer renderer, GLSurfaceView view) {
            super("GLThread-standin");
            setDaemon(true);
            mRenderer = renderer;
            mView = view;
        }

        /**
         * A null event asks for a draw.
         */
        synchronized void post(Runnable event) {
            if (event == null) {
                mRenderRequested = true;
            } else {
                mEvents.add(event);
            }
            mIdle = false;
            notifyAll();
        }

        synchronized void waitForIdle() throws InterruptedException {
            while (!mIdle) {
                wait();
            }
        }

        private boolean hasNewSize() {
            return mView.isAttachedToWindow() && mView.getWidth() > 0 && mView.getHeight() > 0
                    && (mView.getWidth() != mWidth || mView.getHeight() != mHeight);
        }

        @Override
        public void run() {
            while (true) {
                Runnable event = null;
                boolean sizeChanged = false;
                synchronized (this) {
                    while (true) {
                        if (hasNewSize()) {
                            sizeChanged = true;
                            break;
                        }
                        if (!mEvents.isEmpty()) {
                            event = mEvents.poll();
                            break;
                        }
                        if (mRenderRequested && mWidth > 0) {
                            mRenderRequested = false;
                            break;
                        }
                        mIdle = true;
                        notifyAll();
                        try {
                            wait(20);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    mIdle = false;
                }
                work.incrementAndGet();
                try {
                    if (sizeChanged) {
                        if (mWidth == 0) {
                            mRenderer.onSurfaceCreated(null, null);
                        }
                        mWidth = mView.getWidth();
                        mHeight = mView.getHeight();
                        mRenderer.onSurfaceChanged(null, mWidth, mHeight);
                        post(null);
                    } else if (event != null) {
                        event.run();
                    } else {
                        mRenderer.onDrawFrame(null);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
