package com.selverel.hairtracker.utils;

import android.os.SystemClock;

/**
 * Keeps an exponential moving average of the rate, in ticks per second, derived from the
 * millisecond intervals between tick calls.
 */
public class MFESmoothFPSMeter {
    private double smoothedFPS = 0;
    private long startTime;
    private long previousEndTime;
    private double smoothingAlpha  = 0.95;

    public MFESmoothFPSMeter() {
        start();
    }

    /**
     * An alpha closer to 1 smooths more, and 0 uses only the latest interval.
     */
    public MFESmoothFPSMeter(double alpha) {
        smoothingAlpha = alpha;
        start();
    }

    /**
     * Resets the average to 0, so it climbs toward the true rate. At a steady 50 fps with alpha
     * 0.95 it reads 2.5 after one tick and about 20 after ten.
     */
    public void start(){
        startTime = SystemClock.elapsedRealtime();
        previousEndTime = startTime;
        smoothedFPS = 0;
    }

    public void tick(){
        // A tick in the same millisecond as the last one has no interval to measure and is left out.
        if (SystemClock.elapsedRealtime() == previousEndTime) {
            return;
        }
        // update smoothed fps
        smoothedFPS *= smoothingAlpha;
        // With alpha 0.95, a 20 ms interval adds 0.05 × 1000 / 20 = 2.5.
        smoothedFPS += (1.0 - smoothingAlpha) * 1000.0 / (SystemClock.elapsedRealtime() - previousEndTime);

        // update record
        previousEndTime = SystemClock.elapsedRealtime();
    }

    public double averageFPS() {
        return smoothedFPS;
    }
}
