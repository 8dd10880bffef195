package com.selverel.haircoloringmfecommon.utils;

/**
 * Its work is done in the SDK's native library; Java only registers the natives.
 */
public class MFEGLFramebuffer {
    public static native void registerNatives();
}
