package com.lantedor.android.tdxface.event;

/**
 * Carries a device name string, which getDeviceName and toString read.
 */
public class EvtDeviceName {

    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "EvtDeviceName{" +
                "deviceName='" + deviceName + '\'' +
                '}';
    }
}
