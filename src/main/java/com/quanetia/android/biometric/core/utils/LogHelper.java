package com.quanetia.android.biometric.core.utils;

import android.util.Log;

public class LogHelper {

    /**
     * Each method logs only when level is below a higher Android priority. For example, d needs
     * level < INFO, so the default DEBUG keeps d, i, w and e but drops v.
     */
    private static int level = Log.DEBUG;

    private static final String TAG = "BiometricSDKLogger";

    public static void d(String paramString) {
        if (level < Log.INFO) {
            // Concatenating with "" turns a null message into "null" before it reaches Log.
            Log.d(TAG, "" + paramString);
        }
    }

    public static void e(String paramString) {
        if (level < Log.ASSERT) {
            Log.e(TAG, "" + paramString);
        }
    }

    public static int getLevel() {
        return level;
    }

    public static void i(String paramString) {
        if (level < Log.WARN) {
            Log.i(TAG, "" + paramString);
        }
    }

    /**
     * Always logs, whatever the level.
     */
    public static void printStackTrace(Throwable paramThrowable) {
        Log.e(TAG, Log.getStackTraceString(paramThrowable));
    }

    public static void setLevel(int paramInt) {
        level = paramInt;
    }

    public static void v(String paramString) {
        if (level < Log.DEBUG) {
            Log.v(TAG, "" + paramString);
        }
    }

    public static void w(String paramString) {
        if (level < Log.ERROR) {
            Log.w(TAG, "" + paramString);
        }
    }
}
