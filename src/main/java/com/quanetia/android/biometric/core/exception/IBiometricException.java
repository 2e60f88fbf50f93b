package com.quanetia.android.biometric.core.exception;

/**
 * The codes every biometric exception carries: the module error code and the device's own code.
 */
public interface IBiometricException {

    int getErrorCode();

    int getInternalErrorCode();
}
