/*
 * Drives MFEStartStopController with a callback that records each start and stop in a shared list.
 * The controller runs requests after the caller returns, so each check first calls waitForReady,
 * while getRequestState reports the latest request at once. The first test shows that a repeated
 * start is not passed on. The second blocks the controller's queue with a latch so that a start
 * and a stop pile up, then checks that neither callback runs and only the stop's runnable does.
 */
package com.selverel.haircoloringmfecommon.camera;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MFEStartStopControllerTest {

    /**
     * Synchronized because the callbacks append from the controller's own thread while the test
     * thread reads the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final MFEStartStopController controller = new MFEStartStopController(new MFEStartStopController.StartStop() {
        @Override public void start() { calls.add("start"); }
        @Override public void stop() { calls.add("stop"); }
    });

    @After
    public void tearDown() {
        // Shuts the controller down after each test so its thread does not outlive the test.
        controller.shutdown();
    }

    @Test
    public void startRunsOnceThenStop() {
        controller.start();
        controller.waitForReady();
        assertEquals(List.of("start"), calls);
        // A second start while already started produces no further call to the callback.
        controller.start();
        controller.waitForReady();
        assertEquals(List.of("start"), calls);
        assertEquals(MFEStartStopController.State.start, controller.getRequestState());
        controller.stop();
        controller.waitForReady();
        assertEquals(List.of("start", "stop"), calls);
        assertEquals(MFEStartStopController.State.stop, controller.getRequestState());
    }

    @Test
    public void queuedStartFollowedByStopIsSkippedAndStopRunnableStillRuns() {
        CountDownLatch latch = new CountDownLatch(1);
        // Occupies the controller until the latch opens, so the start and stop below queue behind
        // this task instead of running.
        controller.execute(() -> {
            try { latch.await(); } catch (InterruptedException ignored) { }
        });
        controller.start();
        assertEquals(MFEStartStopController.State.start, controller.getRequestState());
        // The runnable handed to stop runs even though neither the start nor the stop callback is
        // called.
        controller.stop(() -> calls.add("runnable"));
        assertEquals(MFEStartStopController.State.stop, controller.getRequestState());
        // Opening the latch lets the queued work run in order.
        latch.countDown();
        controller.waitForReady();
        // the start was not last in the queue; the switch was already stopped
        assertEquals(List.of("runnable"), calls);
    }
}
