package com.selverel.hairtracker.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selverel.haircoloringmfecommon.utils.MFEGeneralUtil;

/**
 * A named thread with a handler, whose messages go to the handler callback set on it.
 */
public class MFEThread {

    public interface MFEThreadHandlerCallback {
        boolean handleMessage(Message msg);
    }

    private final HandlerThread mThread;
    private final Handler mHandler;
    private volatile MFEThreadHandlerCallback mCallback;

    public MFEThread(String name) {
        mThread = new HandlerThread(name);
        mThread.start();
        mHandler = new Handler(mThread.getLooper(), msg -> {
            MFEThreadHandlerCallback callback = mCallback;
            return callback != null && callback.handleMessage(msg);
        });
    }

    public void setHandlerCallback(MFEThreadHandlerCallback callback) {
        mCallback = callback;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Runs the task on this thread and waits for it.
     */
    public void runSynchronously(Runnable runnable) {
        MFEGeneralUtil.runSynchronously(mHandler, runnable);
    }

    public void runAsync(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Ends the thread once the tasks already queued have run.
     */
    public void close() {
        mThread.quitSafely();
    }
}
