/*
 * A lazily created singleton that owns at most one AliveService. start builds and connects it from
 * the DeviceUtils settings, stop shuts it down and resets the status, and restart does both in
 * turn.
 */
package com.lantedor.android.tdxface.alive;

import android.text.TextUtils;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.tdxface.util.DeviceUtils;

/**
 * 持有长连接客户端及其状态：只有协议为tcp且配置了服务器地址时才连接
 */
public class ServiceHolder {

    private static volatile ServiceHolder instance;

    private AliveService service;

    private volatile AliveStatus status = AliveStatus.DISCONNECTED;

    private ServiceHolder() {
    }

    public static ServiceHolder getInstance() {
        if (instance == null) {
            // Double-checked locking relies on instance being volatile, so another thread never
            // sees a half-built holder.
            synchronized (ServiceHolder.class) {
                if (instance == null) {
                    instance = new ServiceHolder();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        if (service != null) {
            return;
        }
        String host = DeviceUtils.getHost2();
        // Only protocol tcp with a non-blank host starts a link. The host is trimmed before use,
        // so surrounding spaces are ignored.
        if (!"tcp".equals(DeviceUtils.getProtocol2()) || TextUtils.isEmpty(host) || TextUtils.isEmpty(host.trim())) {
            Logger.withTag("ServiceHolder").debug("alive link off, protocol=" + DeviceUtils.getProtocol2() + ", host=" + host);
            return;
        }
        service = new AliveService(host.trim(), DeviceUtils.getPort2());
        service.connect();
    }

    public synchronized void stop() {
        if (service != null) {
            service.shutdown();
            service = null;
        }
        // Reset even when no link was running, because setStatus calls from a stopping service are
        // suppressed.
        status = AliveStatus.DISCONNECTED;
    }

    public synchronized void restart() {
        stop();
        start();
    }

    public AliveStatus getStatus() {
        return status;
    }

    public void setStatus(AliveStatus status) {
        Logger.withTag("ServiceHolder").debug("alive status: " + status);
        this.status = status;
    }
}
