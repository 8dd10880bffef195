package com.selverel.haircoloringmfecommon.utils;

import android.opengl.EGL14;
import android.opengl.EGLContext;

import java.util.ArrayList;

/**
 * Keeps the threads of one share group: a new thread shares with the context of the oldest
 * thread still alive, or starts a new group when none is.
 */
public class MFESharedEGLContext {

    private final ArrayList<MFEGLThread> mThreads = new ArrayList<>();

    public synchronized EGLContext getContext(MFEGLThread thread) {
        EGLContext context = mThreads.isEmpty() ? EGL14.EGL_NO_CONTEXT : mThreads.get(0).getGLContext();
        mThreads.add(thread);
        return context;
    }

    public synchronized void onThreadContextReleased(MFEGLThread thread) {
        mThreads.remove(thread);
    }
}
