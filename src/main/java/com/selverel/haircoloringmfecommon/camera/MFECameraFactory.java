/*
 * Builds an MFECamera for a given Android Context.
 */
package com.selverel.haircoloringmfecommon.camera;

import android.content.Context;

public interface MFECameraFactory {
    MFECamera createCamera(Context context);
}
