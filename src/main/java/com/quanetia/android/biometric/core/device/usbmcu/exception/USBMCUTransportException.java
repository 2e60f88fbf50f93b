/*
 * Builds the USB MCU transport's exceptions through static factories, each pairing a fixed message
 * with an error code handed to BiometricTransportException. The fixed codes run from -1 for init
 * to -8 for write. The close and free factories take the code from the caller instead. The
 * control, read and write factories also carry a sub-code next to their fixed code. The
 * constructors are package-private, so code outside this package gets instances only through the
 * factories.
 */
package com.quanetia.android.biometric.core.device.usbmcu.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

public class USBMCUTransportException extends BiometricTransportException {
    private static final String CLOSE_USB_DEVICE_FAILED = "Close USB device failed";
    private static final String CONTROL_INVALID_USB_DEVICE = "Control invalid USB device";
    private static final String CONTROL_USB_DEVICE_FAILED = "Control USB device failed";
    private static final String FREE_USB_DEVICE_FAILED = "Free USB device failed";
    private static final String INIT_USB_DEVICE_FAILED = "Initialize USB device failed";
    private static final String INVALID_BUFFER_LENGTH = "Invalid buffer length, buffer length is less than specified length";
    private static final String OPEN_DEVICE_FAILED = "Open USB device failed";
    private static final String OPEN_INVALID_USB_DEVICE = "Try to open a invalid USB device";
    private static final String READ_USB_DEVICE_FAILED = "Read USB device failed";
    private static final String WRITE_USB_DEVICE_FAILED = "Write USB device failed";

    /**
     * Two-argument form, for failures that have no sub-code to keep.
     */
    USBMCUTransportException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * Three-argument form, keeping a sub-code next to the main error code.
     */
    USBMCUTransportException(String message, int errorCode, int subCode) {
        super(message, errorCode, subCode);
    }

    /**
     * The error code is chosen by the caller, so the same message can be reported with different
     * codes.
     */
    public static USBMCUTransportException closeUSBTransportException(int errorCode) {
        return new USBMCUTransportException(CLOSE_USB_DEVICE_FAILED, errorCode);
    }

    /**
     * Fixed code -6, with the caller's subCode kept alongside it.
     */
    public static USBMCUTransportException controlUSBDeviceFailed(int subCode) {
        return new USBMCUTransportException(CONTROL_USB_DEVICE_FAILED, -6, subCode);
    }

    /**
     * Like the close factory, this takes its error code from the caller.
     */
    public static USBMCUTransportException freeUSBDeviceFailed(int errorCode) {
        return new USBMCUTransportException(FREE_USB_DEVICE_FAILED, errorCode);
    }

    public static USBMCUTransportException initUSBDeviceFailed() {
        return new USBMCUTransportException(INIT_USB_DEVICE_FAILED, -1);
    }

    public static USBMCUTransportException invalidBufferLength() {
        return new USBMCUTransportException(INVALID_BUFFER_LENGTH, -4);
    }

    public static USBMCUTransportException openInvaliedUSBDevice() {
        return new USBMCUTransportException(OPEN_INVALID_USB_DEVICE, -2);
    }

    public static USBMCUTransportException openUSBDeviceFailed() {
        return new USBMCUTransportException(OPEN_DEVICE_FAILED, -3);
    }

    public static USBMCUTransportException operateInvalidUSBDevice() {
        return new USBMCUTransportException(CONTROL_INVALID_USB_DEVICE, -5);
    }

    /**
     * Fixed code -7 plus the caller's subCode.
     */
    public static USBMCUTransportException readUSBDeviceFailed(int subCode) {
        return new USBMCUTransportException(READ_USB_DEVICE_FAILED, -7, subCode);
    }

    /**
     * Fixed code -8 plus the caller's subCode.
     */
    public static USBMCUTransportException writeUSBDeviceFailed(int subCode) {
        return new USBMCUTransportException(WRITE_USB_DEVICE_FAILED, -8, subCode);
    }
}
