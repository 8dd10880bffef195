package com.selverel.haircoloringmfecommon.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * A thread that owns an EGL context, shared with the one given, and runs GL work with it current.
 * It draws into an off-screen surface until a window surface is set.
 */
public class MFEGLThread {

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final HandlerThread mThread;
    private final Handler mHandler;

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig mConfig;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mOffscreenSurface = EGL14.EGL_NO_SURFACE;
    /**
     * The surface drawn into: the window surface when one is set, else the off-screen one.
     */
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

    public MFEGLThread(String name, final EGLContext sharedContext, boolean highPriority) {
        mThread = new HandlerThread(name, highPriority ? Process.THREAD_PRIORITY_DISPLAY : Process.THREAD_PRIORITY_DEFAULT);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        runOnGLThreadSync(() -> createGLContext(sharedContext));
    }

    /**
     * Runs the task on this thread with the context current and returns when it is done; from
     * this thread itself it runs at once.
     */
    public void runOnGLThreadSync(Runnable runnable) {
        MFEGeneralUtil.runSynchronously(mHandler, runnable);
    }

    /**
     * Draws into that window surface from now on; null goes back to the off-screen surface.
     */
    public void setSurface(final Object surface) {
        runOnGLThreadSync(() -> {
            EGLSurface previous = mSurface;
            mSurface = surface == null ? mOffscreenSurface
                    : EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
            if (previous != mOffscreenSurface) {
                EGL14.eglDestroySurface(mDisplay, previous);
            }
        });
    }

    /**
     * For the next swap of the current surface; call on this thread.
     */
    public void setPresentationTime(long nanos) {
        EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, nanos);
    }

    /**
     * Shows what was drawn into the current surface; call on this thread.
     */
    public void swapBuffer() {
        EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    EGLContext getGLContext() {
        return mContext;
    }

    /**
     * Releases the context and ends the thread.
     */
    public void close() {
        runOnGLThreadSync(this::destroyGLContext);
        mThread.quitSafely();
    }

    protected void createGLContext(EGLContext sharedContext) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mDisplay, version, 0, version, 1);
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT | EGL14.EGL_WINDOW_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        EGL14.eglChooseConfig(mDisplay, configAttributes, 0, configs, 0, 1, configCount, 0);
        mConfig = configs[0];
        mContext = EGL14.eglCreateContext(mDisplay, mConfig,
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mOffscreenSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig,
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        mSurface = mOffscreenSurface;
        EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
    }

    protected void destroyGLContext() {
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (mSurface != mOffscreenSurface) {
            EGL14.eglDestroySurface(mDisplay, mSurface);
        }
        EGL14.eglDestroySurface(mDisplay, mOffscreenSurface);
        EGL14.eglDestroyContext(mDisplay, mContext);
        mSurface = mOffscreenSurface = EGL14.EGL_NO_SURFACE;
        mContext = EGL14.EGL_NO_CONTEXT;
    }
}
