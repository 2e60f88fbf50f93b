package com.lantedor.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * The app's own process.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * This process as the ActivityManager lists it, or null.
     */
    public static ActivityManager.RunningAppProcessInfo getRunningInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info;
            }
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (context.getPackageName().equals(info.processName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * True in the process named after the package (and when the process cannot be told).
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager.RunningAppProcessInfo info = getRunningInfo(context);
        return info == null || context.getPackageName().equals(info.processName);
    }
}
