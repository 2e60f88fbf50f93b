package com.lantedor.android.core.util;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;

import java.io.File;
import java.util.List;

/**
 * The running Application, as the framework holds it (no init call is needed), with its version,
 * foreground state, restart and silent install. The flags are set by screens and handlers after a
 * setting changed; a restart that one of them asks for is carried out when the app next goes to
 * the background.
 */
public final class AppContextHolder {

    private static volatile boolean needRestart;
    private static volatile boolean rebootPending;
    private static volatile boolean flushOnBackground;
    private static volatile boolean coreFlag;
    private static volatile boolean appFlag;
    private static volatile boolean configChanged;
    private static volatile boolean lightEnabled;
    private static volatile boolean ready;

    private AppContextHolder() {
    }

    public static Application getInstance() {
        return ActivityThread.currentApplication();
    }

    public static Application getApp() {
        return getInstance();
    }

    public static Context getContext() {
        return getInstance().getApplicationContext();
    }

    private static PackageInfo getPackageInfo() {
        try {
            Context context = getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * True while a process of this app is in the foreground.
     */
    public static boolean isForeground() {
        Context context = getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the launcher activity in a new task; with killProcess the current process ends after.
     */
    public static void restart(boolean killProcess) {
        Context context = getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Installs the apk with "pm install" and the given options; true when pm reports success.
     */
    public static boolean installAppSilent(File apk, String params, boolean isRooted) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        String output = ShellUtils.execCommand("pm install " + params + " \"" + apk.getAbsolutePath() + "\"", isRooted);
        return output != null && output.toLowerCase().contains("success");
    }

    /**
     * Restarts the app if a restart or reboot was asked for while it was in front.
     */
    public static void onAppBackground() {
        if (needRestart || rebootPending) {
            clear();
            restart(true);
        }
    }

    public static void clear() {
        needRestart = false;
        rebootPending = false;
        flushOnBackground = false;
        coreFlag = false;
        appFlag = false;
        configChanged = false;
        lightEnabled = false;
        ready = false;
    }

    public static void setNeedRestart(boolean value) {
        needRestart = value;
    }

    public static void setRebootPending(boolean value) {
        rebootPending = value;
    }

    public static void setFlushOnBackground(boolean value) {
        flushOnBackground = value;
    }

    public static void setCoreFlag(boolean value) {
        coreFlag = value;
    }

    public static void setAppFlag(boolean value) {
        appFlag = value;
    }

    public static void notifyConfigChanged(boolean value) {
        configChanged = value;
    }

    public static void setLightEnabled(boolean value) {
        lightEnabled = value;
    }

    public static void setReady(boolean value) {
        ready = value;
    }
}
