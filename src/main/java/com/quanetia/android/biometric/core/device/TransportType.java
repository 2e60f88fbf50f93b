package com.quanetia.android.biometric.core.device;

/**
 * The links a biometric device can be reached over.
 */
public enum TransportType {
    USB,
    USBHID,
    USBMCU,
    USBSCSI,
    SERIALPORT,
    BLUETOOTH
}
