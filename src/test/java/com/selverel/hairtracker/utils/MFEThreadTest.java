/*
 * Checks that MFEThread runs submitted tasks one at a time, in submission order, on a single
 * thread of its own. It also checks that its handler delivers messages to a callback set
 * afterwards.
 */
package com.selverel.hairtracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MFEThreadTest {

    @Test
    public void runsTasksInOrderOnItsThreadAndDeliversMessages() throws Exception {
        MFEThread thread = new MFEThread("test");
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        // Two async tasks are queued first; runSynchronously returns only after its own task runs,
        // and tasks run in order, so all three have finished when the list is checked.
        thread.runAsync(() -> { order.add("a1"); threads.add(Thread.currentThread()); });
        thread.runAsync(() -> { order.add("a2"); threads.add(Thread.currentThread()); });
        thread.runSynchronously(() -> { order.add("sync"); threads.add(Thread.currentThread()); });

        assertEquals(List.of("a1", "a2", "sync"), order);
        // The tasks ran off the test thread and all on the same one.
        assertNotSame(Thread.currentThread(), threads.get(0));
        assertSame(threads.get(0), threads.get(1));
        assertSame(threads.get(0), threads.get(2));

        CountDownLatch received = new CountDownLatch(1);
        List<Integer> whats = Collections.synchronizedList(new ArrayList<>());
        // Returning true marks the message as handled, per Android's Handler.Callback.
        thread.setHandlerCallback(msg -> {
            whats.add(msg.what);
            received.countDown();
            return true;
        });
        // Delivery is asynchronous, so the latch below waits up to five seconds for the callback.
        thread.getHandler().sendEmptyMessage(42);
        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(42), whats);
        // Ends the thread once the test is done.
        thread.close();
    }
}
