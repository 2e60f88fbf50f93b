/*
 * Logs storage-media mount, removal and unmount broadcasts and changes no state.
 */
package com.lantedor.android.tdxface.recv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SDCardStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String msg = "";
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {   //SD卡可以使用
            msg = "**** SD卡可用";
        } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {  //SD卡被拔出
            msg = "**** SD卡拔出";
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {//SD卡不可以使用
            msg = "**** SD卡不可用";
        } else {
            // Any other action, including a null one, returns here, so an empty message is never
            // logged.
            return;
        }

        Log.d("SDCardStatusReceiver", msg);
    }
}
