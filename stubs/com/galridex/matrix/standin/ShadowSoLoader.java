/*
 * Stand-in for React Native's native runtime (Hermes and the JNI bridge cannot load on a JVM):
 * SoLoader.init only puts SoLoader in test mode, where it loads no native library.
 */
package com.galridex.matrix.standin;

import android.content.Context;

import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, ExternalSoMapping mapping) {
        SoLoader.setInTestMode();
    }
}
