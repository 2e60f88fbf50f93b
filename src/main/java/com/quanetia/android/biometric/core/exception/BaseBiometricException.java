/*
 * Checked exception base that stores a message plus two integer codes for callers to read back.
 */
package com.quanetia.android.biometric.core.exception;

class BaseBiometricException extends Exception implements IBiometricException{

    private int errorCode;
    private int internalErrorCode;

    public BaseBiometricException(String message, int errorCode) {
        // When no detailed code is given, the internal code is set to 0.
        this(message, errorCode, 0);
    }

    public BaseBiometricException(String message, int errorCode, int internalErrorCode) {
        super(message);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getInternalErrorCode() {
        return this.internalErrorCode;
    }

}
