package com.quanetia.android.biometric.core.device.usb.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

/**
 * Exception for USB device transport operations.
 * 
 */
public class USBTransportException extends BiometricTransportException {

    /**
     * USB transport exception error message list
     */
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
     * Creates an instance of exception with the exception reason message.
     * 
     * @param errMsg the detail error reason message
     * @param errCode the error code
     */
    USBTransportException(String errMsg, int errCode) {
        // The constructors are package-private, so instances are created through the static
        // factories below.
        super(errMsg, errCode);
    }

    /**
     * Creates an instance of exception with the detail error message.
     * 
     * @param errMsg detail error message.
     * @param errCode error code.
     * @param lowLevelErrCode the low level error code.
     */
    USBTransportException(String errMsg, int errCode, int lowLevelErrCode) {
        super(errMsg, errCode, lowLevelErrCode);
    }

    /**
     * Error for close USB device failed.
     * 
     * @param lowLevelErrCode error code of the exception
     * @return the close USB Device error
     */
    public static USBTransportException closeUSBTransportException(
            int lowLevelErrCode) {
        // Close and free pass the low-level code as the error code itself. Control, read and write
        // instead use fixed codes and keep the low-level code separately.
        return new USBTransportException(CLOSE_USB_DEVICE_FAILED,
                lowLevelErrCode);
    }

    /**
     * Error for control USB Device failed
     * 
     * @param lowLevelErrCode low level error code
     * @return the control USB Device error
     */
    public static USBTransportException controlUSBDeviceFailed(
            int lowLevelErrCode) {
        // The fixed error codes are distinct negatives: -1 init, -2 open invalid, -3 open failed,
        // -4 buffer length, -5 invalid device, -6 control, -7 read, -8 write. A new factory needs
        // an unused value.
        return new USBTransportException(CONTROL_USB_DEVICE_FAILED,
                -6, lowLevelErrCode);
    }

    /**
     * Error for free USB device failed.
     * 
     * @param lowLevelErrCode error code of the exception
     * @return the free USB Device error.
     */
    public static USBTransportException freeUSBDeviceFailed(int lowLevelErrCode) {
        return new USBTransportException(FREE_USB_DEVICE_FAILED,
                lowLevelErrCode);
    }

    /**
     * Error for init USB device failed.
     * 
     * @return the init USB Device error.
     */
    public static USBTransportException initUSBDeviceFailed() {
        return new USBTransportException(INIT_USB_DEVICE_FAILED,
                -1);
    }

    /**
     * Error for invalid buffer length.
     * 
     * @return the invalid buffer length error.
     */
    public static USBTransportException invalidBufferLength() {
        return new USBTransportException(INVALID_BUFFER_LENGTH,
                -4);
    }

    /**
     * Error for open a invalid USB device.
     * 
     * @return the open a invalid USB device error
     */
    public static USBTransportException openInvaliedUSBDevice() {
        // Uses the two-argument constructor, so no low-level code is attached.
        return new USBTransportException(OPEN_INVALID_USB_DEVICE,
                -2);
    }

    /**
     * Error for open USB device failed.
     * 
     * @return the open USB Device error
     */
    public static USBTransportException openUSBDeviceFailed() {
        return new USBTransportException(OPEN_DEVICE_FAILED,
                -3);
    }

    /**
     * Error for operate invalid USB device failed.
     * 
     * @return the operate invalid USB Device error
     */
    public static USBTransportException operateInvalidUSBDevice() {
        // This reuses the control message for any operation on an invalid device.
        return new USBTransportException(CONTROL_INVALID_USB_DEVICE,
                -5);
    }

    /**
     * Error for read USB device failed.
     * 
     * @param detailErrCode low level error code
     * @return the read USB Device error
     */
    public static USBTransportException readUSBDeviceFailed(int detailErrCode) {
        return new USBTransportException(READ_USB_DEVICE_FAILED,
                -7, detailErrCode);
    }

    /**
     * Error for write USB device failed.
     * 
     * @param detailErrCode low level error code
     * @return the write USB Device error
     */
    public static USBTransportException writeUSBDeviceFailed(int detailErrCode) {
        return new USBTransportException(WRITE_USB_DEVICE_FAILED,
                -8, detailErrCode);
    }
}
