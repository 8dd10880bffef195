package com.selverel.haircoloringmfecommon.utils;

import android.opengl.EGLContext;

/** Use this class to sequentially call GL operations from mulitple threads and automatically put them on the same shared GL Context */

public class MFESharedGLThread extends MFEGLThread {

    /**
     * Static, so every instance of this class shares one holder for the shared context.
     */
    static private final MFESharedEGLContext mSharedEGLContext = new MFESharedEGLContext();

    public MFESharedGLThread(String name) {
        this(name, false);
    }
    public MFESharedGLThread(String name, boolean high_priority) {
        super(name, null, high_priority);
    }


    //always create the GL context on the shared context; a caller-supplied share context is rejected
    protected void createGLContext(EGLContext sharedContext)
    {
        if(sharedContext != null)
            throw new IllegalArgumentException("cannot create GL context with a user specified share context in MFEMakeupGLThread");

        super.createGLContext(mSharedEGLContext.getContext(this));
    }

    //release this thread's context, then tell the shared context this thread no longer uses it
    protected void destroyGLContext() {

        super.destroyGLContext();

        // Runs after super.destroyGLContext, so this thread's context is already released when the
        // shared holder is told.
        mSharedEGLContext.onThreadContextReleased(this);
    }
}
