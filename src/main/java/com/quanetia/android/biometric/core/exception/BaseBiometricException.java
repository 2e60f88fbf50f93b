package com.quanetia.android.biometric.core.exception;

/**
 * Error codes are stored as given; this class does not check their range.
 */
class BaseBiometricException extends Exception implements IBiometricException{

    private int errorCode;
    private int internalErrorCode;

    /**
     * The internal error code defaults to 0 when the caller gives none.
     */
    public BaseBiometricException(String paramString, int paramErrorCode) {
        this(paramString, paramErrorCode, 0);
    }

    public BaseBiometricException(String paramString, int paramErrorCode, int paramInternalErrorCode) {
        super(paramString);
        this.errorCode = paramErrorCode;
        this.internalErrorCode = paramInternalErrorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getInternalErrorCode() {
        return this.internalErrorCode;
    }

}
