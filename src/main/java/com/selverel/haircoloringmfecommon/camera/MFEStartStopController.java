package com.selverel.haircoloringmfecommon.camera;

import com.selverel.haircoloringmfecommon.utils.MFEGeneralUtil;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Serializes start and stop requests on one worker thread, so the switch callbacks never overlap
 * and run in request order.
 */
public class MFEStartStopController
{

    public enum State { start, stop }

    /**
     * Callbacks that switch the controlled object on and off.
     */
    public interface StartStop {
        /**
         * Start.
         */
        void start();

        /**
         * Stop.
         */
        void stop();
    }

    static class Request {
        State state;
        Runnable runnable;

        public Request() {
        }

        public Request(State state) {
            this.state = state;
        }

        public Request(State state, Runnable runnable) {
            this.state = state;
            this.runnable = runnable;
        }
    }

    /**
     * Written only on the worker thread but read by callers in getRequestState, hence atomic.
     */
    AtomicReference<State> mCurrent = new AtomicReference<State>(State.stop);
    StartStop mSwitch;
    /**
     * The queue of commands (all commands are executed in order)
     */
    LinkedList<Request> mRequests = new LinkedList<Request>();
    private ExecutorService mThread = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this lock; true while a processing task is queued or running, so at most one loop
     * drains the queue.
     */
    public boolean mIsProcessing = false;

    /**
     * Construct the controller.
     *
     * @param switcher The class that will switch on and off
     */
    MFEStartStopController(StartStop switcher) {
        mSwitch = switcher;
    }

    public synchronized void start() {
        mRequests.add(new Request(State.start));
        postStateChange();
    }

    private synchronized void postStateChange() {
        // Already processing, the request in the queue will be picked up
        if (mIsProcessing) {
            return;
        }
        // Nothing processing, let us start the processing thread
        // which will process the commands in the queue one at a time.
        mIsProcessing = true;
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                processRequests();
            }
        });
    }

    public void stop() {
        stop(null);
    }

    public synchronized void stop(Runnable runnable) {
        mRequests.add(new Request(State.stop, runnable));
        postStateChange();
    }

    /**
     * Process the command
     *
     * @param request the current request
     */
    private void stateChange(Request request) {
        switch (request.state) {
            case stop:
                if (mCurrent.get() != State.stop) {
                    mSwitch.stop();
                }

                if (request.runnable != null) {
                    // Runs after the switch is stopped, even when it was already stopped, always
                    // on the worker thread.
                    request.runnable.run();
                }

                mCurrent.set(State.stop);

                break;
            case start:
                if (mCurrent.get() != State.start) {
                    mSwitch.start();
                    mCurrent.set(State.start);
                }
                break;
        }
    }

    /**
     * Process commands from the queue. Stop requests are always processed, other
     * requests only when they are the last one in the queue.
     */
    private void processRequests() {
        Request request = null;
        while(true) {
            boolean processCurrentRequest = false;
            // Thread safe access to the request queue
            // Always process in Fifo (oldest item in request queue first).
            // Multiple requests could be queued, but, they have to be processed in order.
            // So if there is a pending (or processing) request in the queue, the flag that
            // indicates there is one being processed, mIsProcessing, is still true
            synchronized (this) {
                // Remove the previous request.
                if (request != null) {
                    // A request is popped only after it has been handled, so getRequestState still
                    // reports it while it runs.
                    mRequests.pop();
                }
                // Get the next request.
                if (mRequests.size() == 0) {
                    // The queue is empty. We are done processing.
                    mIsProcessing = false;
                    return;
                }
                request = mRequests.getFirst();
                // A start is applied only when nothing is queued after it. For the queue [start,
                // stop, start], the first start is skipped, the stop runs, then the last start
                // runs.
                if (mRequests.size() == 1) {
                    processCurrentRequest = true;
                }
            }
            // Process the current request outside the synchronized block.
            // If a request is added to the queue while we are processing,
            // the mIsProcessing flag is still true, so the queue will not be cleared, its contents
            // will be added as normal.
            if (request.state == State.stop) {
                stateChange(request);
            }
            else if (processCurrentRequest) {
                stateChange(request);
            }
        }
    }

    /**
     * Runs the given code on the controller thread.
     *
     * @param runnable the code to execute
     */
    public void execute(Runnable runnable) {
        // Shares the worker thread, so this runs only after any processing task already queued
        // there.
        mThread.execute(runnable);
    }

    public void shutdown() {
        mThread.shutdown();
    }

    public void awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        mThread.awaitTermination(timeout, unit);
    }

    public void waitForReady() {
        // Blocks until every task queued before it on the worker thread, including a pending
        // processing loop, has finished.
        MFEGeneralUtil.getSilently(mThread.submit(MFEGeneralUtil.kEmptyRunnable));
    }

    /**
     * This returns the last set state (start or stop). Either the state requested in the queue, or the current state.
     *
     * @return the start/stop state of the controller
     */
    public synchronized State getRequestState() {
        if (mRequests.size() > 0) {
            return mRequests.getLast().state;
        }
        return mCurrent.get();
    }
}
