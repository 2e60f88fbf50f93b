package com.lantedor.android.core.util;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.lantedor.android.core.log.Logger;

import java.io.File;

/**
 * The device itself: root, reboot, id.
 */
public final class DeviceUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private DeviceUtils() {
    }

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A reboot can be asked for: through su, or through the PowerManager as a system app.
     */
    public static boolean canReboot() {
        return isRooted() || AppContextHolder.getContext().checkCallingOrSelfPermission(
                "android.permission.REBOOT") == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reboots the device; false when neither su nor the PowerManager would do it.
     */
    public static boolean reboot(String reason) {
        log("reboot: " + reason);
        if (isRooted() && ShellUtils.execCommand("reboot", true) != null) {
            return true;
        }
        try {
            PowerManager pm = (PowerManager) AppContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
            pm.reboot(reason);
            return true;
        } catch (Exception e) {
            log("reboot failed: " + e);
            return false;
        }
    }

    public static void log(String message) {
        Logger.withTag("DeviceUtils").info(message);
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
