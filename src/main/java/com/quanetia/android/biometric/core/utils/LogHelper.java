/*
 * Thin wrapper over Android Log that writes every message under one tag and filters by a
 * process-wide level held in a static field.
 */
package com.quanetia.android.biometric.core.utils;

import android.util.Log;

public class LogHelper {

    private static int level = Log.DEBUG;

    private static final String TAG = "BiometricSDKLogger";

    public static void d(String msg) {
        // Each method logs when level is below the next priority up, that is, at or below its own.
        // The default DEBUG emits d, i, w and e but drops v.
        if (level < Log.INFO) {
            // Prefixing "" turns a null msg into the text "null".
            Log.d(TAG, "" + msg);
        }
    }

    public static void e(String msg) {
        if (level < Log.ASSERT) {
            Log.e(TAG, "" + msg);
        }
    }

    public static int getLevel() {
        return level;
    }

    public static void i(String msg) {
        if (level < Log.WARN) {
            Log.i(TAG, "" + msg);
        }
    }

    public static void printStackTrace(Throwable throwable) {
        // Ignores the level, so stack traces are always logged.
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void v(String msg) {
        if (level < Log.DEBUG) {
            Log.v(TAG, "" + msg);
        }
    }

    public static void w(String msg) {
        if (level < Log.ERROR) {
            Log.w(TAG, "" + msg);
        }
    }
}
