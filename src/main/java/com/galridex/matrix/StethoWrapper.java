/*
 * Offers two static methods whose bodies are empty, so calls have no effect.
 */
package com.galridex.matrix;

import android.content.Context;

/**
 * No-op stand-in for Stetho.
 */
public class StethoWrapper {
    public static void initialize(Context context) {

    }

    public static void addInterceptor() {

    }
}
