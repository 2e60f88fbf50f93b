/*
 * Builds the serial transport's errors through static factories, each pairing a fixed message with
 * a negative sub code passed to BiometricTransportException. Variants that take errorMsg keep the
 * same sub code but replace the fixed message with the caller's text, so openSerialDeviceFailed()
 * and openSerialDeviceFailed("x") both carry -4. The constructors are package-private, so code
 * outside this package gets instances only through the factories.
 */
package com.quanetia.android.biometric.core.device.serialport.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

public class SerialPortTransportException extends BiometricTransportException {
    private static final String DEVICE_NOT_OPENED = "Device was not opened";
    private static final String INIT_SERIAL_DEVICE_FAILED = "Initialize serial device failed";
    private static final String INVALID_SERIAL_DEVICE_PARAMS = "Invalid serial device params";
    private static final String METHOD_NOT_SUPPORT = "Method was not supported";
    private static final String OPEN_SERIAL_DEVICE_FAIL = "Open serial device failed";
    private static final String READ_FAILED = "Read buffer failed";
    private static final String WRITE_FAILED = "Write buffer failed";

    /**
     * Leaves the error code to the superclass and supplies only the sub code, which is the form
     * every factory here uses.
     */
    SerialPortTransportException(String message, int subCode) {
        super(message, subCode);
    }

    /**
     * Takes the error code explicitly alongside the sub code.
     */
    SerialPortTransportException(String message, int errorCode, int subCode) {
        super(message, errorCode, subCode);
    }

    public static SerialPortTransportException deviceNotOpened() {
        // SerialPortTransportDevice throws this from read and write when the port is not open.
        return new SerialPortTransportException(DEVICE_NOT_OPENED, -6);
    }

    public static SerialPortTransportException initSerialDeviceFailed() {
        return new SerialPortTransportException(INIT_SERIAL_DEVICE_FAILED, -1);
    }

    public static SerialPortTransportException invalidSerialDeviceParams() {
        // Thrown by open(int) when no device path is set or the baud rate is not positive.
        return new SerialPortTransportException(INVALID_SERIAL_DEVICE_PARAMS, -2);
    }

    public static SerialPortTransportException methodNotSupport() {
        // Thrown by the serial device's control, which has no serial equivalent.
        return new SerialPortTransportException(METHOD_NOT_SUPPORT, -5);
    }

    public static SerialPortTransportException openSerialDeviceFailed() {
        // Thrown by open(Object) and by open(int) when the port or its streams are still null
        // after opening.
        return new SerialPortTransportException(OPEN_SERIAL_DEVICE_FAIL, -4);
    }

    public static SerialPortTransportException openSerialDeviceFailed(String errorMsg) {
        // Used by open(int) with the message of the exception raised while building the
        // SerialPort.
        return new SerialPortTransportException(errorMsg, -4);
    }

    public static SerialPortTransportException readFailed() {
        return new SerialPortTransportException(READ_FAILED, -7);
    }

    public static SerialPortTransportException readFailed(String errorMsg) {
        return new SerialPortTransportException(errorMsg, -7);
    }

    public static SerialPortTransportException writeFailed() {
        return new SerialPortTransportException(WRITE_FAILED, -8);
    }

    public static SerialPortTransportException writeFailed(String errorMsg) {
        // Used by write with the IOException message.
        return new SerialPortTransportException(errorMsg, -8);
    }
}
