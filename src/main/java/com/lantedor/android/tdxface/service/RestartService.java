/*
 * On each start command it flags a pending reboot only when the app is not in the foreground, then
 * stops itself; binding is not supported, as onBind returns null.
 */
package com.lantedor.android.tdxface.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;

/**
 * 重启服务
 */
public class RestartService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean foreground = AppContextHolder.isForeground();
        Logger.withTag("RestartService").debug("App is foreground="+foreground);
        if (!foreground){
            AppContextHolder.setRebootPending(true);
        }
        // stopSelf runs on every start, so the service does not keep running after handling the
        // command.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
