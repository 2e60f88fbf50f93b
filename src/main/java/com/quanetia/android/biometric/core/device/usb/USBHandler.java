/*
 * Wraps one Android USB connection for bulk and vendor control transfers. Static fields hold a
 * UsbManager, the last device list and a current device index, and every instance shares them. The
 * connection, claimed interface, endpoints and raw connection numbers arrive through setters.
 * read, write and control then issue transfers and return -1 while a piece they need is unset.
 * close releases the interface before closing the connection, and the static reset returns the
 * shared fields to their initial values.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.Map;

class USBHandler {
    private static final int DEFAULT_DEVICE_INDEX = -1;
    /**
     * Recipient values fill the low bits and type values fill bits 5–6 of a USB setup packet's
     * request-type byte, so one of each can be ORed together.
     */
    protected static final int USB_RECIP_DEVICE = 0;
    protected static final int USB_RECIP_ENDPOINT = 2;
    protected static final int USB_RECIP_INTERFACE = 1;
    protected static final int USB_RECIP_OTHER = 3;
    protected static final int USB_TYPE_CLASS = 32;
    protected static final int USB_TYPE_RESERVED = 96;
    protected static final int USB_TYPE_STANDARD = 0;
    protected static final int USB_TYPE_VENDOR = 64;
    /**
     * Static, so the manager, list and index are shared across all instances rather than kept per
     * connection.
     */
    private static Map<String,UsbDevice> usbDeviceList=null;
    private static int currentDeviceIndex = -1;
    private static UsbManager usbManager=null;
    private Context context = null;
    private UsbDeviceConnection usbDeviceConnection = null;
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    private String strSerialNumber="";

    private int nPid = 0;
    private int nVID = 0;

    private int nFd = 0;
    private int nInEndPoint = 0;
    private int nOutEndpoint = 0;
    
    private UsbInterface mUsbInterface = null;

    public USBHandler(Context context) {
        this.context = context;
    }

    public static int getCurrentDeviceIndex() {
        return currentDeviceIndex;
    }

    /**
     * Refetches the map on every call. Without a manager, it returns whatever list was cached
     * before, which may be null.
     */
    public static Map<String,UsbDevice> getUSBDeviceList(Context context) {
        if (getUsbManager(context) != null) {
            usbDeviceList = usbManager.getDeviceList();
        } else
        {
            LogHelper.e("Get USBDeviceList failed because of USBManager is null!");
        }
        return usbDeviceList;
    }

    public static UsbManager getUsbManager(Context context) {
        if (usbManager == null) {
            // "usb" is the USB service name. Once a manager is cached, the context argument is no
            // longer consulted until reset.
            usbManager = (UsbManager)context.getSystemService("usb");
        }
        return usbManager;
    }

    public static void reset() {
        currentDeviceIndex = -1;
        usbDeviceList = null;
        usbManager = null;
    }

    public static void setCurrentDeviceIndex(int index) {
        currentDeviceIndex = index;
    }

    public void close() {
        if (usbDeviceConnection != null) {
        	// The interface is released before the connection closes; all fields are nulled, so a
        	// repeated close does nothing.
        	if (mUsbInterface != null)
        		usbDeviceConnection.releaseInterface(mUsbInterface);
        	mUsbInterface = null;
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
    }

    public int control(int pipeInElement, int requestID, int value, int reqIndex, byte[] reqBuffer,
            int reqSize, int timeOut) {
        // Returns -1 without a connection; otherwise it returns controlTransfer's result, which
        // Android gives as the byte count or a negative value on failure.
        if (usbDeviceConnection == null) {
            return -1;
        }
        return usbDeviceConnection.controlTransfer(pipeInElement, requestID, value, reqIndex, reqBuffer,
                reqSize, timeOut);
    }

    public int control(byte[] buf, int reserver, int timeOut) {
        // A vendor-type request addressed to the device (64 | 0), with request number 250 and zero
        // value and index; reserver is passed as the transfer length.
        return control(USB_TYPE_VENDOR, 250, 0, 0, buf, reserver, timeOut);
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

    public void getUsbConnectionConfig(int[] vid,int[] pid,int[] fd,int[] inendpoint,int[] outEndpoint) {
    	// Any null array makes this a no-op; otherwise only element 0 of each array is written, so
    	// each needs length at least 1.
    	if ((vid == null) || (pid == null) || (fd == null) || (inendpoint == null)||(outEndpoint == null))
        	return;
    	
    	vid[0] = nVID;
    	pid[0] = nPid;
    	fd[0] = nFd;
    	inendpoint[0] = nInEndPoint;
    	outEndpoint[0] = nOutEndpoint;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    public int read(byte[] buffer, int maxRead, int timeOut) {
    	if ((inEndpoint == null) || (usbDeviceConnection == null))
            return -1;
        // A bulk IN transfer of up to maxRead bytes, returning Android's byte count or a negative
        // value on failure.
        return usbDeviceConnection.bulkTransfer(inEndpoint, buffer, maxRead, timeOut);
    }

    public void setInEndpoint(UsbEndpoint endpointIn) {
        inEndpoint=endpointIn;
    }

    public void setOutEndpoint(UsbEndpoint endpointOut) {
        outEndpoint=endpointOut;
    }

    public void setStrSerialNumber(String strSerialNumber) {
        // Ignoring null keeps getStrSerialNumber from ever returning null, since the field starts
        // as "".
        if (strSerialNumber!=null)
          this.strSerialNumber=strSerialNumber;
    }

    /**
     * Plain stores that getUsbConnectionConfig later copies out into caller arrays.
     */
    public void setUsbConnectionConfig(int vid,int pid,int fd,int inEndpoint,int outEndpoint) {
        nVID =vid;
        nPid =pid;
        nFd=fd;
        nInEndPoint=inEndpoint;
        nOutEndpoint=outEndpoint;
    }

    public void setUsbDeviceConnection(UsbDeviceConnection connection) {
        usbDeviceConnection=connection;
    }
    
    /**
     * Stored so that close can release this interface before closing the connection.
     */
    public void setUsbInterface(UsbInterface usbInterface){
    	mUsbInterface = usbInterface;
    }

    public int write(byte[] buffer, int writeSize, int timeOut) {
        // Same guard as read: without an OUT endpoint or a connection, it returns -1 without
        // touching the bus.
        if ((outEndpoint == null) || (usbDeviceConnection == null))
            return -1;
        return usbDeviceConnection.bulkTransfer(outEndpoint, buffer, writeSize, timeOut);
    }
}
