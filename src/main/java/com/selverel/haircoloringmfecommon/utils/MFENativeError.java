package com.selverel.haircoloringmfecommon.utils;

/**
 * Its work is done in the SDK's native library; Java only registers the natives.
 */
public class MFENativeError {
    public static native void registerNatives();
}
