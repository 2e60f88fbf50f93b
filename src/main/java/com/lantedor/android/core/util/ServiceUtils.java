/*
 * Starts or stops a service through an explicit Intent built from the app context and the service
 * class.
 */
package com.lantedor.android.core.util;

import android.content.Intent;

/**
 * Starting and stopping the app's own services by class.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    public static void startService2(Class<?> service) {
        AppContextHolder.getContext().startService(new Intent(AppContextHolder.getContext(), service));
    }

    public static void stopService2(Class<?> service) {
        AppContextHolder.getContext().stopService(new Intent(AppContextHolder.getContext(), service));
    }
}
