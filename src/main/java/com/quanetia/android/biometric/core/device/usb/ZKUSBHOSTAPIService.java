/*
 * Wraps a USB device connection that the caller opens elsewhere and hands in, and performs control
 * and bulk transfers on it with hex-dump logging. Callers must call setUSBDevConn and
 * setInEndpoint/setOutEndpoint before control, read or write, because those methods call the
 * stored connection without a null check and would throw NullPointerException. setUSBInfo and
 * setDeviceName only record identifiers that the getters and log lines report. The getters return
 * 0 until their setters have run.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

public class ZKUSBHOSTAPIService {

    private UsbDeviceConnection mConnection = null;

    private UsbDevice mDevice = null;

    private UsbManager mUSBManager = null;

    private UsbEndpoint mInEndpoint = null;

    private UsbEndpoint mOutEndpoint = null;

    private UsbInterface mUSBInterface = null;

    private int mVendorID = 0;

    private int mProductID = 0;

    private int mFd = 0;

    private int mBusNum = 0;

    private int mDevAddr = 0;

    private int mInEndPointAddr = 0;
    private int mOutEndPointAddr = 0;
    private final int TYPE_USB = 0;

    private String mDeviceName = "";

    public ZKUSBHOSTAPIService() {
    }

    /**
     * Sends a control transfer on the stored connection. It logs the outgoing buffer before the
     * transfer and the received bytes after it, then returns the raw controlTransfer result, which
     * is negative on failure.
     */
    public int control(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (buffer != null && length > 0) {
            LogHelper.i("control buffer:");
            ToolUtils.outputHexString(buffer, 0, length);
        }
        int controlTransfer = mConnection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
        LogHelper.i("DeviceName:" + mDeviceName + ",controlTransfer ret=" + controlTransfer);
        // Only ret bytes are dumped, not length. For example, with length 64 and a return of 18,
        // the first 18 bytes are logged, and nothing is logged on failure.
        if (buffer != null && length > 0 && controlTransfer > 0) {
            LogHelper.i("recive control buffer:");
            ToolUtils.outputHexString(buffer, 0, controlTransfer);
        }
        return controlTransfer;
    }

    public int getBusNum() {
        return mBusNum;
    }

    public int getDevAddr() {
        return mDevAddr;
    }

    public int getFD() {
        return mFd;
    }

    public int getInEndPointAddr() {
        return mInEndPointAddr;
    }

    public int getOutEndPointAddr() {
        return mOutEndPointAddr;
    }

    public int getProductID() {
        return mProductID;
    }

    /**
     * Always returns the constant 0, whatever connection has been set.
     */
    public int getTransportType() {
        return TYPE_USB;
    }

    public int getVendorID() {
        return mVendorID;
    }

    /**
     * Bulk-reads from the IN endpoint into buffer and returns the byte count or a negative failure
     * code. Only a positive count triggers the dump of that many bytes.
     */
    public int read(byte[] buffer, int length, int timeout) {
        int ret = mConnection.bulkTransfer(mInEndpoint, buffer, length, timeout);
        LogHelper.i("length=" + length + ", read ret=" + ret);
        if (ret > 0) {
            ToolUtils.outputHexString(buffer, 0, ret);
        }
        return ret;
    }

    public void setDeviceName(String strDeviceName) {
        mDeviceName = strDeviceName;
    }

    /**
     * Passing null clears the endpoint but leaves the previously recorded address in place.
     * setOutEndpoint behaves the same way.
     */
    public void setInEndpoint(UsbEndpoint dendpointBulkIn) {
        mInEndpoint = dendpointBulkIn;
        if(dendpointBulkIn != null) {
            mInEndPointAddr = dendpointBulkIn.getAddress();
        }
    }

    public void setOutEndpoint(UsbEndpoint dendpointBulkOut) {
        mOutEndpoint = dendpointBulkOut;
        if(dendpointBulkOut != null) {
            mOutEndPointAddr = dendpointBulkOut.getAddress();
        }
    }

    public void setUSBDevConn(UsbDeviceConnection mConnection2) {
        mConnection = mConnection2;
    }

    public void setUSBInfo(int nVendorID, int nProductID, int nFd, int nBusNum, int nDevAddr) {
        mVendorID = nVendorID;
        mProductID = nProductID;
        mFd = nFd;
        mBusNum = nBusNum;
        mDevAddr = nDevAddr;
    }

    /**
     * The full requested length is dumped before sending, even if the transfer later sends fewer
     * bytes or fails. A null buffer skips the dump but is still passed to bulkTransfer.
     */
    public int write(byte[] buffer, int length, int timeout) {
        if (buffer != null) {
           ToolUtils.outputHexString(buffer, 0, length);
        }
        int ret = mConnection.bulkTransfer(mOutEndpoint, buffer, length, timeout);
        LogHelper.i("DeviceName:" + mDeviceName + ",write ret=" + ret);
        return ret;
    }
}
