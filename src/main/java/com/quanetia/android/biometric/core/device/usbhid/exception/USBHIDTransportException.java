/*
 * Creates USB HID transport exceptions through static factories, each pairing one fixed message
 * with an error code. Most factories fix the code between -1 and -8. The close and free factories
 * take the code from the caller, and the control, read and write factories also hand a native code
 * to the superclass.
 */
package com.quanetia.android.biometric.core.device.usbhid.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

/**
 * Both constructors are package-private, so code outside this package gets instances only from the
 * static factories.
 */
public class USBHIDTransportException extends BiometricTransportException
{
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

    USBHIDTransportException(String message, int errorCode)
    {
        super(message, errorCode);
    }

    /**
     * Passes the native code to the superclass alongside the error code; only the control, read
     * and write factories use this form.
     */
    USBHIDTransportException(String message, int errorCode, int nativeCode)
    {
        super(message, errorCode, nativeCode);
    }

    /**
     * Takes the error code from the caller rather than fixing one, as freeUSBDeviceFailed also
     * does.
     */
    public static USBHIDTransportException closeUSBTransportException(int errorCode)
    {
        return new USBHIDTransportException(CLOSE_USB_DEVICE_FAILED, errorCode);
    }

    public static USBHIDTransportException controlUSBDeviceFailed(int nativeCode)
    {
        return new USBHIDTransportException(CONTROL_USB_DEVICE_FAILED, -6, nativeCode);
    }

    public static USBHIDTransportException freeUSBDeviceFailed(int errorCode)
    {
        return new USBHIDTransportException(FREE_USB_DEVICE_FAILED, errorCode);
    }

    public static USBHIDTransportException initUSBDeviceFailed()
    {
        // Fixed code -1 starts the -1 to -8 series that the parameterless and native-code
        // factories each fix to one message.
        return new USBHIDTransportException(INIT_USB_DEVICE_FAILED, -1);
    }

    public static USBHIDTransportException invalidBufferLength()
    {
        return new USBHIDTransportException(INVALID_BUFFER_LENGTH, -4);
    }

    public static USBHIDTransportException openInvaliedUSBDevice()
    {
        return new USBHIDTransportException(OPEN_INVALID_USB_DEVICE, -2);
    }

    public static USBHIDTransportException openUSBDeviceFailed()
    {
        return new USBHIDTransportException(OPEN_DEVICE_FAILED, -3);
    }

    /**
     * Pairs the control-invalid message with -5, which keeps it apart from controlUSBDeviceFailed
     * at -6.
     */
    public static USBHIDTransportException operateInvalidUSBDevice()
    {
        return new USBHIDTransportException(CONTROL_INVALID_USB_DEVICE, -5);
    }

    public static USBHIDTransportException readUSBDeviceFailed(int nativeCode)
    {
        return new USBHIDTransportException(READ_USB_DEVICE_FAILED, -7, nativeCode);
    }

    public static USBHIDTransportException writeUSBDeviceFailed(int nativeCode)
    {
        return new USBHIDTransportException(WRITE_USB_DEVICE_FAILED, -8, nativeCode);
    }
}
