/*
 * Builds the transport-layer exceptions for the USB SCSI path, each pairing a fixed English
 * message with an integer error code. Init, open-invalid, open, buffer-length, control-invalid,
 * control, read and write failures get fixed codes -1 through -8 in that order. Close and free
 * failures carry whatever code the caller passes. Control, read and write failures also keep a
 * caller-supplied internal code, so both the category and the underlying result travel together.
 */
package com.quanetia.android.biometric.core.device.usbscsi.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

public class USBSCSITransportException extends BiometricTransportException {

    private final static String CLOSE_USB_DEVICE_FAILED          = "Close USB device failed";
    private final static String CONTROL_INVALID_USB_DEVICE       = "Control invalid USB device";
    private final static String CONTROL_USB_DEVICE_FAILED        = "Control USB device failed";
    private final static String FREE_USB_DEVICE_FAILED           = "Free USB device failed";
    private final static String INIT_USB_DEVICE_FAILED           = "Initialize USB device failed";
    private final static String INVALID_BUFFER_LENGTH            = "Invalid buffer length, buffer length is less than specified length";
    private final static String OPEN_DEVICE_FAILED               = "Open USB device failed";
    private final static String OPEN_INVALID_USB_DEVICE          = "Try to open a invalid USB device";
    private final static String READ_USB_DEVICE_FAILED           = "Read USB device failed";
    private final static String WRITE_USB_DEVICE_FAILED          = "Write USB device failed";

    /**
     * Constructors are package-private, so outside this package instances come only from the
     * static factories below.
     */
    USBSCSITransportException(String message, int errorCode) {
        super(message, errorCode);
    }

    USBSCSITransportException(String message, int errorCode, int internalErrorCode) {
        super(message, errorCode, internalErrorCode);
    }

    public static USBSCSITransportException closeUSBTransportException(int errorCode)
    {
        // The error code is passed through unchanged rather than fixed, so the caller's own close
        // result is what gets reported.
        return new USBSCSITransportException(CLOSE_USB_DEVICE_FAILED, errorCode);
    }

    public static USBSCSITransportException controlUSBDeviceFailed(int internalErrorCode)
    {
        // Fixed category -6, while the internal code keeps the caller's detailed result alongside
        // it.
        return new USBSCSITransportException(CONTROL_USB_DEVICE_FAILED, -6, internalErrorCode);
    }

    public static USBSCSITransportException freeUSBDeviceFailed(int errorCode)
    {
        return new USBSCSITransportException(FREE_USB_DEVICE_FAILED, errorCode);
    }

    public static USBSCSITransportException initUSBDeviceFailed()
    {
        return new USBSCSITransportException(INIT_USB_DEVICE_FAILED, -1);
    }

    public static USBSCSITransportException invalidBufferLength()
    {
        return new USBSCSITransportException(INVALID_BUFFER_LENGTH, -4);
    }

    public static USBSCSITransportException openInvaliedUSBDevice()
    {
        // Code -2 separates opening an invalid device from a failed open of a valid one, which
        // uses -3.
        return new USBSCSITransportException(OPEN_INVALID_USB_DEVICE, -2);
    }

    public static USBSCSITransportException openUSBDeviceFailed()
    {
        return new USBSCSITransportException(OPEN_DEVICE_FAILED, -3);
    }

    public static USBSCSITransportException operateInvalidUSBDevice()
    {
        // Reuses the control-invalid message with code -5, kept apart from a control failure,
        // which uses -6.
        return new USBSCSITransportException(CONTROL_INVALID_USB_DEVICE, -5);
    }

    public static USBSCSITransportException readUSBDeviceFailed(int internalErrorCode)
    {
        return new USBSCSITransportException(READ_USB_DEVICE_FAILED, -7, internalErrorCode);
    }

    public static USBSCSITransportException writeUSBDeviceFailed(int internalErrorCode)
    {
        return new USBSCSITransportException(WRITE_USB_DEVICE_FAILED, -8, internalErrorCode);
    }

}
