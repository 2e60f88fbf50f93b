package com.lantedor.android.core.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timer that can be cancelled.
 */
public final class TimerUtils {

    private final Timer timer = new Timer(true);

    private TimerUtils() {
    }

    /**
     * Runs the task once after delay ms, on the timer's own thread.
     */
    public static TimerUtils schedule(TimerTask task, long delay) {
        TimerUtils timerUtils = new TimerUtils();
        timerUtils.timer.schedule(task, delay);
        return timerUtils;
    }

    public void cancel() {
        timer.cancel();
    }
}
