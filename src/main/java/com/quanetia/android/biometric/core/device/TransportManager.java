/*
 * Maps a TransportType to a new transport device built with the given context; each call makes a
 * fresh instance, and nothing is cached.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.device.bluetooth.BHTTransportDevice;
import com.quanetia.android.biometric.core.device.serialport.SerialPortTransportDevice;
import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;
import com.quanetia.android.biometric.core.device.usbhid.USBHIDTransportDevice;
import com.quanetia.android.biometric.core.device.usbmcu.USBMCUTransportDevice;
import com.quanetia.android.biometric.core.device.usbscsi.USBSCSITransportDevice;

/**
 * Creates the transport device for a transport type.
 */
public class TransportManager {

    /**
     * Private, because the class is only used through its static factory.
     */
    private TransportManager() {
    }

    public static TransportDevice createTransportDevice(Context context, TransportType transportType) {
        // A null transportType throws NullPointerException here, since switching on an enum reads
        // its ordinal.
        switch (transportType) {
            case SERIALPORT:
                return new SerialPortTransportDevice(context);
            case USBHID:
                return new USBHIDTransportDevice(context);
            case USBMCU:
                return new USBMCUTransportDevice(context);
            case USBSCSI:
                return new USBSCSITransportDevice(context);
            case BLUETOOTH:
                return new BHTTransportDevice(context);
            // USB, and any constant without its own case, gets the plain USB device.
            case USB:
            default:
                return new USBTransportDevice(context);
        }
    }
}
