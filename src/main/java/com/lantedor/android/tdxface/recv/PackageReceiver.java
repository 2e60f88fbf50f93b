/*
 * Watches boot and package-change broadcasts. Boot completion and a package replacement both
 * relaunch the splash screen, while installs and removals are only logged with the intent's data
 * string.
 */
package com.lantedor.android.tdxface.recv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppUtils;
import com.lantedor.android.tdxface.ui.SplashActivity;

/**
 * 安装包的卸载，安装，升级的广播接收者
 */

public class PackageReceiver extends BroadcastReceiver {
    /**
     * 开机广播BOOT_COMPLETED
     * 升级一个安装包 REPLACED
     * 安装了一个包 ADDED
     * 卸载了一个包 REMOVED
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver context
        // rather than from an activity; BROUGHT_TO_FRONT is added only in this boot branch.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Logger.withTag("PackageReceiver").debug("收到开机广播，启动此程序");
            Intent activityIntent = new Intent(context, SplashActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            AppUtils.startActivitySafely(activityIntent);
        }

        // Unlike the boot branch, this relaunch sets only the new-task flag.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            Logger.withTag("PackageReceiver").debug("升级了一个安装包，重新启动此程序");
            Intent activityIntent = new Intent(context, SplashActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivitySafely(activityIntent);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // getDataString gives the intent's data URI as text, usually in the package:name form,
            // so the log shows that whole string rather than a bare package name.
            String packageName = intent.getDataString();
            Logger.withTag("PackageReceiver").debug("安装了:" + packageName + "包名的程序");
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            String packageName = intent.getDataString();
            Logger.withTag("PackageReceiver").debug("卸载了:" + packageName + "包名的程序");
        }
    }

}
