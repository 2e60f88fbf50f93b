package com.quanetia.android.biometric.module.idcard;

/**
 * Told when the reader stops answering (a failed exchange).
 */
public interface IDCardReaderExceptionListener {

    void OnException();
}
