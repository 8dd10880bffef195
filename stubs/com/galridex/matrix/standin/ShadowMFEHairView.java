/*
 * Stand-in for the SDK's native hair library (libMFETFHairTracking, not to be had): MFEHairView
 * loads no library and registers no natives, and its native init does nothing.
 */
package com.galridex.matrix.standin;

import android.content.res.AssetManager;

import com.selverel.hairtracker.api.MFEHairView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MFEHairView.class)
public class ShadowMFEHairView extends ShadowGLSurfaceView {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void jniInit(AssetManager assetManager) {
    }
}
