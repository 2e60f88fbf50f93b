/*
 * Process-wide singleton that registers one runtime receiver for connectivity broadcasts and, on
 * each broadcast, passes the network type from NetworkReceiver.getNetworkType to every added
 * listener. init must be called before changes are delivered; stop removes the listeners and
 * unregisters.
 */
package com.lantedor.android.tdxface.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lantedor.android.tdxface.recv.NetworkReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络监听：运行时注册网络变化广播，通知监听者当前网络类型
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * Copy-on-write so a listener can be added while the receiver is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<NetworkState.ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private BroadcastReceiver receiver;
    private String deviceName;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Repeat calls are ignored while a receiver is registered; after stop, init registers
        // again.
        if (receiver != null) {
            return;
        }
        // The application context outlives any activity passed in, so the registration is not tied
        // to that activity.
        this.context = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                int type = NetworkReceiver.getNetworkType(ctx);
                for (NetworkState.ConnectionListener listener : listeners) {
                    listener.onNetworkChanged(type);
                }
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addListener(NetworkState.ConnectionListener listener) {
        // Null and duplicate listeners are skipped.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void stop() {
        listeners.clear();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
