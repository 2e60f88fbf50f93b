/*
 * Holds one claimed USB connection with its bulk endpoints and interface, and does control and
 * bulk transfers on it, returning -1 instead of throwing when it is not set up. The UsbManager,
 * the last fetched device map and a current device index are static, so every instance and caller
 * shares them until reset clears them. Callers open the connection elsewhere and inject the
 * connection, interface, endpoints and numeric config through setters before any transfer. close
 * releases the interface before closing the connection.
 */
package com.quanetia.android.biometric.core.device.usbhid;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.Map;

public class USBHIDHandler {

    /**
     * Both the initial value of currentDeviceIndex and the value reset restores it to.
     */
    private static final int DEFAULT_DEVICE_INDEX = -1;

    /**
     * Static fields, so a change made through any instance or static call is seen everywhere.
     */
    private static int currentDeviceIndex = -1;
    private static Map<String, UsbDevice> usbDeviceList;
    private static UsbManager usbManager;
    private Context context = null;

    private UsbDeviceConnection usbDeviceConnection = null;

    /**
     * The recipient constants fill the low bits of a control request type. The type constants are
     * shifted into bits 5 and 6, giving standard 0x00, class 0x20, vendor 0x40 and reserved 0x60.
     */
    protected static final int USB_RECIP_DEVICE = 0x00;

    protected static final int USB_RECIP_ENDPOINT = 0x02;

    protected static final int USB_RECIP_INTERFACE = 0x01;
    protected static final int USB_RECIP_OTHER = 0x03;
    protected static final int USB_TYPE_CLASS = (0x01 << 5);

    protected static final int USB_TYPE_RESERVED = (0x03 << 5);
    protected static final int USB_TYPE_STANDARD = (0x00 << 5);
    
    protected static final int USB_TYPE_VENDOR = (0x02 << 5);
    private UsbEndpoint inEndpoint = null;

    private UsbEndpoint outEndpoint = null;
    private String strSerialNumber = "";
    private int nPid = 0;

    private int nVID = 0;

    private int nFd = 0;

    private int nInEndPoint = 0;

    private int nOutEndpoint = 0;

    private UsbInterface mUsbInterface = null;

    public USBHIDHandler(Context context) {
        this.context = context;
    }

    public static int getCurrentDeviceIndex() {
        return currentDeviceIndex;
    }

    /**
     * If no manager can be obtained, the previously fetched map is returned, or null if none was
     * ever fetched.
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
     * The manager is cached after the first call, so later context arguments are ignored until
     * reset sets it back to null.
     */
    public static UsbManager getUsbManager(Context context) {
        if (usbManager == null) {
            usbManager = (UsbManager) context
                    .getSystemService(Context.USB_SERVICE);
        }
        return usbManager;
    }

    public static void reset() {
        currentDeviceIndex = DEFAULT_DEVICE_INDEX;
        usbDeviceList = null;
        usbManager = null;
    }

    public static void setCurrentDeviceIndex(int deviceIndex) {
        currentDeviceIndex = deviceIndex;
    }

    /**
     * The interface is released before the connection is closed, and both references are nulled. A
     * second call is a no-op.
     */
    public void close() {
        if (null != usbDeviceConnection) {
            if (mUsbInterface != null) {
                usbDeviceConnection.releaseInterface(mUsbInterface);
            }
            mUsbInterface = null;
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
    }

    /**
     * Returns -1 without a connection; otherwise it returns the controlTransfer result unchanged.
     */
    public int control(int requestType, int request, int value, int index,
            byte[] buffer, int length, int timeout) {
        if (null == usbDeviceConnection) {
            return -1;
        }
        int nSize = usbDeviceConnection.controlTransfer(requestType, request,
                value, index, buffer, length, timeout);
        return nSize;
    }

    public int control(byte[] buffer, int length, int timeout) {
        // Request type 0x40|0x00 = 0x40, meaning vendor type, device recipient and host-to-device
        // since bit 7 is clear. The request is 0xFA and value and index are 0.
        return this.control(0x40|0x00, 0x0fa, 0, 0x00, buffer, length, timeout);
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

    /**
     * Each array receives its value in element 0. If any array is null, none of them is written.
     */
    public void getUsbConnectionConfig(int[] nVID, int[] nPid, int[] nFd,
            int[] nInEndPoint, int[] nOutEndPoint) {
        if (nVID != null && nPid != null && nFd != null && nInEndPoint != null
                && nOutEndPoint != null) {
            nVID[0] = this.nVID;
            nPid[0] = this.nPid;
            nFd[0] = this.nFd;
            nInEndPoint[0] = this.nInEndPoint;
            nOutEndPoint[0] = this.nOutEndpoint;
        }

    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    /**
     * Returns -1 when the IN endpoint or the connection is missing; otherwise it returns the
     * bulkTransfer result.
     */
    public int read(byte[] data, int length, int timeout) {
        int nSize = -1;
        if (inEndpoint != null && usbDeviceConnection != null) {
            nSize = usbDeviceConnection.bulkTransfer(inEndpoint, data, length,
                    timeout);
        }
        return nSize;
    }

    public void setInEndpoint(UsbEndpoint inEndpoint) {
        this.inEndpoint = inEndpoint;
    }

    public void setOutEndpoint(UsbEndpoint outEndpoint) {
        this.outEndpoint = outEndpoint;
    }

    public void setStrSerialNumber(String strSerialNumber) {
        // A null serial is ignored, keeping the previous value, which starts as "".
        if (strSerialNumber != null) {
            this.strSerialNumber = strSerialNumber;
        }
    }

    /**
     * Parameters are stored verbatim. Only getUsbConnectionConfig reads them back, and nothing
     * here checks them against the live connection.
     */
    public void setUsbConnectionConfig(int nVID, int nPid, int nFd,
            int nInEndPoint, int nOutEndPoint) {
        this.nPid = nPid;
        this.nVID = nVID;
        this.nFd = nFd;
        this.nInEndPoint = nInEndPoint;
        this.nOutEndpoint = nOutEndPoint;
    }

    public void setUsbDeviceConnection(
            UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public void setUsbInterface(UsbInterface mUsbInterface) {
        this.mUsbInterface = mUsbInterface;
    }

    /**
     * Returns -1 when the OUT endpoint or the connection is missing, the same way read does.
     */
    public int write(byte[] data, int length, int timeout) {
        int nSize = -1;
        if (outEndpoint != null && usbDeviceConnection != null) {
            nSize = usbDeviceConnection.bulkTransfer(outEndpoint, data, length,
                    timeout);
        }
        return nSize;
    }

}
