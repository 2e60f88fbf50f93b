/*
 * Schedules a one-shot alarm that starts RestartService after a delay. Nothing is scheduled unless
 * ProcessUtils returns running info for the context and the AlarmManager service is available.
 */
package com.lantedor.android.tdxface.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.ProcessUtils;
import com.lantedor.android.tdxface.service.RestartService;

/**
 * @描述： 闹钟管理工具类
 */
public class AlarmUtils {

    /**
     * The delay is in milliseconds and is added to the wall clock, so it must not be null because
     * it is unboxed. Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for
     * this service, so only the latest call's intent stays live.
     */
    public static void scheduleRestartAfter(Context context, Integer delay) {
        if (ProcessUtils.getRunningInfo(context) != null) {
            Intent serviceIntent = new Intent(context, RestartService.class);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PendingIntent servicePendingIntent = PendingIntent.getService(
                        context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, servicePendingIntent);
                Logger.withTag("AlarmUtils").log("restartApp after %d ms", delay);
            }
        }
    }
}
