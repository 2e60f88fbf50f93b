/*
 * init wraps whatever default handler is in place. On a crash the handler builds the thread name
 * and stack trace, writes them to a timestamped file, calls the listener, and then delegates to
 * the earlier handler so that its handling still runs.
 */
package com.lantedor.android.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: writes each to a file in the crash folder, tells the listener, then
 * hands on to the handler that was there before.
 */
public final class CrashUtils {

    public interface OnCrashListener {
        void onCrash(String crashInfo, Throwable e);
    }

    private CrashUtils() {
    }

    public static void init(final String crashDir, final OnCrashListener listener) {
        // The handler is captured before it is replaced so the new one can delegate; calling init
        // twice chains both.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String crashInfo = "thread: " + thread.getName() + "\n" + sw;
            // Names have one-second resolution, so two crashes in the same second share a file,
            // and the later one replaces the first because append is false.
            String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".txt";
            FileUtils.writeText(crashDir + File.separator + name, crashInfo, false);
            if (listener != null) {
                listener.onCrash(crashInfo, e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
