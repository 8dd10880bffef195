package com.selverel.haircoloringmfecommon.camera;

/**
 * How a camera frame is turned, and whether it is mirrored, to show upright.
 */
public enum MFEAndroidCameraOrientation {
    ROTATE0_NOFLIP,
    ROTATE0_FLIP,
    ROTATE90_NOFLIP,
    ROTATE90_FLIP,
    ROTATE180_NOFLIP,
    ROTATE180_FLIP,
    ROTATE270_NOFLIP,
    ROTATE270_FLIP
}
