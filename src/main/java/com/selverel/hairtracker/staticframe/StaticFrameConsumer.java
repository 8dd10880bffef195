/*
 * Callback contract for a producer's start signal and each delivered frame.
 */
package com.selverel.hairtracker.staticframe;

import android.graphics.Bitmap;

public interface StaticFrameConsumer {
    void onStaticFrameProducerStarted();

    void onReceivedStaticFrame(Bitmap frame, boolean isNewFrame);
}
