/*
 * Drives USB mass-storage devices that use the SCSI command set. init closes any earlier handlers,
 * lists the attached devices whose VID and PID match the parameters, and returns how many it
 * found. open(index) opens the chosen device, looks for a bulk-only interface with one bulk IN and
 * one bulk OUT endpoint, claims it, and stores a USBSCSIHandler in usbHandlerList. The same
 * connection, endpoints and bus/address data are also stored in mZKUSBHOSTAPIService;
 * getConnectionService exposes it, and reset(int) passes its values to ZKUSBDeviceCtl.resetDevice.
 * read, write, control, controlEx, close, free and getSerialNumber all work on the handler at
 * mCurIndex, and each transfer method first checks that the handler exists and that the buffer is
 * long enough. init must run before open, and open before any transfer.
 */
package com.quanetia.android.biometric.core.device.usbscsi;

import android.content.Context;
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
import com.quanetia.android.biometric.core.device.usbscsi.exception.USBSCSITransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class USBSCSITransportDevice extends TransportDevice {
    private static final int INTERFACE_PROTOCOL = 80;
    private static final int INTERFACE_SUBCLASS = 6;
    private boolean mbConnectExcept = false;
    private Context mContext = null;
    /**
     * The slot in usbHandlerList that startUSBHandler inserts into and that every per-device
     * operation reads.
     */
    private int mCurIndex = 0;
    private String mDeviceName = "";
    /**
     * Both filter ids stay -1 until filterUSBDevice reads them from parameters.
     */
    private int mFilterProductID = -1;
    private int mFilterVendorID = -1;
    private UsbInterface mUsbInterface = null;
    private ZKUSBHOSTAPIService mZKUSBHOSTAPIService = new ZKUSBHOSTAPIService();
    /**
     * Devices that pass the VID/PID filter, in the device map's iteration order; the index given
     * to open selects from this list.
     */
    private List<UsbDevice> filterUSBDeviceList = new ArrayList<>();
    /**
     * Opened handlers. startUSBHandler inserts with add(mCurIndex, ...), so a handler already at
     * that slot shifts one place later.
     */
    private List<USBSCSIHandler> usbHandlerList = new ArrayList<>();

    public USBSCSITransportDevice(Context context) {
        super(context);
    }

    /**
     * Requires "param.key.vid" and "param.key.pid" to be present in parameters as Integer values;
     * a missing key unboxes null and throws NullPointerException. The method appends without
     * clearing the list, so init clears it before each call.
     */
    private void filterUSBDevice() {
        Map<String, UsbDevice> usbDeviceList = USBSCSIHandler.getUSBDeviceList(this.context);
        this.mFilterVendorID = ((Integer) this.parameters.get("param.key.vid")).intValue();
        this.mFilterProductID = ((Integer) this.parameters.get("param.key.pid")).intValue();
        for (UsbDevice device : usbDeviceList.values()) {
            int vendorId = device.getVendorId();
            int productId = device.getProductId();
            if (vendorId == this.mFilterVendorID && productId == this.mFilterProductID) {
                this.filterUSBDeviceList.add(device);
                LogHelper.w("This usb device confirms with specific [VID=" + this.mFilterVendorID + ", PID=" + this.mFilterProductID + "]\nDevice info: " + device.toString());
            } else {
                LogHelper.w("Those usb device don't confirm with specific [VID=" + this.mFilterVendorID + ", PID=" + this.mFilterProductID + "]\nDevice info: " + device.toString());
            }
        }
    }

    /**
     * Does two GET_DESCRIPTOR reads. The first fetches string descriptor 0 and needs at least 4
     * bytes: the length byte, the type byte and one 2-byte language id. The second fetches
     * descriptorIndex in that first language. The result is checked for type 3 (string) and for a
     * declared length no larger than the bytes received. Any failure is logged and gives "".
     */
    private String getUsbdescriptor_ascii(USBSCSIHandler handler, byte descriptorIndex) {
        String message;
        byte[] descriptor = new byte[256];
        // String descriptor 0 holds the supported language ids
        int result = getString_descriptor(handler, (byte) 0, (short) 0, descriptor, 256);
        if (result < 4) {
            message = "getUsbdescriptor_ascii failed, ret:" + result;
        } else {
            // The language id is read little-endian from bytes 2 and 3; for example, bytes 0x09
            // and 0x04 give 0x0409.
            int stringResult = getString_descriptor(handler, descriptorIndex, (short) (descriptor[2] | (descriptor[3] << 8)), descriptor, 256);
            if (stringResult < 0) {
                message = "getUsbdescriptor_ascii2 failed, ret:" + stringResult;
            } else if (descriptor[1] != 3) {
                message = "getUsbdescriptor_ascii2 failed, no string";
            } else if (descriptor[0] > stringResult) {
                message = "getUsbdescriptor_ascii2 failed, invalid length";
            } else {
                byte[] ascii = new byte[128];
                int asciiLength = 0;
                // UTF-16LE to ASCII, characters outside the ASCII range become '?'
                for (int offset = 2; offset < descriptor[0] && asciiLength < 127; offset += 2) {
                    if (descriptor[offset + 1] == 0) {
                        ascii[asciiLength] = descriptor[offset];
                        asciiLength++;
                    } else {
                        ascii[asciiLength] = 63;
                        asciiLength++;
                    }
                }
                LogHelper.i("getUsbdescriptor_ascii2 data length:" + asciiLength);
                return new String(ascii, 0, asciiLength);
            }
        }
        LogHelper.e(message);
        return "";
    }

    /**
     * A null buffer passes; only a non-null buffer shorter than length fails. This lets
     * zero-length control requests use a null buffer.
     */
    private boolean isValidBufferLength(byte[] buffer, int length) {
        if (buffer != null && buffer.length < length) {
            LogHelper.e("Buffer length is less than specified length!");
            return false;
        }
        return true;
    }

    /**
     * Opens the filtered device at index and scans all of its interfaces for a suitable one.
     * Returns true only when an interface gives both endpoints. Each failure after the device is
     * opened closes the connection, then logs the reason and returns false.
     */
    private boolean startUSBHandler(int index) {
        String message;
        // open checks only the upper bound, so a negative index makes get throw
        // IndexOutOfBoundsException here.
        UsbDevice usbDevice = this.filterUSBDeviceList.get(index);
        if (usbDevice == null) {
            message = "invalid device!";
        } else {
            this.mDeviceName = "";
            UsbDeviceConnection connection = USBSCSIHandler.getUsbManager(this.context).openDevice(usbDevice);
            if (connection == null) {
                message = "Open usb device " + index + " failed because of USBDeviceConnection is null!";
            } else {
                USBSCSIHandler handler = new USBSCSIHandler(this.context);
                if (usbDevice.getInterfaceCount() <= 0) {
                    message = "Opening device " + index + " failed because of getInterfaceCount <= 0!";
                    connection.close();
                } else {
                    int interfaceCount = usbDevice.getInterfaceCount();
                    for (int interfaceIndex = 0; interfaceIndex < interfaceCount; interfaceIndex++) {
                        UsbInterface usbInterface = usbDevice.getInterface(interfaceIndex);
                        LogHelper.i("found usb interface: " + usbInterface);
                        // Mass storage class, SCSI command set, bulk-only transport
                        if (usbInterface.getInterfaceClass() != 8 || usbInterface.getInterfaceSubclass() != 6 || usbInterface.getInterfaceProtocol() != 80) {
                            LogHelper.w("device interface not suitable!");
                            continue;
                        }
                        int endpointCount = usbInterface.getEndpointCount();
                        // Only a warning: the loop below still takes bulk endpoints from however
                        // many the interface has.
                        if (endpointCount != 2) {
                            LogHelper.w("inteface endpoint count != 2");
                        }
                        UsbEndpoint inEndpoint = null;
                        UsbEndpoint outEndpoint = null;
                        // If there are several bulk endpoints in one direction, the last one found
                        // is kept.
                        for (int endpointIndex = 0; endpointIndex < endpointCount; endpointIndex++) {
                            UsbEndpoint endpoint = usbInterface.getEndpoint(endpointIndex);
                            // bulk endpoints only; direction 0 is host to device
                            if (endpoint.getType() == 2) {
                                if (endpoint.getDirection() == 0) {
                                    outEndpoint = endpoint;
                                } else {
                                    inEndpoint = endpoint;
                                }
                            }
                        }
                        LogHelper.w("inteface inEndpoint:" + inEndpoint + ",outEndpoint:" + outEndpoint);
                        // If more than one interface qualifies, each later one overwrites the
                        // endpoints, mUsbInterface and the service data, so the last qualifying
                        // interface is used.
                        if (outEndpoint != null && inEndpoint != null) {
                            String deviceName = usbDevice.getDeviceName();
                            this.mDeviceName = deviceName;
                            // device name ends with ".../<bus number>/<device address>"
                            String[] split = !TextUtils.isEmpty(deviceName) ? deviceName.split("/") : null;
                            int busNum;
                            int devAddr;
                            if (split == null || split.length < 2) {
                                busNum = 0;
                                devAddr = 0;
                            } else {
                                busNum = Integer.parseInt(split[split.length - 2]);
                                devAddr = Integer.parseInt(split[split.length - 1]);
                            }
                            this.mZKUSBHOSTAPIService.setUSBInfo(usbDevice.getVendorId(), usbDevice.getProductId(), connection.getFileDescriptor(), busNum, devAddr);
                            handler.setInEndpoint(inEndpoint);
                            handler.setOutEndpoint(outEndpoint);
                            handler.setUsbInterface(usbInterface);
                            this.mZKUSBHOSTAPIService.setInEndpoint(handler.getInEndpoint());
                            this.mZKUSBHOSTAPIService.setOutEndpoint(handler.getOutEndpoint());
                            this.mZKUSBHOSTAPIService.setUSBDevConn(connection);
                            this.mUsbInterface = usbInterface;
                        }
                    }
                    // The handler's endpoints are set only when an interface gave both, so this
                    // tests whether any interface qualified.
                    if (handler.getInEndpoint() == null || handler.getOutEndpoint() == null) {
                        message = "Opening device " + index + " failed because of start USBHandler failed!";
                        connection.close();
                    } else {
                        // With force set to true, the framework detaches a kernel driver from the
                        // interface if one holds it.
                        connection.claimInterface(this.mUsbInterface, true);
                        handler.setUsbDeviceConnection(connection);
                        USBSCSIHandler.setCurrentDeviceIndex(this.mCurIndex);
                        this.usbHandlerList.add(this.mCurIndex, handler);
                        // The serial is read only after the connection is set, because
                        // getString_descriptor goes through the handler's control transfer, which
                        // needs a connection.
                        handler.setStrSerialNumber(getUsbdescriptor_ascii(handler, (byte) 3));
                        LogHelper.i("Open usb device " + index + " OK");
                        return true;
                    }
                }
            }
        }
        LogHelper.e(message);
        return false;
    }

    @Override
    public void close(int index) throws USBSCSITransportException {
        if (this.usbHandlerList.size() > 0) {
            try {
                this.usbHandlerList.get(this.mCurIndex).close();
            } catch (IndexOutOfBoundsException e) {
                LogHelper.e("Invalid index to close! Your invalid index is " + index);
                throw USBSCSITransportException.closeUSBTransportException(-9);
            }
        } else {
            LogHelper.w("No any working USB device, don't need to close");
        }
    }

    @Override
    public void control(int index, byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        LogHelper.d("Start control USB device " + index);
        if (this.usbHandlerList.size() <= 0 || this.usbHandlerList.get(this.mCurIndex) == null) {
            throw USBSCSITransportException.operateInvalidUSBDevice();
        } else if (!isValidBufferLength(buffer, length)) {
            throw USBSCSITransportException.invalidBufferLength();
        } else {
            if (buffer != null && buffer.length > 0) {
                ToolUtils.outputHexString(buffer);
            }
            int control = this.usbHandlerList.get(this.mCurIndex).control(buffer, length, timeout);
            if (control < 0) {
                LogHelper.e("DeviceName:" + this.mDeviceName + ",Control USB device " + index + " failed!\nAndroid UsbDeviceConnection return ret is" + control);
                throw USBSCSITransportException.controlUSBDeviceFailed(control);
            }
        }
    }

    /**
     * Passes USBSCSIHandler's static current index as the index argument.
     */
    public void control(byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        control(USBSCSIHandler.getCurrentDeviceIndex(), buffer, length, timeout);
    }

    @Override
    public void controlEx(int index, int requestType, int request, int value, int wIndex, byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        LogHelper.d("Start control USB device Extension" + index);
        if (this.usbHandlerList.size() <= 0 || this.usbHandlerList.get(this.mCurIndex) == null) {
            throw USBSCSITransportException.operateInvalidUSBDevice();
        } else if (!isValidBufferLength(buffer, length)) {
            throw USBSCSITransportException.invalidBufferLength();
        } else {
            if (buffer != null && buffer.length > 0) {
                ToolUtils.outputHexString(buffer);
            }
            int control = this.usbHandlerList.get(this.mCurIndex).control(requestType, request, value, wIndex, buffer, length, timeout);
            if (control < 0) {
                LogHelper.e("DeviceName:" + this.mDeviceName + ",Control USB device " + index + " failed!\nAndroid UsbDeviceConnection return ret is" + control);
                throw USBSCSITransportException.controlUSBDeviceFailed(control);
            }
        }
    }

    public void controlEx(int requestType, int request, int value, int wIndex, byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        controlEx(USBSCSIHandler.getCurrentDeviceIndex(), requestType, request, value, wIndex, buffer, length, timeout);
    }

    /**
     * Counts the devices that passed the filter in the last init, not the ones that are open.
     */
    public int countValidDevice() {
        return this.filterUSBDeviceList.size();
    }

    @Override
    public void destroy() {
        if (this.usbHandlerList.size() > 0) {
            for (USBSCSIHandler handler : this.usbHandlerList) {
                handler.close();
            }
            this.usbHandlerList.clear();
        }
        USBSCSIHandler.reset();
        this.filterUSBDeviceList.clear();
        this.parameters = null;
        this.context = null;
    }

    @Override
    public void free(int index) throws USBSCSITransportException {
        if (this.usbHandlerList.size() > 0) {
            try {
                this.usbHandlerList.remove(this.mCurIndex);
            } catch (IndexOutOfBoundsException e) {
                LogHelper.e("Invalid index to free! Your invalid index is " + index);
                throw USBSCSITransportException.freeUSBDeviceFailed(-10);
            }
        } else {
            LogHelper.w("No any working USB device, don't need to free");
        }
    }

    @Override
    public Object getConnectionService() {
        return this.mZKUSBHOSTAPIService;
    }

    @Override
    public String getSerialNumber(int index) {
        return this.usbHandlerList.size() > 0 ? this.usbHandlerList.get(this.mCurIndex).getStrSerialNumber() : "";
    }

    // GET_DESCRIPTOR request for a string descriptor
    int getString_descriptor(USBSCSIHandler handler, byte descriptorIndex, short languageId, byte[] buffer, int length) {
        // bmRequestType 128 means device-to-host, standard, to the device. wValue puts descriptor
        // type 3 in the high byte and the index in the low byte, so index 3 gives 0x0303. The
        // timeout is 1000 ms.
        return handler.control(128, 6, descriptorIndex | 768, languageId, buffer, length, 1000);
    }

    @Override
    public TransportType getType() {
        return TransportType.USBSCSI;
    }

    @Override
    public int init() throws USBSCSITransportException {
        if (this.context == null && (this.context = ToolUtils.getApplicationContext()) == null) {
            throw USBSCSITransportException.initUSBDeviceFailed();
        }
        for (USBSCSIHandler handler : this.usbHandlerList) {
            handler.close();
        }
        this.usbHandlerList.clear();
        this.filterUSBDeviceList.clear();
        filterUSBDevice();
        int countValidDevice = countValidDevice();
        if (countValidDevice > 0) {
            LogHelper.i("found " + countValidDevice + " devices");
            return countValidDevice;
        }
        throw USBSCSITransportException.initUSBDeviceFailed();
    }

    @Override
    public boolean isConnectExcepted() {
        return this.mbConnectExcept;
    }

    @Override
    public void open(int index) throws USBSCSITransportException {
        if (index >= countValidDevice()) {
            LogHelper.e("Invalid usb device " + index + " !");
            throw USBSCSITransportException.openInvaliedUSBDevice();
        } else if (!startUSBHandler(index)) {
            throw USBSCSITransportException.openUSBDeviceFailed();
        }
    }

    @Override
    public void open(Object obj) throws USBSCSITransportException {
        throw USBSCSITransportException.openUSBDeviceFailed();
    }

    @Override
    public int read(int index, byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        LogHelper.d("Start read USB device " + index + ",length=" + length);
        if (this.usbHandlerList.size() <= 0 || this.usbHandlerList.get(this.mCurIndex) == null) {
            throw USBSCSITransportException.operateInvalidUSBDevice();
        } else if (!isValidBufferLength(buffer, length)) {
            throw USBSCSITransportException.invalidBufferLength();
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            int read = this.usbHandlerList.get(this.mCurIndex).read(buffer, length, timeout);
            while (read <= 0 && Math.abs(System.currentTimeMillis() - currentTimeMillis) < ((long) timeout)) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
                read = this.usbHandlerList.get(this.mCurIndex).read(buffer, length, timeout);
            }
            // -1, which includes the handler's result for a missing endpoint, is logged as a
            // timeout; other non-positive results are logged as errors. Both return 0.
            if (read == -1) {
                LogHelper.w("Read USB device " + index + " timout!");
                return 0;
            } else if (read > 0) {
                ToolUtils.outputHexString(buffer, 0, read);
                return read;
            } else {
                LogHelper.e("Read USB device " + index + " failed!Android UsbDeviceConnection return ret is " + read);
                return 0;
            }
        }
    }

    public int read(byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        return read(USBSCSIHandler.getCurrentDeviceIndex(), buffer, length, timeout);
    }

    @Override
    public void reset(int index) {
        // Uses the values the last successful open stored in mZKUSBHOSTAPIService; the index
        // argument is not used.
        ZKUSBDeviceCtl.resetDevice(this.mZKUSBHOSTAPIService.getVendorID(), this.mZKUSBHOSTAPIService.getProductID(), this.mZKUSBHOSTAPIService.getFD(), this.mZKUSBHOSTAPIService.getBusNum(), this.mZKUSBHOSTAPIService.getDevAddr(), this.mZKUSBHOSTAPIService.getInEndPointAddr(), this.mZKUSBHOSTAPIService.getOutEndPointAddr());
    }

    @Override
    public void reset2(int index) throws USBHIDTransportException, USBSCSITransportException {
        if (this.usbHandlerList.size() <= 0 || this.usbHandlerList.get(this.mCurIndex) == null) {
            throw USBHIDTransportException.operateInvalidUSBDevice();
        } else {
            controlEx(index, 64, 240, 0, 48, (byte[]) null, 0, 1000);
        }
    }

    @Override
    public void setCtlRetryFlag(boolean retry) {
    }

    @Override
    public void write(int index, byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        LogHelper.d("Start write USB device " + index);
        if (this.usbHandlerList.size() <= 0 || this.usbHandlerList.get(this.mCurIndex) == null) {
            throw USBSCSITransportException.operateInvalidUSBDevice();
        } else if (!isValidBufferLength(buffer, length)) {
            throw USBSCSITransportException.invalidBufferLength();
        } else {
            ToolUtils.outputHexString(buffer, 0, length);
            int write = this.usbHandlerList.get(this.mCurIndex).write(buffer, length, timeout);
            if (write <= 0) {
                LogHelper.e("DeviceName:" + this.mDeviceName + ",Write USB device " + index + " failed!\nAndroid UsbDeviceConnection return ret is " + write);
                throw USBSCSITransportException.writeUSBDeviceFailed(write);
            }
        }
    }

    /**
     * Passes USBSCSIHandler's static current index as the index argument.
     */
    public void write(byte[] buffer, int length, int timeout) throws USBSCSITransportException {
        write(USBSCSIHandler.getCurrentDeviceIndex(), buffer, length, timeout);
    }
}
