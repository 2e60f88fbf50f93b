/*
 * Finds USB devices that match a vendor/product ID pair taken from the inherited parameters, opens
 * one of them, and moves bytes to and from it through a USBMCUHandler. init() must run first: it
 * closes any handlers from an earlier run and rebuilds the list of matching devices. open() then
 * picks bulk endpoints, claims the interface, passes the connection details to the
 * ZKUSBHOSTAPIService and stores the handler. After that, read, write, control and controlEx use
 * the handler at mCurIndex, and the device index they receive appears only in log lines. destroy()
 * closes every handler and drops the context, parameters and service.
 */
package com.quanetia.android.biometric.core.device.usbmcu;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.ZKUSBHOSTAPIService;
import com.quanetia.android.biometric.core.device.usbmcu.exception.USBMCUTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * describe USBMCU transport
 *
 */
public class USBMCUTransportDevice extends TransportDevice {

    /**
     * whether call ctl auto again when ctl failed.
     */
    private boolean mbCtlRetry = false;

    /**
     * USBMCU handler
     */
    private List<USBMCUHandler> usbHandlerList;
    private Context mContext = null;

    /**
     * ZKUSBHOSTAPISerivce instance
     */
    private ZKUSBHOSTAPIService mZKUSBHOSTAPISerivce = null;

    /**
     * Slot in usbHandlerList that every operation uses; nothing in this class assigns it, so it
     * stays 0 and each open inserts its handler at the front of the list.
     */
    private int mCurIndex = 0;

    /**
     * UsbInterface
     */
    private UsbInterface mUsbInterface = null;

    /**
     * VENDOR ID
     */
    private int mFilterVendorID = -1;

    /**
     * PRODUCT ID
     */
    private int mFilterProductID = -1;

    /**
     * receiving data buffer
     */
    private byte[] bufRecv = null;
    private byte[] bufSend = null;

    /**
     * interface protocol
     */
    private static final int INTERFACE_PROTOCOL = 80;

    /**
     * interface sub class
     */
    private static final int INTERFACE_SUBCLASS = 6;

    /**
     * a list of USBDevice
     */
    private List<UsbDevice> filterUSBDeviceList;

    /**
     * Allocates the two empty lists, the host API service and two 64-byte buffers; no device is
     * found until init() fills filterUSBDeviceList.
     */
    public USBMCUTransportDevice(Context context) {
        super(context);
        usbHandlerList = new ArrayList<USBMCUHandler>();
        filterUSBDeviceList = new ArrayList<UsbDevice>();
        mZKUSBHOSTAPISerivce = new ZKUSBHOSTAPIService();

        bufRecv = new byte[64];
        bufSend = new byte[64];
    }

    /**
     * filter those USB devices
     */
    private void filterUSBDevice() {
        int vendorID;
        int productID;
        Map<String, UsbDevice> usbDeviceList = USBMCUHandler.getUSBDeviceList(context);

        // Both keys must be present in parameters as Integer values, because the casts unbox them
        // straight into int fields; the stored pair is later checked by ToolUtils.isNIDFPSensor
        // when a device is opened.
        mFilterVendorID = (Integer) parameters.get("param.key.vid");
        mFilterProductID = (Integer) parameters.get("param.key.pid");

        for (UsbDevice device : usbDeviceList.values()) {
            vendorID = device.getVendorId();
            productID = device.getProductId();

            // A device is kept only when both IDs match; each match is appended, so the list order
            // follows the iteration order of the UsbManager map.
            if (!(vendorID == mFilterVendorID && productID == mFilterProductID)) {
                LogHelper.w("Those usb device don't confirm with specific [VID=" + mFilterVendorID + ", PID="
                        + mFilterProductID + "]\nDevice info: " + device.toString());
                continue;
            }

            filterUSBDeviceList.add(device);
            LogHelper.w("This usb device confirms with specific [VID=" + mFilterVendorID + ", PID=" + mFilterProductID
                    + "]\nDevice info: " + device.toString());

        }// end for
    }

    /**
     * get specific descriptor from USB device
     *
     * @return String description
     */
    private String getUsbdescriptor_ascii(USBMCUHandler handler, byte index) {
        // 256 bytes is the largest request sent, and tmp holds at most 127 converted characters.
        byte[] szUsbDescriptor = new byte[256];
        byte[] tmp = new byte[128];
        int ret, i, j;

        // A first request for string index 0 with language 0 returns the language table, which
        // needs at least 4 bytes (length, type and one 16-bit language ID) to be usable.
        ret = getString_descriptor(handler, (byte) 0, (short) 0, szUsbDescriptor, 256);

        if (ret < 4) {
            LogHelper.e("getUsbdescriptor_ascii failed, ret:" + ret);
            return "";
        }

        // The first language ID is read little-endian from bytes 2 and 3, so bytes 0x09,0x04 give
        // 0x0409, which is then used as the language for the requested string index.
        ret = getString_descriptor(handler, index, (short) (szUsbDescriptor[2] | (szUsbDescriptor[3] << 8)),
                szUsbDescriptor, 256);

        if (ret < 0) {
            LogHelper.e("getUsbdescriptor_ascii2 failed, ret:" + ret);
            return "";
        } else if (szUsbDescriptor[1] != 3) { // 3 = string descriptor type
            LogHelper.e("getUsbdescriptor_ascii2 failed, no string");
            return "";
        }

        i = 0;
        j = 2;

        // Byte 0 is the descriptor's own length, and it may not claim more bytes than the transfer
        // returned.
        if (szUsbDescriptor[0] > ret) {
            LogHelper.e("getUsbdescriptor_ascii2 failed, invalid length");
            return "";
        }

        // The descriptor text is 16-bit little-endian from offset 2: the low byte is copied when
        // the high byte is zero, otherwise '?' is stored. For a length byte of 10, j takes 2, 4, 6
        // and 8, giving a 4-character string.
        while ((j < szUsbDescriptor[0]) && (i < 127)) {
            if (szUsbDescriptor[j + 1] != 0) {
                tmp[i++] = '?';
            } else {
                tmp[i++] = szUsbDescriptor[j];
            }
            j += 2;
        }

        LogHelper.i("getUsbdescriptor_ascii2 data length:" + i);
        return (new String(tmp, 0, i));

    }

    /**
     * verify buffer length which will be used to receive/send data
     */
    private boolean isValidBufferLength(byte[] buffer, int length) {
        // A null buffer passes this check, so only a non-null buffer shorter than length is
        // rejected.
        if (buffer != null) {
            if (buffer.length < length) {
                LogHelper.e("Buffer length is less than specified length!");
                return false;
            }
        }

        return true;
    }

    /**
     * start USBHandler
     *
     * @return if succeed return true else return false
     */
    private boolean startUSBHandler(int nUSBDeviceIndex) {
        int inEndpointIndex = 0;
        int outEndpointIndex = 0;
        UsbEndpoint usbEndpoint = null;

        UsbDeviceConnection connection = null;
        UsbDevice device = filterUSBDeviceList.get(nUSBDeviceIndex);
        UsbManager usbManager = null;
        USBMCUHandler usbMCUHandler = null;

        if (null == device) {
            LogHelper.e("invalid device!");
            return false;
        }

        usbManager = USBMCUHandler.getUsbManager(context);

        connection = usbManager.openDevice(device);

        if (null == connection) {
            LogHelper.e("Open usb device " + nUSBDeviceIndex + " failed because of USBDeviceConnection is null!");
            return false;
        }

        usbMCUHandler = new USBMCUHandler(context);
        if (device.getInterfaceCount() <= 0) {
            LogHelper.e("Opening device " + nUSBDeviceIndex + " failed because of getInterfaceCount <= 0!");
            connection.close();
            return false;
        }

        // For this sensor type no endpoints are searched, the handler keeps whatever endpoints it
        // starts with, and mUsbInterface is not updated.
        if (ToolUtils.isNIDFPSensor(mFilterVendorID, mFilterProductID)) {
            LogHelper.e("is nid fpsensor!");
        } else {
            UsbInterface usbInterface = device.getInterface(0);
            int mInRadioDev = 0;
            int mOutRadioDev = 0;

            UsbEndpoint[] mOutEp = new UsbEndpoint[2];
            UsbEndpoint[] mInEp = new UsbEndpoint[2];

            // Only bulk endpoints with endpoint number 1 are taken from interface 0: OUT endpoints
            // directly, and IN endpoints whose number ORed with the IN direction bit gives 129. At
            // most two of each fit the arrays, and only slot 0 is used below.
            for (int index = 0; index < usbInterface.getEndpointCount(); index++) {

                usbEndpoint = usbInterface.getEndpoint(index);
                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT && 1 == usbEndpoint.getEndpointNumber()) {
                        mOutEp[mOutRadioDev] = usbEndpoint;
                        LogHelper.i("out enpoint type=" + usbEndpoint.getType() + ",num=" + usbEndpoint.getEndpointNumber());
                        mOutRadioDev++;
                    } else if (usbEndpoint.getDirection() != UsbConstants.USB_DIR_OUT && 129 == (usbEndpoint.getEndpointNumber() | UsbConstants.USB_DIR_IN)) {
                        mInEp[mInRadioDev] = usbEndpoint;
                        LogHelper.i("in enpoint type=" + usbEndpoint.getType() + ",num=" + usbEndpoint.getEndpointNumber());
                        mInRadioDev++;
                    }
                }
            }
            mUsbInterface = usbInterface;
            usbMCUHandler.setOutEndpoint(mOutEp);
            usbMCUHandler.setInEndpoint(mInEp);
        }

        LogHelper.i("inEndpoint=" + usbMCUHandler.getInEndpoint(inEndpointIndex));
        LogHelper.i("outEndpoint=" + usbMCUHandler.getOutEndpoint(outEndpointIndex));
        // Both a bulk IN and a bulk OUT endpoint are required; otherwise the connection is closed
        // here so it is not left open.
        if (usbMCUHandler.getInEndpoint(inEndpointIndex) == null || usbMCUHandler.getOutEndpoint(outEndpointIndex) == null) {
            LogHelper.e("Opening device " + nUSBDeviceIndex + " failed because of start USBHandler failed!");
            connection.close();
            return false;
        }
        // The second argument forces the claim even if a kernel driver holds the interface.
        connection.claimInterface(mUsbInterface, true);
        usbMCUHandler.setUsbDeviceConnection(connection);
        usbMCUHandler.setUsbInterface(mUsbInterface);
        USBMCUHandler.setCurrentDeviceIndex(mCurIndex);
        usbMCUHandler.setUsbConnectionConfig(device.getVendorId(), device.getProductId(),
                connection.getFileDescriptor(), usbMCUHandler.getInEndpoint(inEndpointIndex) == null ? 0 : usbMCUHandler.getInEndpoint(inEndpointIndex).getAddress(),
                usbMCUHandler.getOutEndpoint(outEndpointIndex) == null ? 0 : usbMCUHandler.getOutEndpoint(outEndpointIndex).getAddress());

        // A device name such as /dev/bus/usb/001/002 splits so that the last two parts give bus 1
        // and device number 2; a name with fewer than two parts leaves both at 0.
        String deviceName = device.getDeviceName();
        String[] devInfo = null;
        if (!TextUtils.isEmpty(deviceName)) {
            devInfo = deviceName.split("/");
        }
        int bus = 0;
        int devNum = 0;
        if (devInfo != null && devInfo.length >= 2) {
            bus = Integer.parseInt(devInfo[devInfo.length - 2]);
            devNum = Integer.parseInt(devInfo[devInfo.length - 1]);
        }
        mZKUSBHOSTAPISerivce.setUSBInfo(device.getVendorId(), device.getProductId(), connection.getFileDescriptor()
                , bus, devNum);

        LogHelper.i("Open usb device " + nUSBDeviceIndex + " OK");
        mZKUSBHOSTAPISerivce.setInEndpoint(usbMCUHandler.getInEndpoint(inEndpointIndex));
        mZKUSBHOSTAPISerivce.setOutEndpoint(usbMCUHandler.getOutEndpoint(outEndpointIndex));
        mZKUSBHOSTAPISerivce.setUSBDevConn(connection);
        // Inserts at mCurIndex (0), shifting any handler stored by an earlier open one slot back.
        usbHandlerList.add(mCurIndex, usbMCUHandler);
        // The serial is cleared, so getSerialNumber returns an empty string after open;
        // getUsbdescriptor_ascii is not called here.
        usbMCUHandler.setStrSerialNumber("");
        return true;
    }


    @Override
    public void close(int nDeviceIndex) throws USBMCUTransportException {
        if (usbHandlerList.size() <= 0) {
            LogHelper.w("No any working USB device, don't need to close");
            return;
        }

        try {
            // Closes the handler but leaves it in usbHandlerList; free() removes it, so callers
            // run close before free.
            usbHandlerList.get(mCurIndex).close();
        } catch (IndexOutOfBoundsException ex) {
            LogHelper.e("Invalid index to close! Your invalid index is " + nDeviceIndex);
            throw USBMCUTransportException.closeUSBTransportException(-9);
        }

    }

    @Override
    public void control(int nDeviceIndex, byte[] buffer, int length, int timeout) throws USBMCUTransportException {
        LogHelper.d("Start control USB device " + nDeviceIndex);

        if (usbHandlerList.size() <= 0) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        } else if (null == usbHandlerList.get(mCurIndex)) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffer, length)) {
            throw USBMCUTransportException.invalidBufferLength();
        }

        // Hex-dumps only the first length bytes; an empty or null buffer is not dumped.
        if ((null != buffer) && 0 < buffer.length) {
            ToolUtils.outputHexString(buffer, 0, length);
        }

        int ret = 0;
        long lTimeStart = System.currentTimeMillis();

        // With retry off, one attempt is made. With it on, failures are retried every 5 ms until
        // timeout ms have passed, so a 100 ms timeout allows roughly 20 attempts. Any result of 0
        // or more ends the loop.
        do {
            ret = usbHandlerList.get(mCurIndex).control(buffer,
                    length, timeout);
            if (ret >= 0 || !mbCtlRetry) {
                break;
            }
            LogHelper.e("control fail, ret: " + ret);
            try {
                Thread.sleep(5);//android系统sleep，单位：ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while ((Math.abs(System.currentTimeMillis() - lTimeStart)) < timeout);

        if (ret >= 0) {
            return;
        } else {
            LogHelper.e("Control USB device " + nDeviceIndex + " failed!"
                    + "\nAndroid UsbDeviceConnection return ret is" + ret);
            throw USBMCUTransportException.controlUSBDeviceFailed(ret);
        }

    }

    /**
     * control buf
     *
     * @param buffer  buffer
     * @param length  buffer length in byte
     * @param timeout timeout in millseconds
     * @throws USBMCUTransportException
     */
    public void control(byte[] buffer, int length, int timeout) throws USBMCUTransportException {
        // Passes the static current index from USBMCUHandler, which the called method uses only
        // for logging.
        control(USBMCUHandler.getCurrentDeviceIndex(), buffer, length, timeout);
    }

    @Override
    public void controlEx(int nDeviceIndex, int requestType, int request, int value, int index, byte[] buffer,
                          int length, int timeout) throws USBMCUTransportException {
        LogHelper.d("Start control USB device Extension" + nDeviceIndex);

        if (usbHandlerList.size() <= 0) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        } else if (null == usbHandlerList.get(mCurIndex)) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffer, length)) {
            throw USBMCUTransportException.invalidBufferLength();
        }

        if ((null != buffer) && 0 < buffer.length) {
            ToolUtils.outputHexString(buffer);
        }

        int ret = 0;
        long lTimeStart = System.currentTimeMillis();

        do {
            ret = usbHandlerList.get(mCurIndex)
                    .control(requestType, request, value, index, buffer, length, timeout);
            // Unlike control(), only a positive result stops the retries, so with retry on a 0
            // result is tried again every 50 ms. The check below still accepts 0 as success once
            // the time runs out.
            if (ret > 0 || !mbCtlRetry) {
                break;
            }
            LogHelper.e("control fail, ret: " + ret);

            try {
                Thread.sleep(50);//android系统sleep，单位：ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while ((Math.abs(System.currentTimeMillis() - lTimeStart)) < timeout);

        if (ret >= 0) {
            return;
        } else {
            LogHelper.e("Control USB device " + nDeviceIndex + " failed!"
                    + "\nAndroid UsbDeviceConnection return ret is" + ret);
            throw USBMCUTransportException.controlUSBDeviceFailed(ret);
        }


    }

    /**
     * control buf
     *
     * @param length  buffer length in byte
     * @param timeout timeout in millseconds
     * @throws USBMCUTransportException
     */
    public void controlEx(int requestType, int request, int value, int index, byte[] buffer,
                          int length, int timeout) throws USBMCUTransportException {
        controlEx(USBMCUHandler.getCurrentDeviceIndex(), requestType, request, value, index, buffer, length, timeout);
    }

    /**
     * The count of devices matched by the last init(), which open() uses as the upper bound for
     * its index.
     */
    public int countValidDevice() {
        return filterUSBDeviceList.size();
    }

    @Override
    public void destroy() {
        // Closes every stored handler before clearing the list, then resets USBMCUHandler's static
        // state. Because context and parameters are nulled, init() afterwards has to fetch the
        // application context again.
        if (usbHandlerList.size() > 0) {
            // close all the usbhandler first
            for (USBMCUHandler usbHandler : usbHandlerList) {
                if (usbHandler != null) {
                    usbHandler.close();
                }
            }

            usbHandlerList.clear();
        }
        USBMCUHandler.reset();
        filterUSBDeviceList.clear();
        parameters = null;
        context = null;

        mZKUSBHOSTAPISerivce = null;
    }

    @Override
    public void free(int nDeviceIndex) throws USBMCUTransportException {
        if (usbHandlerList.size() <= 0) {
            LogHelper.w("No any working USB device, don't need to free");
            return;
        }

        try {
            // Removes the handler at mCurIndex without closing it.
            usbHandlerList.remove(mCurIndex);
        } catch (IndexOutOfBoundsException ex) {
            LogHelper.e("Invalid index to free! Your invalid index is " + nDeviceIndex);
            throw USBMCUTransportException.freeUSBDeviceFailed(-10);
        }

    }

    /**
     * Returns the service filled in by startUSBHandler; it is null after destroy().
     */
    @Override
    public Object getConnectionService() {
        return mZKUSBHOSTAPISerivce;
    }

    @Override
    public String getSerialNumber(int nDeviceIndex) {
        if (usbHandlerList.size() > 0) {
            return usbHandlerList.get(mCurIndex).getStrSerialNumber();
        }
        return "";
    }

    /**
     * Sends a standard device-to-host (0x80) GET_DESCRIPTOR (0x06) request with a 1000 ms timeout;
     * wValue holds the type in the high byte and the index in the low byte. It returns the
     * handler's transfer result: the byte count, or a negative value on failure.
     */
    int getString_descriptor(USBMCUHandler handler, byte desc_index, short language_id, byte data[], int size) {

        // GET_DESCRIPTOR request for a string descriptor (type 3)
        return handler.control(0x80, 0x06, 0x0300 | desc_index,
                language_id, data, size, 1000);

    }

    @Override
    public TransportType getType() {
        return TransportType.USBMCU;
    }

    @Override
    public int init() throws USBMCUTransportException {
        // The context may have been nulled by destroy(), so it is fetched again from the
        // application; init fails if none is available.
        if (null == context) {
            context = ToolUtils.getApplicationContext();

            if (null == context) {
                throw USBMCUTransportException.initUSBDeviceFailed();
            }

        }

        // Handlers from an earlier open are closed and both lists are emptied before filtering, so
        // repeated init calls do not keep stale devices.
        for (USBMCUHandler usbHandler : usbHandlerList) {
            if (usbHandler != null) {
                usbHandler.close();
            }
        }
        usbHandlerList.clear();
        filterUSBDeviceList.clear();

        /*
        filter those usb devices
         */
        filterUSBDevice();

        // Returns the number of matching devices; zero matches is reported as a failure rather
        // than a 0 return.
        int nFilterUSBDeviceCount = countValidDevice();
        if (nFilterUSBDeviceCount > 0) {
            LogHelper.i("found " + nFilterUSBDeviceCount + " devices");
            return nFilterUSBDeviceCount;
        }

        LogHelper.e("no device found!");
        throw USBMCUTransportException.initUSBDeviceFailed();
    }

    @Override
    public boolean isConnectExcepted() {
        return mbConnectExcept;
    }

    /**
     * Nothing in this class changes this flag, so isConnectExcepted reports false.
     */
    private boolean mbConnectExcept = false;

    @Override
    public void open(int nDeviceIndex) throws USBMCUTransportException {
        // The index must be below the count from the last init(); an index at or past the count is
        // rejected before any USB call.
        if (nDeviceIndex >= countValidDevice()) {
            LogHelper.e("Invalid usb device " + nDeviceIndex + " !");
            throw USBMCUTransportException.openInvaliedUSBDevice();
        }

        if (!startUSBHandler(nDeviceIndex)) {
            throw USBMCUTransportException.openUSBDeviceFailed();
        }

    }

    @Override
    public void open(Object o) throws USBMCUTransportException {
        // Opening by object is not supported for this transport and always fails.
        throw USBMCUTransportException.openUSBDeviceFailed();
    }

    @Override
    public int read(int nDeviceIndex, byte[] buffer, int length, int timeout) throws USBMCUTransportException {
        LogHelper.d("Start readMCU USB device " + nDeviceIndex + ",length=" + length);

        if (usbHandlerList.size() <= 0) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        } else if (null == usbHandlerList.get(mCurIndex)) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffer, length)) {
            throw USBMCUTransportException.invalidBufferLength();
        }

        int ret = 0;
        long lTimeStart = System.currentTimeMillis();

        // Each attempt reads into the shared 64-byte bufRecv, whatever length was requested. It
        // repeats every 1 ms until data arrives or timeout ms pass. On interrupt, the flag is
        // restored and the loop stops.
        while (true) {
            ret = usbHandlerList.get(mCurIndex).read(bufRecv,
                    bufRecv.length, timeout);

            if (ret > 0 || Math.abs(System.currentTimeMillis() - lTimeStart) >= timeout) {
                break;
            }
            try {
                Thread.sleep(1);//android系统sleep，单位：ms
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }

        // A result of -1 is treated as a timeout and any other non-positive result as a failure;
        // both return 0 rather than throwing, so callers must check the count.
        if (ret == -1) {
            LogHelper.w("Read USB device " + nDeviceIndex + " timout!");
            writeLogToFile("Read USB device " + nDeviceIndex + " timout!");
            return 0;
        } else if (ret > 0) {
            // Data is cut to the caller's length, so 64 received bytes with length 32 copy only
            // the first 32 into buffer.
            if (ret > length) {
                ret = length;
            }
            System.arraycopy(bufRecv, 0, buffer, 0, ret);
            ToolUtils.outputHexString(buffer, 0, ret);
            writeLogToFile("read USB device " + nDeviceIndex + " success!ret= " + ret);
            return ret;
        } else {
            LogHelper.e("Read USB device " + nDeviceIndex + " failed!"
                    + "Android UsbDeviceConnection return ret is " + ret);
            writeLogToFile("Read USB device " + nDeviceIndex + " failed!" + "Android UsbDeviceConnection return ret is " + ret);
            return 0;
        }
    }

    /**
     * write log
     *
     * @param log log
     */
    public static void writeLogToFile(String log) {

        try {
            // Appends one line, ending in CRLF, to a fixed log file on external storage, creating
            // the directory and file first if needed. Any exception is printed and swallowed, so
            // logging never interrupts a transfer.
            File file2 = new File("/sdcard/quanetia/");
            if (!file2.exists()) {
                file2.mkdirs();
            }

            File file = new File("/sdcard/quanetia/idrlog.txt");
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }

            // The true flag opens the file in append mode, and the finally block closes the stream
            // even when the write throws.
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write((log + "\r\n").getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses USBMCUHandler's static current index, which read() uses only in log messages.
     */
    public int read(byte[] buffer, int length, int timeout) throws USBMCUTransportException {
        return read(USBMCUHandler.getCurrentDeviceIndex(), buffer, length, timeout);
    }

    /**
     * Both reset variants do nothing for this transport.
     */
    @Override
    public void reset(int nDeviceIndex) {

    }

    @Override
    public void reset2(int nDeviceIndex) {

    }

    @Override
    public void setCtlRetryFlag(boolean mbCtlRetry) {
        // Read by control() and controlEx() to decide whether a failed transfer is retried until
        // its timeout.
        this.mbCtlRetry = mbCtlRetry;
    }

    @Override
    public void write(int nDeviceIndex, byte[] buffer, int length, int timeout) throws USBMCUTransportException {
        LogHelper.d("Start write USBMCU device " + nDeviceIndex);

        if (usbHandlerList.size() <= 0) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        } else if (null == usbHandlerList.get(mCurIndex)) {
            throw USBMCUTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffer, length)) {
            throw USBMCUTransportException.invalidBufferLength();
        }

        ToolUtils.outputHexString(buffer, 0, length);

        // A write is tried once with no retry; a result of 0 or less is logged to the file and
        // thrown as a failure carrying that result.
        int ret = usbHandlerList.get(mCurIndex).write(buffer, length, timeout);
        if (ret <= 0) {
            writeLogToFile("Write USB device " + nDeviceIndex + " failed!" + "\nAndroid UsbDeviceConnection return ret is " + ret);
            LogHelper.e("Write USB device " + nDeviceIndex + " failed!"
                    + "\nAndroid UsbDeviceConnection return ret is " + ret);
            throw USBMCUTransportException.writeUSBDeviceFailed(ret);
        }

        // On success, only the result count is logged; the byte count is not compared with length.
        writeLogToFile("Write USB device " + nDeviceIndex + " success!ret= " + ret);
    }

    /**
     * write buffer
     *
     * @param buffer  buffer
     * @param length  buffer length in byte
     * @param timeout timeout in millseconds
     * @throws USBMCUTransportException
     */
    public void write(byte[] buffer, int length, int timeout) throws USBMCUTransportException {
        // Forwards with the static current index, which the indexed write uses only in log
        // messages.
        write(USBMCUHandler.getCurrentDeviceIndex(), buffer, length, timeout);
    }

}
