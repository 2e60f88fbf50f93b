/*
 * Turns connectivity-change broadcasts into event-bus messages. The active link is classified by a
 * fixed priority and its code is posted as a status event. The current IP address is then posted
 * as a separate event so subscribers can refresh what they show.
 */
package com.lantedor.android.tdxface.recv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.NetworkUtils2;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.event.EvtIp;
import com.lantedor.android.tdxface.event.EvtNetworkStatus;

import org.greenrobot.eventbus.EventBus;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Checks ethernet, then Wi-Fi, then mobile, and returns the first connected one as 1, 2 or 3,
     * or 0 when none is connected; with both ethernet and Wi-Fi up it returns 1.
     */
    public static int getNetworkType(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo etherNet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (null != etherNet && etherNet.isConnected()) {
            return 1;
        }
        if (null != wifiNet && wifiNet.isConnected()) {
            return 2;
        }
        if (null != mobNet && mobNet.isConnected()) {
            return 3;
        }
        return 0;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (StringUtils2.isEmpty(action)) {
            return;
        }

        // Only the system connectivity-change action is handled, and any other action posts
        // nothing; for a handled change the IP event follows the status event every time, even in
        // the no-network case.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The posted status code equals the classification code, so subscribers can read 0 as
            // no network and 1 to 3 as ethernet, Wi-Fi and mobile.
            switch (getNetworkType(context)) {
                case 0:
                    //无网络
                    EventBus.getDefault().post(new EvtNetworkStatus(0));
                    Logger.withTag("NetworkReceiver").debug("NetworkReceiver() 无网络");
                    break;
                case 1:
                    //有线
                    EventBus.getDefault().post(new EvtNetworkStatus(1));
                    Logger.withTag("NetworkReceiver").debug("NetworkReceiver() 有线");
                    break;
                case 2:
                    //wifi
                    EventBus.getDefault().post(new EvtNetworkStatus(2));
                    Logger.withTag("NetworkReceiver").debug("NetworkReceiver() WiFi");
                    break;
                case 3:
                    //移动数据
                    EventBus.getDefault().post(new EvtNetworkStatus(3));
                    Logger.withTag("NetworkReceiver").debug("NetworkReceiver() 移动数据");
                    break;
            }
            //根据IP可能是有线的，也可能是无线的
            EventBus.getDefault().post(new EvtIp(NetworkUtils2.getIpAddress(true)));
        }
    }
}
