/*
 * Exposes one shared factory that creates an MFEDeviceCamera, passing 640 as its maximum
 * dimension.
 */
package com.selverel.haircoloringmfecommon.camera;

import android.content.Context;

public class MFEHairCameraFactory {
    private static int MAX_DIMENSION = 640;

    public static final MFECameraFactory instance = new MFECameraFactory() {
        @Override
        public MFECamera createCamera(Context context) {
            return new MFEDeviceCamera(MAX_DIMENSION);
        }
    };

}
