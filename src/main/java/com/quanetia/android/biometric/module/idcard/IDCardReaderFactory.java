/*
 * Typed wrapper over BiometricFactory: creation passes the IDCardReader class name and casts the
 * result, and destruction delegates directly.
 */
package com.quanetia.android.biometric.module.idcard;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricFactory;
import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

/**
 * Creates and destroys ID card readers through BiometricFactory.
 */
public class IDCardReaderFactory extends BiometricFactory {

    public static IDCardReader createIDCardReader(Context context, TransportType transportType, Map<String, Object> parameters) {
        // The cast fails with ClassCastException if the generic factory returns another type; null
        // passes through.
        return (IDCardReader) createBiometricDevice(IDCardReader.class.getName(), context, transportType, parameters);
    }

    public static void destroy(IDCardReader reader) {
        BiometricFactory.destroy(reader);
    }
}
