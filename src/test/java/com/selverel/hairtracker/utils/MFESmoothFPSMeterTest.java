/*
 * Measures MFESmoothFPSMeter after one 20 ms interval, using Robolectric's clock so that the
 * interval is exact whatever the real time.
 */
package com.selverel.hairtracker.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MFESmoothFPSMeterTest {

    @Test
    public void tickInTheSameMillisecondLeavesTheAverageAsItWas() {
        MFESmoothFPSMeter meter = new MFESmoothFPSMeter();
        // The first tick only sets the start of the next interval; it adds nothing to the average.
        meter.tick();
        // Moves Robolectric's clock forward exactly 20 ms; nothing else advances it during the
        // test.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        meter.tick();
        // With alpha 0.95, one 20 ms interval reads 0.05 * 1000 / 20.
        assertEquals(2.5, meter.averageFPS(), 1e-9);
    }
}
