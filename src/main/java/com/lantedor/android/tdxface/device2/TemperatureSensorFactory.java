/*
 * Hands out one shared TemperatureSensorImpl, made on the first call with double-checked locking;
 * the volatile field lets other threads see the finished object.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.outdevice.DeviceHandle;

public class TemperatureSensorFactory {
    private static volatile DeviceHandle sensorInstance;
    public static DeviceHandle getInstance() {
        if (sensorInstance == null) {
            synchronized (CardDeviceFactory.class) {
                if (sensorInstance == null) {
                    sensorInstance=new TemperatureSensorImpl();
                }
            }
        }
        return sensorInstance;
    }
}
