package com.lantedor.android.core.util;

import android.content.Intent;

import com.lantedor.android.core.log.Logger;

/**
 * Starting screens from anywhere, and re-initialising the app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Starts the activity from the application context (in a new task); a failure is only logged.
     */
    public static boolean startActivitySafely(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.withTag("AppUtils").error("startActivitySafely failed: " + e);
            return false;
        }
    }

    /**
     * Starts the app again from its launcher screen, so that it initialises anew.
     */
    public static void handleInit(String caller) {
        Logger.withTag("AppUtils").info("handleInit from " + caller);
        AppContextHolder.restart(true);
    }
}
