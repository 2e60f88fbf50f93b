/*
 * Wraps one Android USB device connection for bulk reads, bulk writes and control transfers, while
 * static fields cache a UsbManager, the last device list and a current device index for all
 * instances. A caller must hand in the connection, the claimed interface and the endpoint arrays
 * through the setters before read, write or control can reach the device; until then, and again
 * after close, these return -1. Vendor and product ids, a file descriptor and endpoint numbers are
 * only stored and handed back through one-element out arrays.
 */
package com.quanetia.android.biometric.core.device.usbmcu;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.Map;

class USBMCUHandler
{
    /**
     * Starting value of currentDeviceIndex, restored by reset().
     */
    private static final int DEFAULT_DEVICE_INDEX = -1;

    /**
     * Recipient values for the low two bits of a control request type, as the USB standard lays
     * out bmRequestType.
     */
    protected static final int USB_RECIP_DEVICE = 0x00;
    protected static final int USB_RECIP_ENDPOINT = 0x02;
    protected static final int USB_RECIP_INTERFACE = 0x01;
    protected static final int USB_RECIP_OTHER = 0x03;
    /**
     * Request-type kinds shifted into bits 5 and 6; with bit 7 clear, these values describe
     * host-to-device requests.
     */
    protected static final int USB_TYPE_CLASS = (0x01 << 5);
    protected static final int USB_TYPE_RESERVED = (0x03 << 5);
    protected static final int USB_TYPE_STANDARD = (0x00 << 5);
    protected static final int USB_TYPE_VENDOR = (0x02 << 5);



    /**
     * Static, so every instance shares it until reset() or setCurrentDeviceIndex changes it.
     */
    private static int currentDeviceIndex = DEFAULT_DEVICE_INDEX;
    private static Map<String, UsbDevice> usbDeviceList = null;
    private static UsbManager usbManager = null;

    private Context context = null;
    private UsbDeviceConnection usbDeviceConnection = null;
    private UsbEndpoint inEndpoint[] = null;
    private UsbEndpoint outEndpoint[] = null;
    private String strSerialNumber = "";
    private int nPid = 0;
    private int nVID = 0;
    private int nFd = 0;
    private int nInEndPoint = 0;
    private int nOutEndpoint = 0;
    private UsbInterface mUsbInterface = null;

    public USBMCUHandler(Context context)
    {
        this.context = context;
    }

    public static int getCurrentDeviceIndex()
    {
        return currentDeviceIndex;
    }

    /**
     * Refetches the list on each call when a manager is available; otherwise returns the last
     * cached list, which is null before any fetch or after reset().
     */
    public static Map<String, UsbDevice> getUSBDeviceList(Context context)
    {
        if (getUsbManager(context) != null)
        {
            usbDeviceList = usbManager.getDeviceList();
        }
        else
        {
            LogHelper.e("Get USBDeviceList failed because of USBManager is null!");
        }

        return usbDeviceList;
    }

    /**
     * Looked up once and then reused, so the context matters only on the first call after start-up
     * or reset(); a null lookup is retried on the next call.
     */
    public static UsbManager getUsbManager(Context context)
    {
        if (usbManager == null)
        {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }

        return usbManager;
    }

    /**
     * Clears all static state so the next getUsbManager call queries the system service again.
     */
    public static void reset()
    {
        currentDeviceIndex = DEFAULT_DEVICE_INDEX;
        usbDeviceList = null;
        usbManager = null;
    }

    public static void setCurrentDeviceIndex(int currentDeviceIndex)
    {
        USBMCUHandler.currentDeviceIndex = currentDeviceIndex;
    }

    /**
     * The interface is released before the connection closes; a second call does nothing because
     * the connection field is then null. Endpoint arrays and stored config stay in place.
     */
    public void close()
    {
        if (usbDeviceConnection != null)
        {
            if (mUsbInterface != null)
            {
                usbDeviceConnection.releaseInterface(mUsbInterface);
            }
            mUsbInterface = null;
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
    }

    /**
     * Arguments go straight to controlTransfer and its result is returned; -1 means no connection
     * is set.
     */
    public int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length)
    {
        if (usbDeviceConnection == null)
        {
            return -1;
        }

        return usbDeviceConnection.controlTransfer(requestType, request, value, index, buffer, offset, length);
    }

    /**
     * Sends request 250 with value and index 0 using USB_TYPE_VENDOR without bit 7, so the
     * transfer runs host to device.
     */
    public int control(byte[] buffer, int offset, int length)
    {
        return control(USB_TYPE_VENDOR, 250, 0, 0, buffer, offset, length);
    }

    /**
     * No bounds or null check: the array from setInEndpoint must already hold the index asked for.
     */
    public UsbEndpoint getInEndpoint(int index)
    {
        return inEndpoint[index];
    }

    public UsbEndpoint getOutEndpoint(int index)
    {
        return outEndpoint[index];
    }

    public String getStrSerialNumber()
    {
        return strSerialNumber;
    }

    /**
     * Each array needs at least one element; if any array is null, none of them is written.
     */
    public void getUsbConnectionConfig(int[] vid, int[] pid, int[] fd, int[] endPointRead, int[] endPointWrite)
    {
        if ((vid == null) || (pid == null) || (fd == null) || (endPointRead == null) || (endPointWrite == null))
        {
            return;
        }
        vid[0] = nVID;
        pid[0] = nPid;
        fd[0] = nFd;
        endPointRead[0] = nInEndPoint;
        endPointWrite[0] = nOutEndpoint;
    }

    public UsbDeviceConnection getUsbDeviceConnection()
    {
        return this.usbDeviceConnection;
    }

    /**
     * Only the first IN endpoint is used; the result is the bulk transfer's own value, or -1 when
     * no endpoint array or connection is set.
     */
    public int read(byte[] buffer, int offset, int length)
    {
        int readBytes = -1;

        if (inEndpoint != null && inEndpoint.length > 0 && usbDeviceConnection != null)
        {
            readBytes = usbDeviceConnection.bulkTransfer(inEndpoint[0], buffer, offset, length);
        }
        else
        {
            LogHelper.d("no inEndpoint");
        }

        return readBytes;
    }

    public void setInEndpoint(UsbEndpoint inEndpoint[])
    {
        this.inEndpoint = inEndpoint;
    }

    public void setOutEndpoint(UsbEndpoint outEndpoint[])
    {
        this.outEndpoint = outEndpoint;
    }

    /**
     * A null argument is ignored and the earlier value kept.
     */
    public void setStrSerialNumber(String strSerialNumber)
    {
        if (strSerialNumber != null)
        {
            this.strSerialNumber = strSerialNumber;
        }
    }

    /**
     * Only stores the values; nothing here opens or checks the device.
     */
    public void setUsbConnectionConfig(int nVID, int nPid, int nFd, int nInEndPoint, int nOutEndpoint)
    {
        this.nPid = nPid;
        this.nVID = nVID;
        this.nFd = nFd;
        this.nInEndPoint = nInEndPoint;
        this.nOutEndpoint = nOutEndpoint;
    }

    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection)
    {
        this.usbDeviceConnection = usbDeviceConnection;
    }

    public void setUsbInterface(UsbInterface usbInterface)
    {
        this.mUsbInterface = usbInterface;
    }

    /**
     * When a second OUT endpoint is set, the same buffer is sent to both endpoints in turn.
     */
    public int write(byte[] buffer, int offset, int length)
    {
        int dwRet = 0;
        int nRet1 = 0;
        int nRet2 = 0;
        if (outEndpoint != null && outEndpoint.length > 0 && usbDeviceConnection != null)
        {
            nRet1 = usbDeviceConnection.bulkTransfer(outEndpoint[0], buffer, offset, length);
            if (outEndpoint[1] != null)
            {
                LogHelper.d("have 2 outEndpoint");
                nRet2 = usbDeviceConnection.bulkTransfer(outEndpoint[1], buffer, offset, length);
            }

            // Prefer the first endpoint's result when it transferred data
            if (nRet1 > 0)
            {
                // Example: if the first transfer returns 32, the result is 32 whatever the second
                // did; if the first returns -1 and the second returns 64, the else branch gives
                // 64.
                dwRet = nRet1;
            }
            else
            {
                // With no second endpoint the first endpoint's failure is returned.
                dwRet = outEndpoint[1] != null ? nRet2 : nRet1;
            }
        }
        else
        {
            LogHelper.d("no outEndpoint");
            dwRet = -1;
        }
        return dwRet;
    }
}
