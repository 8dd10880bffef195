package com.selverel.haircoloringmfecommon.camera;

/**
 * The camera the user asks for: which way it faces and how much to turn its frames.
 */
public class MFEAndroidCameraParameters {

    public enum CameraRotation {
        ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270
    }

    public boolean isFrontCamera = true;
    public CameraRotation cameraRotation = CameraRotation.ROTATE_0;
}
