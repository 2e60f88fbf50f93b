/*
 * Wraps one UsbDeviceConnection together with its bulk IN and OUT endpoints, its claimed interface
 * and a serial number string. It also keeps static state that every instance shares: a cached
 * UsbManager, the last fetched device map and a current device index. Callers get the manager and
 * device list from the static helpers, then give an instance its connection, endpoints, interface
 * and serial through the setters. After that, read and write do bulk transfers on the matching
 * endpoint, and the seven-argument control does a raw control transfer. close releases the
 * interface and closes the connection; reset clears the static state, so the next getUsbManager
 * call asks the system for the service again.
 */
package com.quanetia.android.biometric.core.device.usbscsi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.Map;

public class USBSCSIHandler {
    /**
     * Serves as the "no device selected" index and also as the -1 result that read, write and the
     * buffer-only control return without doing a transfer.
     */
    private static final int DEFAULT_DEVICE_INDEX = -1;
    /**
     * Recipient values for the low bits of a control request's bmRequestType, as the USB standard
     * defines them.
     */
    protected static final int USB_RECIP_DEVICE = 0;
    protected static final int USB_RECIP_ENDPOINT = 2;
    protected static final int USB_RECIP_INTERFACE = 1;
    protected static final int USB_RECIP_OTHER = 3;
    /**
     * Type values for bits 5-6 of bmRequestType: 0, 32, 64 and 96 are 0, 1, 2 and 3 shifted left
     * by 5.
     */
    protected static final int USB_TYPE_CLASS = 32;
    protected static final int USB_TYPE_RESERVED = 96;
    protected static final int USB_TYPE_STANDARD = 0;
    protected static final int USB_TYPE_VENDOR = 64;
    /**
     * Static, so one value is shared by every handler and by the index-less overloads of the
     * transport device.
     */
    private static int currentDeviceIndex = DEFAULT_DEVICE_INDEX;
    /**
     * Holds the map from the last successful getUSBDeviceList call. If the manager can't be
     * obtained, it keeps its earlier value, which is null after reset.
     */
    private static Map<String, UsbDevice> usbDeviceList = null;
    private static UsbManager usbManager = null;
    private Context context = null;
    private UsbDeviceConnection usbDeviceConnection = null;
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    private String strSerialNumber = "";
    private UsbInterface mUsbInterface = null;

    public USBSCSIHandler(Context context) {
        this.context = context;
    }

    public static int getCurrentDeviceIndex() {
        return currentDeviceIndex;
    }

    /**
     * Refreshes the cached map from the manager when one is available; otherwise it returns the
     * stale map, or null if none was ever fetched.
     */
    public static Map<String, UsbDevice> getUSBDeviceList(Context context) {
        if (getUsbManager(context) != null) {
            usbDeviceList = usbManager.getDeviceList();
        } else {
            LogHelper.e("Get USBDeviceList failed because of USBManager is null!");
        }
        return usbDeviceList;
    }

    /**
     * Caches the service from the first context passed in; later calls ignore their context until
     * reset clears the cache.
     */
    public static UsbManager getUsbManager(Context context) {
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        return usbManager;
    }

    public static void reset() {
        currentDeviceIndex = DEFAULT_DEVICE_INDEX;
        usbDeviceList = null;
        usbManager = null;
    }

    public static void setCurrentDeviceIndex(int index) {
        currentDeviceIndex = index;
    }

    /**
     * Releases the interface before closing, because release is itself a call on the open
     * connection. With no connection set this does nothing, so a second close is harmless.
     */
    public void close() {
        if (usbDeviceConnection != null) {
            if (mUsbInterface != null) {
                usbDeviceConnection.releaseInterface(mUsbInterface);
            }
            mUsbInterface = null;
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
    }

    /**
     * Hands the arguments straight to controlTransfer, which returns the number of bytes moved or
     * a negative value on failure. A connection must be set first.
     */
    public int control(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return usbDeviceConnection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
    }

    public int control(byte[] buffer, int length, int timeout) {
        return DEFAULT_DEVICE_INDEX;
    }

    public UsbEndpoint getInEndpoint() {
        return inEndpoint;
    }

    public UsbEndpoint getOutEndpoint() {
        return outEndpoint;
    }

    public String getStrSerialNumber() {
        return strSerialNumber;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    /**
     * Returns -1 without any transfer if no IN endpoint is set; otherwise it returns
     * bulkTransfer's byte count, or a negative value on error. Needs a connection to be set.
     */
    public int read(byte[] buffer, int length, int timeout) {
        if (inEndpoint == null) {
            return DEFAULT_DEVICE_INDEX;
        }
        return usbDeviceConnection.bulkTransfer(inEndpoint, buffer, length, timeout);
    }

    public void setInEndpoint(UsbEndpoint usbEndpoint) {
        inEndpoint = usbEndpoint;
    }

    public void setOutEndpoint(UsbEndpoint usbEndpoint) {
        outEndpoint = usbEndpoint;
    }

    /**
     * Null is ignored so the field never becomes null, and "" stays the "unknown" value.
     */
    public void setStrSerialNumber(String serialNumber) {
        if (serialNumber != null) {
            strSerialNumber = serialNumber;
        }
    }

    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public void setUsbInterface(UsbInterface usbInterface) {
        mUsbInterface = usbInterface;
    }

    /**
     * Mirrors read on the OUT endpoint: -1 if no endpoint is set, otherwise the bulkTransfer
     * result.
     */
    public int write(byte[] buffer, int length, int timeout) {
        if (outEndpoint == null) {
            return DEFAULT_DEVICE_INDEX;
        }
        return usbDeviceConnection.bulkTransfer(outEndpoint, buffer, length, timeout);
    }
}
