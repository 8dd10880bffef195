/*
 * Stand-in for React Native's native runtime: Arguments.createMap gives a JavaOnlyMap, as the
 * native WritableNativeMap needs the JNI bridge.
 */
package com.galridex.matrix.standin;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
