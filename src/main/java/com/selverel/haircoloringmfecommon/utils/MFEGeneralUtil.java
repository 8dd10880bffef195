package com.selverel.haircoloringmfecommon.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class MFEGeneralUtil {

    public static final Runnable kEmptyRunnable = () -> { };

    /**
     * The future's value, or null when it failed or the wait was interrupted.
     */
    public static <T> T getSilently(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the UI thread, else posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (isUIThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Runs the task on the handler's thread and waits for it; on that thread it runs at once. What
     * the task throws is thrown here.
     */
    public static void runSynchronously(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        handler.post(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The w x h frame scaled to fit inside dstW x dstH and centred; empty when a size is not
     * positive.
     */
    public static Rect getCenterInsideDstRect(int w, int h, int dstW, int dstH) {
        if (w <= 0 || h <= 0 || dstW <= 0 || dstH <= 0) {
            return new Rect();
        }
        float scale = Math.min(dstW / (float) w, dstH / (float) h);
        int width = Math.round(w * scale);
        int height = Math.round(h * scale);
        int left = (dstW - width) / 2;
        int top = (dstH - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The rect, in pixels of a dstW x dstH surface with y down, as clip-space x,y pairs in the
     * order bottom-left, bottom-right, top-left, top-right.
     */
    public static float[] rectToVertices(Rect rect, int dstW, int dstH) {
        float left = 2f * rect.left / dstW - 1;
        float right = 2f * rect.right / dstW - 1;
        float top = 1 - 2f * rect.top / dstH;
        float bottom = 1 - 2f * rect.bottom / dstH;
        return new float[]{
                left, bottom,
                right, bottom,
                left, top,
                right, top
        };
    }
}
