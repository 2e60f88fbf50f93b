/*
 * Finds attached USB devices whose vendor and product IDs match the "param.key.vid" and
 * "param.key.pid" parameters, then opens one of them by claiming a HID interface that has
 * interrupt IN and OUT endpoints. Calls must follow the order init(), then open(int), then
 * control, controlEx, write or read, and destroy() last. startUSBHandler stores the opened
 * USBHIDHandler in usbHandlerList and copies the connection details into mZKUSBHOSTAPIService,
 * which reset() and getConnectionService() use later. Every transfer method works on the handler
 * at mCurIndex. The index argument they take only appears in log messages.
 */
package com.quanetia.android.biometric.core.device.usbhid;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import com.quanetia.android.biometric.ZKUSBDeviceCtl;
import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.ZKUSBHOSTAPIService;
import com.quanetia.android.biometric.core.device.usbhid.exception.USBHIDTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class USBHIDTransportDevice extends TransportDevice {
    private static final int INTERFACE_SUBCLASS = 6;
    private static final int INTERFACE_PROTOCOL = 0x50;
    /**
     * Handlers for opened devices. mCurIndex is 0 and is never reassigned in this class, so every
     * operation uses the first entry.
     */
    private List<USBHIDHandler> usbHandlerList = new ArrayList<>();
    /**
     * Devices matching the VID/PID filter. init() rebuilds this list, and open(int) indexes into
     * it.
     */
    private List<UsbDevice> filterUSBDeviceList = new ArrayList<>();
    private boolean mbConnectExcept = false;
    private UsbInterface mUsbInterface = null;
    /**
     * Records the VID, PID, file descriptor, bus number, device address and endpoints of the
     * opened device, so that reset() can pass them to ZKUSBDeviceCtl.resetDevice.
     */
    private ZKUSBHOSTAPIService mZKUSBHOSTAPIService = new ZKUSBHOSTAPIService();
    private Context mContext = null;

    private byte[] bufSend = new byte[64];
    /**
     * Staging buffer for read(); each poll fills it with up to one 64-byte report before the
     * result is copied to the caller.
     */
    private byte[] bufRecv = new byte[64];
    private int mCurIndex = 0;
    private int mFilterVendorID = -1;
    private int mFilterProductID = -1;
    /**
     * Set to the device path once a usable HID interface is found; it is used only in error logs.
     */
    private String mDeviceName = "";

    public USBHIDTransportDevice(Context context) {
        super(context);
    }

    @Override
    public TransportType getType() {
        return TransportType.USBHID;
    }

    /**
     * Adds each matching device to filterUSBDeviceList without clearing the list first, so callers
     * clear it beforehand, as init() does. Both parameters must be present as Integer values; a
     * missing key throws NullPointerException on unboxing.
     */
    private void filterUSBDevice() {
        Map<String, UsbDevice> deviceList = USBHIDHandler.getUSBDeviceList(context);
        mFilterVendorID = (Integer) parameters.get("param.key.vid");
        mFilterProductID = (Integer) parameters.get("param.key.pid");

        Iterator<UsbDevice> it = deviceList.values().iterator();
        while (it.hasNext()) {
            UsbDevice usbDevice = it.next();
            int nCurVid = usbDevice.getVendorId();
            int nCurPid = usbDevice.getProductId();

            if (nCurVid == mFilterVendorID && nCurPid == mFilterProductID) {
                filterUSBDeviceList.add(usbDevice);
                LogHelper.w("This usb device confirms with specific [VID=" + mFilterVendorID + ", PID=" + mFilterProductID + "]\nDevice info: " + usbDevice.toString());
            } else {
                LogHelper.w("Those usb device don't confirm with specific [VID=" + mFilterVendorID + ", PID=" + mFilterProductID + "]\nDevice info: " + usbDevice.toString());
            }
        }
    }

    /**
     * Reads a string descriptor in two requests and returns an ASCII approximation of it, or "" on
     * any failure. The first request uses index 0 to get the language table. The second request
     * fetches desc_index in the first language listed.
     */
    private String getUsbdescriptor_ascii(USBHIDHandler usbHidHander, byte desc_index) {
        String strSerialNumber = "";
        int buflen = 256;

        // Step-01: 获取descriptor字符串下标
        byte[] bufdata = new byte[256];
        byte language_index = 0;
        // Descriptor 0 is laid out as length, type, then 2-byte LANGIDs; fewer than 4 bytes means
        // no language ID is present.
        int ret = getString_descriptor(usbHidHander, language_index, (short) 0, bufdata, buflen);
        if (ret < 4) {
            LogHelper.e("getUsbdescriptor_ascii failed, ret:" + ret);
            return strSerialNumber;
        }

        //Step-02: 获取SN字符串
        int nIndex = 2;
        // The LANGID is little-endian, so bytes 0x09, 0x04 give 0x0409.
        short language_ID = (short) (bufdata[nIndex] | (bufdata[nIndex + 1] << 8));
        ret = getString_descriptor(usbHidHander, desc_index, language_ID, bufdata, buflen);
        if (ret < 0) {
            LogHelper.e("getUsbdescriptor_ascii2 failed, ret:" + ret);
            return strSerialNumber;
        }
        // Byte 1 of a descriptor is its type; 3 marks a string descriptor.
        if (bufdata[1] != 3) {
            LogHelper.e("getUsbdescriptor_ascii2 failed, no string");
            return strSerialNumber;
        }

        // Byte 0 is the length the descriptor claims; it must not exceed the number of bytes
        // actually transferred.
        if (bufdata[0] > ret) {
            LogHelper.e("getUsbdescriptor_ascii2 failed, invalid length");
            return strSerialNumber;
        }
        byte[] buf = new byte[128];
        int len = 0;
        // The string is UTF-16LE starting at offset 2. For example, 0x0A 0x03 'A' 0 'B' 0 'C' 0
        // 'D' 0 yields "ABCD", and at most 127 characters are kept.
        for (nIndex = 2; nIndex < bufdata[0]; nIndex += 2) {
            if (len >= 127)
                break;
            // A non-zero high byte means the character is outside Latin-1, so it is shown as '?'.
            if (bufdata[nIndex + 1] != 0) {
                buf[len++] = '?';
            } else {
                char chardata = (char) bufdata[nIndex];
                buf[len++] = (byte) chardata;
            }
        }

        LogHelper.i("getUsbdescriptor_ascii2 data length:" + len);
        strSerialNumber = new String(buf, 0, len);
        return strSerialNumber;
    }

    // Standard GET_DESCRIPTOR request (6) for a string descriptor (type 3)
    int getString_descriptor(USBHIDHandler usbHidHander,
                             byte desc_index, /* string descriptor index */
                             short language_ID, byte[] data, int length/* buffer length */) {
        // The descriptor type goes in the high byte of wValue and the index in the low byte, so
        // index 3 gives 0x0303. The language ID goes in wIndex.
        return usbHidHander.control(UsbConstants.USB_DIR_IN,
                6,
                desc_index | 0x300,
                language_ID, data, length, 1000);
    }

    /**
     * A null buffer passes this check; only a non-null buffer shorter than len fails. For example,
     * a 64-byte buffer with len 65 fails.
     */
    private boolean isValidBufferLength(byte[] buf, int len) {
        if (buf != null
                && buf.length < len) {
            LogHelper.e("Buffer length is less than specified length!");
            return false;
        }

        return true;
    }

    /**
     * Opens the device at nIndex in filterUSBDeviceList and returns false on failure, closing the
     * connection it opened. A NumberFormatException from parsing the device path is rethrown after
     * the connection is closed. openDevice returns null when the connection cannot be opened.
     */
    private boolean startUSBHandler(int nIndex) {
        boolean bRet = true;
        String strErrMsg = "";

        // Step-01: 获取指定USB设备
        UsbDevice usbDevCur = filterUSBDeviceList.get(nIndex);
        if (null == usbDevCur) {
            strErrMsg = "invalid device!";
            bRet = false;
            LogHelper.e(strErrMsg);
            return bRet;
        }

        // Step-02: 获取USB输出端点及输入端点
        mDeviceName = "";
        UsbDeviceConnection usbDevConCur = USBHIDHandler.getUsbManager(context).openDevice(usbDevCur);
        if (usbDevConCur == null) {
            strErrMsg = "Open usb device " + nIndex + " failed because of USBDeviceConnection is null!";
            bRet = false;
            LogHelper.e(strErrMsg);
            return bRet;
        }
        USBHIDHandler usbHidHander = new USBHIDHandler(context);

        UsbInterface usbInterfaceCur = null;
        UsbEndpoint usbEndpointCur = null;

        int ifaceCnt = 0;

        if (usbDevCur.getInterfaceCount() > 0) {
            int i, j;
            // Each HID interface is examined in turn. A later interface with both endpoints
            // overwrites the endpoints, service data and mUsbInterface set by an earlier one, so
            // the last suitable interface wins.
            for (i = 0, ifaceCnt = usbDevCur.getInterfaceCount(); i < ifaceCnt; i++) {
                usbInterfaceCur = usbDevCur.getInterface(i);
                LogHelper.i("found usb interface: " + usbInterfaceCur);

                if (UsbConstants.USB_CLASS_HID == usbInterfaceCur.getInterfaceClass()) {
                    choseDeviceLabel:
                    {
                        UsbEndpoint usbEndpointIn = null, usbEndpointOut = null;
                        int endPointCount = usbInterfaceCur.getEndpointCount();
                        if (endPointCount != 2)
                            LogHelper.w("inteface endpoint count != 2");

                        // Only interrupt endpoints count. If several share a direction, the last
                        // one listed is kept.
                        for (j = 0; j < endPointCount; j++) {
                            usbEndpointCur = usbInterfaceCur.getEndpoint(j);
                            if (UsbConstants.USB_ENDPOINT_XFER_INT == usbEndpointCur.getType()) {
                                if (UsbConstants.USB_DIR_OUT == usbEndpointCur.getDirection()) {
                                    usbEndpointOut = usbEndpointCur;
                                } else {
                                    usbEndpointIn = usbEndpointCur;
                                }

                            }
                        }
                        LogHelper.w("inteface inEndpoint:" + usbEndpointIn + ",outEndpoint:" + usbEndpointOut);
                        if ((null == usbEndpointOut) || (null == usbEndpointIn)) {
                            // Leaving the labelled block skips this interface and leaves the
                            // handler's endpoints unchanged.
                            break choseDeviceLabel;
                        }

                        String devName = usbDevCur.getDeviceName();
                        mDeviceName = devName;
                        String parts[] = null;
                        int busNum = 0, devAddr = 0;
                        // The bus number and device address are the last two path segments. For
                        // example, "/dev/bus/usb/001/002" gives busNum 1 and devAddr 2. A path
                        // with fewer than two segments leaves both values at 0.
                        if (!TextUtils.isEmpty(devName))
                            parts = devName.split("/");
                        if (parts != null
                                && parts.length >= 2) {
                            try {
                                busNum = Integer.parseInt(parts[parts.length - 2]);
                                devAddr = Integer.parseInt(parts[parts.length - 1]);
                            } catch (NumberFormatException e) {
                                usbDevConCur.close();
                                throw e;
                            }
                        }

                        mZKUSBHOSTAPIService.setUSBInfo(usbDevCur.getVendorId(), usbDevCur.getProductId(), usbDevConCur.getFileDescriptor(), busNum, devAddr);

                        usbHidHander.setInEndpoint(usbEndpointIn);
                        usbHidHander.setOutEndpoint(usbEndpointOut);
                        usbHidHander.setUsbInterface(usbInterfaceCur);
                        mZKUSBHOSTAPIService.setInEndpoint(usbHidHander.getInEndpoint());
                        mZKUSBHOSTAPIService.setOutEndpoint(usbHidHander.getOutEndpoint());
                        mZKUSBHOSTAPIService.setUSBDevConn(usbDevConCur);
                        mUsbInterface = usbInterfaceCur;
                    }
                } else {
                    LogHelper.w("device interface not suitable!");
                }
            }

            // The endpoint checks come first, so claimInterface is never called when no interface
            // qualified and mUsbInterface may be null. The true argument forces the claim by
            // detaching any kernel driver.
            if (usbHidHander.getInEndpoint() != null
                    && usbHidHander.getOutEndpoint() != null
                    && usbDevConCur.claimInterface(mUsbInterface, true)) {
                usbHidHander.setUsbDeviceConnection(usbDevConCur);
                USBHIDHandler.setCurrentDeviceIndex(mCurIndex);
                // add(index, element) inserts at mCurIndex, so any handler already there is
                // shifted rather than replaced.
                usbHandlerList.add(mCurIndex, usbHidHander);
                // The serial is read through index 3 only after the handler has its connection,
                // because the descriptor requests go through that handler.
                usbHidHander.setStrSerialNumber(getUsbdescriptor_ascii(usbHidHander, (byte) 3));
                LogHelper.i("Open usb device " + nIndex + " OK");
                return true;
            }

            usbDevConCur.close();
            strErrMsg = "Opening device " + nIndex + " failed because of start USBHandler failed!";
            bRet = false;
            LogHelper.e(strErrMsg);
            return bRet;
        } else {
            usbDevConCur.close();
            strErrMsg = "Opening device " + nIndex + " failed because of getInterfaceCount <= 0!";
            bRet = false;
            LogHelper.e(strErrMsg);
            return bRet;
        }
    }

    @Override
    public void setCtlRetryFlag(boolean f) {

    }

    @Override
    public boolean isConnectExcepted() {
        return mbConnectExcept;
    }

    /**
     * Counts matching devices found by the last init(), not devices that are open.
     */
    public int countValidDevice() {
        int cnt = filterUSBDeviceList.size();
        return cnt;
    }

    /**
     * Falls back to the application context when none was given, and fails if that is also null.
     * It then closes and drops all previous handlers before scanning again, and returns the number
     * of matching devices. Zero matches throw.
     */
    @Override
    public int init() throws USBHIDTransportException {
        if (null == this.context) {
            this.context = ToolUtils.getApplicationContext();
            if (null == this.context) {
                throw USBHIDTransportException.initUSBDeviceFailed();
            }
        }
        for (USBHIDHandler handler : this.usbHandlerList) {
            handler.close();
        }
        this.usbHandlerList.clear();
        this.filterUSBDeviceList.clear();
        this.filterUSBDevice();
        int cnt = this.countValidDevice();
        if (cnt <= 0) {
            throw USBHIDTransportException.initUSBDeviceFailed();
        }
        LogHelper.i("found " + cnt + " devices");
        return cnt;
    }

    @Override
    public void open(int nIndex) throws USBHIDTransportException {

        // Only the upper bound is checked. open(int) either returns normally after a successful
        // startUSBHandler or throws.
        if (nIndex >= countValidDevice()) {
            LogHelper.e("Invalid usb device " + nIndex + " !");
            throw USBHIDTransportException.openInvaliedUSBDevice();
        }
        boolean bStartHandlerRet = false;
        bStartHandlerRet = startUSBHandler(nIndex);
        if (bStartHandlerRet) {
            return;
        } else {
            throw USBHIDTransportException.openUSBDeviceFailed();
        }

    }

    @Override
    public void open(Object obj) throws USBHIDTransportException {
        // Opening by object is not supported by this transport and always throws.
        throw USBHIDTransportException.openInvaliedUSBDevice();
    }

    /**
     * Closes the handler but leaves it in usbHandlerList; free(int) removes it.
     */
    @Override
    public void close(int nIndex) throws USBHIDTransportException {
        int size = usbHandlerList.size();
        if (size > 0) {
            try {
                usbHandlerList.get(mCurIndex).close();
            } catch (IndexOutOfBoundsException e) {
                LogHelper.e("Invalid index to close! Your invalid index is " + nIndex);
                throw USBHIDTransportException.closeUSBTransportException(-9);
            }

        } else {
            LogHelper.w("No any working USB device, don't need to close");
        }
    }

    /**
     * Removes the handler at mCurIndex without closing it, so close(int) is called first when the
     * connection must be released.
     */
    @Override
    public void free(int nIndex) throws USBHIDTransportException {
        int size = usbHandlerList.size();
        if (size > 0) {
            try {
                usbHandlerList.remove(mCurIndex);
            } catch (IndexOutOfBoundsException e) {
                LogHelper.e("Invalid index to free! Your invalid index is " + nIndex);
                throw USBHIDTransportException.freeUSBDeviceFailed(-10);
            }
        } else {
            LogHelper.w("No any working USB device, don't need to free");
        }

    }

    @Override
    public void control(int nIndex, byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        LogHelper.d("Start control USB device " + nIndex);
        // The size check short-circuits first, so get(mCurIndex) is never called on an empty list.
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(mCurIndex) == null) {
            throw USBHIDTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffers, code)) {
            throw USBHIDTransportException.invalidBufferLength();
        }

        if (buffers != null
                && buffers.length > 0) {
            ToolUtils.outputHexString(buffers);
        }

        // Any negative result from the handler becomes an exception carrying that code; 0 counts
        // as success.
        int ret = usbHandlerList.get(mCurIndex).control(buffers, code, timeout);
        if (ret < 0) {
            LogHelper.e("DeviceName:" + mDeviceName + ",Control USB device " + nIndex + " failed!\nAndroid UsbDeviceConnection return ret is" + ret);
            throw USBHIDTransportException.controlUSBDeviceFailed(ret);
        }
    }

    public void control(byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        control(USBHIDHandler.getCurrentDeviceIndex(), buffers, code, timeout);
    }

    @Override
    public void controlEx(int nIndex, int requestType, int request, int value, int index, byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        LogHelper.d("Start control USB device Extension" + nIndex);
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(mCurIndex) == null) {
            throw USBHIDTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffers, code)) {
            throw USBHIDTransportException.invalidBufferLength();
        }

        if (buffers != null
                && buffers.length > 0) {
            ToolUtils.outputHexString(buffers);
        }

        // Passes the caller's setup fields (request type, request, value, index) straight to the
        // handler, with buffers as the data stage.
        int ret = usbHandlerList.get(mCurIndex).control(requestType, request, value, index, buffers, code, timeout);
        if (ret < 0) {
            LogHelper.e("DeviceName:" + mDeviceName + ",Control USB device " + nIndex + " failed!\nAndroid UsbDeviceConnection return ret is" + ret);
            throw USBHIDTransportException.controlUSBDeviceFailed(ret);
        }
    }

    public void controlEx(int requestType, int request, int value, int index, byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        controlEx(USBHIDHandler.getCurrentDeviceIndex(), requestType, request, value, index, buffers, code, timeout);
    }

    @Override
    public void write(int nIndex, byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        LogHelper.d("Start write USB device " + nIndex);
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(mCurIndex) == null) {
            throw USBHIDTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffers, code)) {
            throw USBHIDTransportException.invalidBufferLength();
        }

        // Logs exactly code bytes, so buffers must be non-null here, unlike in control.
        ToolUtils.outputHexString(buffers, 0, code);

        int ret = usbHandlerList.get(mCurIndex).write(buffers, code, timeout);
        // Unlike control, a result of 0 also fails, because a write that moved no bytes counts as
        // an error.
        if (ret <= 0 ) {
            LogHelper.e("DeviceName:" + mDeviceName + ",Write USB device " + nIndex + " failed!\nAndroid UsbDeviceConnection return ret is " + ret);
            throw USBHIDTransportException.writeUSBDeviceFailed(ret);
        }
    }

    public void write(byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        write(USBHIDHandler.getCurrentDeviceIndex(), buffers, code, timeout);
    }

    @Override
    public int read(int nIndex, byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        LogHelper.d("Start read USB device " + nIndex + ",length=" + code);
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(mCurIndex) == null) {
            throw USBHIDTransportException.operateInvalidUSBDevice();
        }

        if (!isValidBufferLength(buffers, code)) {
            throw USBHIDTransportException.invalidBufferLength();
        }

        long nCurTime = System.currentTimeMillis();
        int ret = -1;

        // Polls until the handler returns data or until timeout milliseconds have passed since the
        // first poll, sleeping 10 ms between empty polls.
        do {
            // Each poll reads a full 64-byte report into bufRecv, whatever code asks for. At most
            // code bytes of it are then copied into buffers.
            ret = usbHandlerList.get(mCurIndex).read(bufRecv, bufRecv.length, timeout);
            // Taking the absolute value means a clock jump backwards of at least timeout also ends
            // the loop.
            if (ret > 0
                    || Math.abs(System.currentTimeMillis() - nCurTime) >= timeout) {
                break;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        } while (true);

        // Both a timeout (-1) and any other non-positive result return 0 instead of throwing.
        if (ret == -1) {
            LogHelper.w("Read USB device " + nIndex + " timout!");
            return 0;
        } else if (ret <= 0) {
            LogHelper.e("Read USB device " + nIndex + " failed!Android UsbDeviceConnection return ret is " + ret);
            return 0;
        }
        // Extra report bytes are dropped. For example, a 64-byte report with code 20 copies 20
        // bytes and returns 20.
        if (ret > code) {
            ret = code;
        }
        System.arraycopy(bufRecv, 0, buffers, 0, ret);
        ToolUtils.outputHexString(buffers, 0, ret);
        return ret;
    }

    public int read(byte[] buffers, int code, int timeout) throws USBHIDTransportException {
        return read(USBHIDHandler.getCurrentDeviceIndex(), buffers, code, timeout);
    }

    @Override
    public void reset(int nIndex) {
        // Uses the values stored by startUSBHandler, so it only targets a real device after a
        // successful open.
        ZKUSBDeviceCtl.resetDevice(mZKUSBHOSTAPIService.getVendorID(), mZKUSBHOSTAPIService.getProductID(), mZKUSBHOSTAPIService.getFD(), mZKUSBHOSTAPIService.getBusNum(), mZKUSBHOSTAPIService.getDevAddr(), mZKUSBHOSTAPIService.getInEndPointAddr(), mZKUSBHOSTAPIService.getOutEndPointAddr());
    }

    @Override
    public void reset2(int nIndex) throws USBHIDTransportException {
        if (usbHandlerList.size() <= 0 || usbHandlerList.get(mCurIndex) == null) {
            throw USBHIDTransportException.operateInvalidUSBDevice();
        }

        // 0x40 is a host-to-device, vendor-type, device-recipient request with no data stage. It
        // is sent through controlEx, which repeats the handler check and throws on a negative
        // result.
        int cmd = 0x40;
        int req = 0xf0;
        int timeout = 1000;
        controlEx(nIndex, cmd, req, 0, 0x30, null, 0, timeout);
    }

    @Override
    public void destroy() {
        int cnt = this.usbHandlerList.size();
        if (cnt > 0) {
            for (USBHIDHandler handler : this.usbHandlerList) {
                handler.close();
            }
            this.usbHandlerList.clear();
        }
        // Also clears static handler state in USBHIDHandler, such as the current device index.
        USBHIDHandler.reset();
        this.filterUSBDeviceList.clear();
        // parameters and context are cleared, so the VID/PID parameters must be set again before
        // the next init(). Otherwise filterUSBDevice throws on the null map.
        this.parameters = null;
        this.context = null;
    }

    @Override
    public Object getConnectionService() {
        return mZKUSBHOSTAPIService;
    }

    @Override
    public String getSerialNumber(int deviceIndex) {
        // Returns the serial read at open time from the handler at mCurIndex, or "" when nothing
        // is open. deviceIndex is not consulted.
        int cnt = this.usbHandlerList.size();
        if (cnt > 0) {
            USBHIDHandler handler = this.usbHandlerList.get(mCurIndex);
            return handler.getStrSerialNumber();
        }
        return "";
    }
}
