package com.selverel.haircoloringmfecommon.camera;

/**
 * What {@link MFECamera.StartParams} carries for the caller of a start; no camera here calls it.
 */
public interface MFEAndroidCameraParametersCallback {
}
