/*
 * Reacts to camera hot-plug broadcasts: a removal only sets the app-wide reboot-pending flag for
 * other code to act on, while an insertion is just logged.
 */
package com.lantedor.android.tdxface.recv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.StringUtils2;

/**
 * 广播接收者
 * 摄像头移除和插入
 */

public class CameraStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored, so the comparisons below never see a null
        // action.
        if (StringUtils2.isEmpty(action)) {
            return;
        }
        if ("com.ys.camera_remove".equals(action)) {
            Logger.withTag("CameraStatusReceiver").log("CameraStatusReceiver -> com.ys.camera_remove, to reboot");
            // Only the flag is set here and the receiver does not reboot, so repeated removals
            // leave the same pending state.
            AppContextHolder.setRebootPending(true);
        }
        if ("com.ys.camera_add".equals(action)) {
            Logger.withTag("CameraStatusReceiver").log("CameraStatusReceiver -> com.ys.camera_add, do nothing");
        }
    }
}
