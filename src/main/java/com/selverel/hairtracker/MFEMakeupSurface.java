/*
 * Draws a texture from an offscreen framebuffer onto an output surface, using a dedicated GL
 * thread that shares the EGL context given at construction. setSurface hands the surface to that
 * thread, stores its size in atomics and asks the internal callback for a render.
 * renderFramebufferSync then does its work inside a runnable given to runOnGLThreadSync: it binds
 * the default framebuffer, clears it to black, hands a fullscreen quad and the texture id to the
 * native helper, and swaps buffers. Timings go into an MFEDebugInfo that the user callback
 * supplies or that is created locally, and return through onRenderDone. Both callbacks are held
 * weakly, and subclasses can override getVertices and getTextureCoordinates to change how the
 * framebuffer maps onto the surface.
 */
package com.selverel.hairtracker;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.selverel.haircoloringmfecommon.utils.MFEDebugInfo;
import com.selverel.haircoloringmfecommon.utils.MFETimer;
import com.selverel.hairtracker.a.a;
import com.selverel.haircoloringmfecommon.utils.MFEGLThread;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MFEMakeupSurface {

    private static final String kMFEMakeupSurfaceDebugInfoName = "Surface";

    /**
     * Created with the object, but its methods are only called inside runnables given to the GL
     * thread.
     */
    private final a mNative = new a();

    private MFEGLThread mGLThread;

    /**
     * Each surface gets a distinct thread name such as MFESurfGL0, then MFESurfGL1, from a counter
     * shared by all instances.
     */
    private static String getGLThreadName() {
        return "MFESurfGL" + threadId.getAndIncrement();
    }

    private static AtomicLong threadId = new AtomicLong(0);

    /**
     * Only recorded in the debug info; the render path does not branch on it.
     */
    private AtomicBoolean mRenderBefore = new AtomicBoolean(false);

    /**
     * Written by setSurface from the caller's thread and read on the GL thread, hence atomics;
     * zero means no surface and suppresses drawing.
     */
    private AtomicInteger mSurfaceWidth = new AtomicInteger(0);
    private AtomicInteger mSurfaceHeight = new AtomicInteger(0);

    /**
     * Both references start empty, so a lookup yields null until a setter runs, and a listener
     * that is no longer referenced elsewhere can be collected.
     */
    private WeakReference<MFEMakeupSurfaceCallback> mCallbackRef = new WeakReference<MFEMakeupSurfaceCallback>(null);
    private WeakReference<MFEMakeupSurfaceInternalCallback> mInternalCallbackRef = new WeakReference<MFEMakeupSurfaceInternalCallback>(null);

    /**
     * Package-private hook that setSurface uses to ask its owner for a render after a surface
     * change.
     */
    interface MFEMakeupSurfaceInternalCallback {
        void requestToRender(MFEMakeupSurface me);
    }

    /**
     * getDebugInfoToPopulateOn may return null, in which case a fresh MFEDebugInfo named after
     * kMFEMakeupSurfaceDebugInfoName is used.
     */
    public interface MFEMakeupSurfaceCallback {
        MFEDebugInfo getDebugInfoToPopulateOn();
        void onRenderDone(MFEDebugInfo mfeDebugInfo);
    }

    protected MFEMakeupSurface(boolean debug, EGLContext sharedContext) {
        mGLThread = new MFEGLThread(getGLThreadName(), sharedContext, debug);
    }

    protected MFEMakeupSurface(EGLContext sharedContext) {
        this(false, sharedContext);
    }

    void setInternalCallback(MFEMakeupSurfaceInternalCallback callback) {
        mInternalCallbackRef = new WeakReference<>(callback);
    }

    /**
     * Calls e() through the GL thread first and only then closes the thread, so the native call
     * still runs on the thread used for rendering.
     */
    public void release() {
        mGLThread.runOnGLThreadSync(new Runnable() {
            @Override
            public void run() {
                mNative.e();
            }
        });
        mGLThread.close();
    }

    /**
     * Surface size is read once per call, so a concurrent setSurface affects only the next render.
     */
    public void renderFramebufferSync(final int framebufferWidth, final int framebufferHeight, final int framebufferTextureId, final Long presentationTime) {
        mGLThread.runOnGLThreadSync(new Runnable() {
            @Override
            public void run() {
                MFETimer timer = new MFETimer();

                final boolean renderBefore = mRenderBefore.get();
                // Fetched once, so the same listener, or none, both supplies and receives the
                // debug info even if setCallback runs meanwhile.
                final MFEMakeupSurfaceCallback callback = mCallbackRef.get();

                MFEDebugInfo currentDebugInfo = callback != null ?
                        callback.getDebugInfoToPopulateOn() :
                        null;

                if(currentDebugInfo == null) {
                    currentDebugInfo = new MFEDebugInfo(kMFEMakeupSurfaceDebugInfoName);
                }

                currentDebugInfo.addSimpleDebugInfo("render before", renderBefore);

                final int surfaceWidth = mSurfaceWidth.get();
                final int surfaceHeight = mSurfaceHeight.get();

                currentDebugInfo.addDetailedDebugInfo("surface width", surfaceWidth);
                currentDebugInfo.addDetailedDebugInfo("surface height", surfaceHeight);

                // is surface ready
                if(surfaceWidth <= 0 || surfaceHeight <= 0) {
                    // Returning here skips swapBuffer and onRenderDone, so no completion callback
                    // arrives while no surface is set, for example after clearSurface.
                    return;
                }

                // Pending commands are flushed before binding framebuffer 0, which is then cleared
                // to opaque black over the full surface size.
                GLES20.glFlush();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                currentDebugInfo.addDetailedDebugInfo("framebuffer width", framebufferWidth);
                currentDebugInfo.addDetailedDebugInfo("framebuffer height", framebufferHeight);

                final float[] vertices = getVertices(framebufferWidth, framebufferHeight, surfaceWidth, surfaceHeight);
                final float[] textureCoordinates = getTextureCoordinates(framebufferWidth, framebufferHeight, surfaceWidth, surfaceHeight);

                // Each array must hold four x,y pairs; an override returning anything else drops
                // the frame without a swap or callback.
                if(vertices == null || vertices.length != 8 || textureCoordinates == null || textureCoordinates.length != 8) {
                    return;
                }

                currentDebugInfo.addDetailedDebugInfo("vertices", Arrays.toString(vertices));
                currentDebugInfo.addDetailedDebugInfo("texture coordinates", Arrays.toString(textureCoordinates));

                // If f() returns false, d() runs here; f() is checked again afterwards, so c()
                // runs only when f() is then true, yet the frame still swaps and reports either
                // way.
                if(!mNative.f()) {
                    long nativeInitializationStartTime = timer.wentBy();

                    mNative.d();

                    currentDebugInfo.addDetailedDebugInfo(
                            "native initialization",
                            true
                    );
                    currentDebugInfo.addDetailedDebugInfo(
                            "native initialization time (ms)",
                            timer.wentBy() - nativeInitializationStartTime
                    );
                }

                if(mNative.f()) {
                    long nativeRenderSurfaceRenderStart = timer.wentBy();

                    mNative.c(
                            framebufferTextureId,
                            vertices,
                            textureCoordinates,
                            currentDebugInfo
                    );

                    currentDebugInfo.addDetailedDebugInfo("native render surface time (ms)", timer.wentBy() - nativeRenderSurfaceRenderStart);
                }

                long nativeRenderSurfaceDisplayStart = timer.wentBy();

                // The presentation time is optional and, when given, is set before the swap so it
                // applies to this frame.
                if(presentationTime != null) {
                    mGLThread.setPresentationTime(presentationTime);
                }
                mGLThread.swapBuffer();

                currentDebugInfo.addDetailedDebugInfo("native render surface to display time (ms)", timer.wentBy() - nativeRenderSurfaceDisplayStart);
                // Total is the timer's elapsed time since the runnable started, including any
                // native initialization.
                currentDebugInfo.addSimpleDebugInfo("total render surface time (ms)", timer.wentBy());

                if(callback != null) {
                    callback.onRenderDone(currentDebugInfo);
                }
            }
        });
    }

    public void setRenderBefore(boolean renderBefore) {
        mRenderBefore.set(renderBefore);
    }

    public void setCallback(MFEMakeupSurfaceCallback callback) {
        mCallbackRef = new WeakReference<>(callback);
    }

    /**
     * Size fields are updated before requestToRender, so a render triggered by that call sees the
     * new size.
     */
    public void setSurface(Object surface, int width, int height) {
        final MFEMakeupSurfaceInternalCallback callback = mInternalCallbackRef.get();

        mGLThread.setSurface(surface);
        mSurfaceWidth.set(width);
        mSurfaceHeight.set(height);

        if(callback != null) {
            callback.requestToRender(this);
        }
    }

    /**
     * A zero size makes every later render return before drawing.
     */
    public void clearSurface() {
        this.setSurface(null, 0, 0);
    }

    /**
     * Fullscreen clip-space quad ordered bottom-left, bottom-right, top-left, top-right; the size
     * arguments are unused here but available to overrides.
     */
    protected float[] getVertices(int width, int height, int surfaceWidth, int surfaceHeight) {
        return new float[] {
            -1,  -1,
            1,   -1,
            -1,  1,
            1,   1
        };
    }

    /**
     * v runs opposite to y: the bottom-left vertex (-1, -1) samples texture (0, 1) and the
     * top-left samples (0, 0), flipping the texture vertically.
     */
    protected float[] getTextureCoordinates(int width, int height, int surfaceWidth, int surfaceHeight) {
        return new float[] {
            0, 1,
            1, 1,
            0, 0,
            1, 0
        };
    }
}
