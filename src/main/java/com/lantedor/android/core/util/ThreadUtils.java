package com.lantedor.android.core.util;

import android.os.Handler;
import android.os.Looper;

import com.lantedor.android.core.thread.PoolThreadFactory;
import com.lantedor.android.core.thread.TaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background work: the shared pool of {@link TaskExecutor}, and delayed or repeated
 * {@link Callback2}s whose doInBackground runs on a scheduler thread and whose onSuccess then runs
 * on the main thread.
 */
public final class ThreadUtils {

    private static final Executor executor = TaskExecutor::execute;
    private static final ScheduledExecutorService scheduler =
            new ScheduledThreadPoolExecutor(2, PoolThreadFactory.NORMAL);
    private static Handler mainHandler;

    private ThreadUtils() {
    }

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Runs the callback once after the delay.
     */
    public static <T> void executeDelayed(final Callback2<T> callback, long delay, TimeUnit unit) {
        scheduler.schedule(() -> run(callback), delay, unit);
    }

    /**
     * Runs the callback after initialDelay, then every period until the process ends.
     */
    public static <T> void schedule(final Callback2<T> callback, long initialDelay, long period, TimeUnit unit) {
        scheduler.scheduleAtFixedRate(() -> run(callback), initialDelay, period, unit);
    }

    private static <T> void run(final Callback2<T> callback) {
        try {
            final T result = callback.doInBackground();
            getMainHandler().post(() -> callback.onSuccess(result));
        } catch (Throwable e) {
            // A failing run must not cancel the repeats of schedule.
            e.printStackTrace();
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Work in two steps: doInBackground off the main thread, then onSuccess with its result on the
     * main thread.
     */
    public abstract static class Callback2<T> {

        public abstract T doInBackground();

        public abstract void onSuccess(T result);
    }
}
