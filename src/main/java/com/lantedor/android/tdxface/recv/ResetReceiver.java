/*
 * Wipes local data and reboots when the custom clean-cache broadcast arrives. After a two-second
 * delay it recreates the database tables, clears the face SDK holder, deletes three data locations
 * and reboots the device.
 */
package com.lantedor.android.tdxface.recv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.DeviceUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.util.PathManager;

import java.util.concurrent.TimeUnit;

public class ResetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (StringUtils2.isEmpty(action)) {
            return;
        }
        // Any other non-empty action is ignored.
        if ("com.lantedor.cleancache".equals(action)) {
            //清理数据库
            ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>(){

                // The background step does no work and only returns "ok"; the reset itself runs in
                // onSuccess, so it starts once the delay has passed and that step has finished.
                @Override
                public String doInBackground() {
                    return "ok";
                }

                @Override
                public void onSuccess(@Nullable String result) {
                    resetCache(result);
                }

                // Tables are recreated and the SDK is cleared before the files are deleted, and
                // the reboot comes last so every deletion is issued before the device restarts.
                public void resetCache(@Nullable String result) {
                    DatabaseManager.getInstance().recreateTables(AppContextHolder.getInstance().getApplicationContext());
                    FaceSdkHolder.getInstance().clear();
                    FileUtils.deleteFile(PathManager.getInstance().getDbPath());
                    FileUtils.deleteFile(PathManager.getInstance().getWebDirPath());
                    FileUtils.deleteFile(PathManager.getInstance().getRootDbPath());
                    DeviceUtils.reboot("ResetReceiver reset");
                }
            }, 2L, TimeUnit.SECONDS);
        }
    }
}
