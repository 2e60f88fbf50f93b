package com.lantedor.android.tdxface.device;

/**
 * The listener types the main screen hands to the device: a serial reader (QR code or card) and
 * the Wiegand port.
 */
public interface DeviceCallbacks {

    interface SerialCallback extends DeviceApi.CardListener {
    }

    interface WiegandCallback extends DeviceApi.FaceListener {
    }
}
