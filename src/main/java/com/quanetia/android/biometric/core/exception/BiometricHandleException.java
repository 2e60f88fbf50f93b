/*
 * Passes a message, the module error code and, optionally, the device's internal code up to
 * BaseBiometricException unchanged.
 */
package com.quanetia.android.biometric.core.exception;

/**
 * Base of the module (card reader) exceptions.
 */
public class BiometricHandleException extends BaseBiometricException {

    public BiometricHandleException(String message, int errorCode) {
        super(message, errorCode);
    }

    public BiometricHandleException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }
}
