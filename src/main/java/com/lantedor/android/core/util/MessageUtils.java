/*
 * Posts a short Toast to the main looper, so it can be called from background threads.
 */
package com.lantedor.android.core.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A short on-screen message, from any thread.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void showMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
