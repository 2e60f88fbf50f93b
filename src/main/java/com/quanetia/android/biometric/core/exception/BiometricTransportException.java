package com.quanetia.android.biometric.core.exception;

/**
 * Base of the transport (USB, HID, MCU, SCSI, serial, Bluetooth) exceptions.
 */
public class BiometricTransportException extends BaseBiometricException {

    public BiometricTransportException(String message, int errorCode) {
        super(message, errorCode);
    }

    public BiometricTransportException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }
}
